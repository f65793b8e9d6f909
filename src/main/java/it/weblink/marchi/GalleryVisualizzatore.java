/*
 * Fragment that shows one gallery picture in a zoomable ScaleImageView, loading it from the
 * catalog host plus a relative path. The path must be given through setURL before the view is
 * created, since onCreateView reads it only once.
 */
package it.weblink.marchi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.matabii.dev.scaleimageview.ScaleImageView;

import it.weblink.ascomsaronnoadr.R;

public class GalleryVisualizzatore extends Fragment {
	//URL dell'immagine
	private String url;

	//Inizializzo
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate and return the layout
		View view = inflater.inflate(R.layout.layout_gallery_image, container, false);
		ScaleImageView image = (ScaleImageView) view.findViewById(R.id.imageViewGallery);
		// The callback puts the loaded bitmap on the view itself, whether it came from the
		// download or from the cache.
		UrlImageViewHelper.setUrlDrawable(image, "http://catalog.example" + url, new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, android.graphics.Bitmap loadedBitmap, java.lang.String url, boolean loadedFromCache) {
				// Wraps the bitmap in a drawable tied to the view's resources, so it uses the
				// screen density.
				android.graphics.drawable.Drawable loadedDrawable = new android.graphics.drawable.BitmapDrawable(imageView.getResources(), loadedBitmap);
				if (loadedDrawable instanceof android.graphics.drawable.BitmapDrawable) {
					android.graphics.drawable.BitmapDrawable bitmapDrawable = (android.graphics.drawable.BitmapDrawable) loadedDrawable;
					imageView.setImageBitmap(bitmapDrawable.getBitmap());
				} else {
					android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(loadedDrawable.getIntrinsicWidth(), loadedDrawable.getIntrinsicHeight(),
							android.graphics.Bitmap.Config.ARGB_8888);
					android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
					loadedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					loadedDrawable.draw(canvas);
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		return view;
	}

	/**
	 * Stores the relative image path; it is read only when the view is created, so a later call
	 * does not change a view already shown.
	 */
	public void setURL(String URL) {
		url = URL;
	}
}

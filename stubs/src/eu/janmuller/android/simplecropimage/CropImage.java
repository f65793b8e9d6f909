// Stand-in for the simple crop image library's CropImage: shows the image of the "image-path" extra; Save
// (android.R.id.button1) crops it to the centred aspectX:aspectY rectangle, writes it back to that path and
// returns RESULT_OK with "image-path"; Cancel (android.R.id.button2) returns RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";

	private String percorso;
	private Bitmap immagine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		percorso = getIntent().getStringExtra(IMAGE_PATH);
		immagine = percorso != null ? BitmapFactory.decodeFile(percorso) : null;
		if (immagine == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView anteprima = new ImageView(this);
		anteprima.setImageBitmap(immagine);
		layout.addView(anteprima, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button salva = new Button(this);
		salva.setId(android.R.id.button1);
		salva.setText("Save");
		salva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salva();
			}
		});
		layout.addView(salva);
		Button annulla = new Button(this);
		annulla.setId(android.R.id.button2);
		annulla.setText(android.R.string.cancel);
		annulla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(annulla);
		setContentView(layout);
	}

	private void salva() {
		int larghezza = immagine.getWidth(), altezza = immagine.getHeight();
		int aspectX = getIntent().getIntExtra("aspectX", 0), aspectY = getIntent().getIntExtra("aspectY", 0);
		if (aspectX > 0 && aspectY > 0) {
			if (larghezza * aspectY > altezza * aspectX)
				larghezza = altezza * aspectX / aspectY;
			else
				altezza = larghezza * aspectY / aspectX;
		}
		// The crop box here is fixed at the centre of the image, unlike the library's CropImage,
		// whose screen lets the user drag and resize a highlighted crop box before saving.
		Bitmap ritaglio = Bitmap.createBitmap(immagine, (immagine.getWidth() - larghezza) / 2, (immagine.getHeight() - altezza) / 2, larghezza, altezza);
		try {
			FileOutputStream out = new FileOutputStream(percorso);
			ritaglio.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, percorso));
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

/*
 * Sizes the view from the width the parent offers and the drawable's own aspect ratio.
 */
package it.weblink.oggetti;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

//ImageView a tutta larghezza con l'altezza che mantiene le proporzioni dell'immagine
public class ImageViewResizable extends ImageView {

	public ImageViewResizable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no drawable, or an intrinsic width of zero or less, normal measuring applies, which
		// also avoids dividing by zero.
		if (d != null && d.getIntrinsicWidth() > 0) {
			int larghezza = MeasureSpec.getSize(widthMeasureSpec);
			// For example, a width of 1080 and a 400x300 image give 1080*300/400 = 810. Math.ceil
			// rounds any fraction up.
			int altezza = (int) Math.ceil((float) larghezza * d.getIntrinsicHeight() / d.getIntrinsicWidth());
			setMeasuredDimension(larghezza, altezza);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

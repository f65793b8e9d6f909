// Stand-in for the ScaleImageView library: an ImageView the user zooms with a pinch (1x to 4x).
package com.matabii.dev.scaleimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

	private final ScaleGestureDetector detector;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Scales the view itself, with no drag or double-tap zoom, unlike the library,
				// which uses the image matrix.
				float scala = Math.max(1, Math.min(getScaleX() * d.getScaleFactor(), 4));
				setScaleX(scala);
				setScaleY(scala);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}
}

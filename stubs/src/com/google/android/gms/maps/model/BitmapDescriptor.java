// Stand-in for Google Play services' BitmapDescriptor: a marker icon, a drawable resource or a coloured pin.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public final class BitmapDescriptor {

	private final int risorsa;
	private final float hue;

	BitmapDescriptor(int risorsa, float hue) {
		this.risorsa = risorsa;
		this.hue = hue;
	}

	/** Stand-in only: the drawable the map shows for the marker. */
	public Drawable getDrawable(Context ctx) {
		if (risorsa != 0)
			return ctx.getResources().getDrawable(risorsa);
		ShapeDrawable pin = new ShapeDrawable(new OvalShape());
		pin.getPaint().setColor(Color.HSVToColor(new float[] { hue, 1, 1 }));
		int lato = (int) (24 * ctx.getResources().getDisplayMetrics().density);
		pin.setIntrinsicWidth(lato);
		pin.setIntrinsicHeight(lato);
		return pin;
	}
}

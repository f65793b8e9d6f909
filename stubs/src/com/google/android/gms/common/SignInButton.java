// Stand-in for Google Play services' SignInButton: a plain "Sign in with Google" button for layouts.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

public final class SignInButton extends FrameLayout {

	private Scope[] scopes;

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Plain centred text, unlike the Play services button with its Google styling and icon.
		TextView testo = new TextView(context);
		testo.setText("Sign in with Google");
		testo.setGravity(Gravity.CENTER);
		addView(testo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setClickable(true);
	}

	public void setScopes(Scope[] scopes) {
		this.scopes = scopes;
	}
}

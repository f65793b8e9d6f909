// Stand-in for the Facebook SDK's LoginButton: a button that starts the login with the read permissions set.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

	private List<String> permessi = new ArrayList<String>();
	private Fragment fragment;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs setFragment before a click, unlike the SDK button, which falls back to its
				// hosting activity when no fragment is set.
				LoginManager.getInstance().logInWithReadPermissions(fragment, permessi);
			}
		});
	}

	public void setReadPermissions(String... permissions) {
		permessi = Arrays.asList(permissions);
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		LoginManager.getInstance().registerCallback(callbackManager, callback);
	}
}

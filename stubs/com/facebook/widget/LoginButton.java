// Stand-in for the Facebook Android SDK 3.x (not served by any registry): the login button; no login UI exists, so clicking it signs no one in.
package com.facebook.widget;

import android.content.Context;
import android.widget.Button;

public class LoginButton extends Button {
	public LoginButton(Context context) {
		super(context);
	}
}

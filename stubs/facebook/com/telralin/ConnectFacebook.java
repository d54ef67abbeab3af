/*
 * Stand-in for Facebook sign-in. Facebook's SDK and servers can't be had here, so this signs in
 * one test account at once, with no network, and keeps an access token in preferences as the SDK
 * would. It is not the real sign-in.
 */
package com.telralin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login stores a token made from USER_ID and the current time; clearing removes only that key.
 */
public class ConnectFacebook {
	public static final String NAME = "Test User", EMAIL = "test.user@example.com",
			USER_ID = "100001";
	static final String PREFS = "facebookPrefs", TOKEN = "accessToken";

	/** Signs the test account in and keeps its access token. */
	public static void LoginFacebook(Context context) {
		prefs(context).edit().putString(TOKEN, "token-" + USER_ID + "-" + System.currentTimeMillis())
				.commit();
	}

	public static void ClearFacebookAccessToken(Context context) {
		prefs(context).edit().remove(TOKEN).commit();
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

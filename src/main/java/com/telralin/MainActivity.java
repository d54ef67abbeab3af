/*
 * Starts the app. If preferences already hold a user id, it goes straight to Property; otherwise
 * it shows the sign-in screen. The sign-in button calls ConnectFacebook.LoginFacebook and copies
 * its name, email and user id into parseJSON's static fields and into langPrefs. It then opens
 * Property.
 */
package com.telralin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The launcher: a stored login goes straight to Property, otherwise the sign-in screen signs the
 * user in through Facebook and stores the login for Property.
 */
public class MainActivity extends Activity {
	SharedPreferences langPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		// Only userid decides whether a login counts as stored; username and email are not
		// checked.
		if (langPrefs.getString("userid", null) != null) {
			openProperty();
			return;
		}
		setContentView(R.layout.main);
		findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectFacebook.LoginFacebook(MainActivity.this);
				parseJSON.username = ConnectFacebook.NAME;
				parseJSON.email = ConnectFacebook.EMAIL;
				parseJSON.userId = ConnectFacebook.USER_ID;
				SharedPreferences.Editor prefsEditor = langPrefs.edit();
				prefsEditor.putString("username", parseJSON.username);
				prefsEditor.putString("email", parseJSON.email);
				prefsEditor.putString("userid", parseJSON.userId);
				prefsEditor.commit();
				openProperty();
			}
		});
	}

	void openProperty() {
		startActivity(new Intent(MainActivity.this, Property.class));
		// finish removes the launcher from the back stack, so Back from Property does not return
		// to it.
		finish();
	}
}

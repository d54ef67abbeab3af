/*
 * Stores a single image URI as a string under one key in its own preferences file, and reads it
 * back as null when none was saved.
 */
package com.telralin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Keeps the camera's output URI in preferences, so that it outlives the activity while the
 * camera app runs.
 */
public class ObjectPreferences {
	SharedPreferences prefs;

	public ObjectPreferences(Context context) {
		prefs = context.getSharedPreferences("objectPrefs", Context.MODE_PRIVATE);
	}

	public void saveImageUri(Uri uri) {
		// String.valueOf turns a null uri into the text "null" rather than leaving the entry
		// missing.
		prefs.edit().putString("imageUri", String.valueOf(uri)).commit();
	}

	public String getImageUri() {
		return prefs.getString("imageUri", null);
	}
}

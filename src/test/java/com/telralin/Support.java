/*
 * Test helpers that start the backend server, write a login, put items into the backend and read
 * them back directly, read the top alert and wait on worker threads.
 */
package com.telralin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** What the tests share: the backend stand-in, a stored login and waiting for worker threads. */
class Support {
	static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** Stores a login as MainActivity does after sign-in. */
	static void signIn(String userId) {
		Context context = RuntimeEnvironment.getApplication();
		// Written with commit, so the login is on disk before the activity under test reads it.
		context.getSharedPreferences("langPrefs", Context.MODE_PRIVATE).edit()
				.putString("username", "Pat").putString("email", "pat@example.com")
				.putString("userid", userId).commit();
	}

	/** Puts an item straight into the backend, as an earlier session of the app would have. */
	static String addItem(String userId, String title, int type, int ownership, String price,
			String tax) {
		Map<String, String> fields = new HashMap<>();
		fields.put("user_id", userId);
		fields.put("title", title);
		fields.put("property_type", String.valueOf(type));
		fields.put("ownership", String.valueOf(ownership));
		fields.put("price", price);
		fields.put("tax", tax);
		// The id is cut out of the JSON reply text with a regex, which expects it as a quoted
		// string of digits.
		return BackendServer.save(fields, null, false).replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
	}

	/** The user's items as the backend lists them. */
	static JSONArray backendItems(String userId) throws Exception {
		// The item array sits under successMsg in the list reply.
		return new JSONObject(BackendServer.list(userId)).getJSONArray("successMsg");
	}

	/** The message of the alert on top, or null while none other than a progress dialog shows. */
	static String alertMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A ProgressDialog is itself an AlertDialog, so it is ruled out first; otherwise a loading
		// dialog would read as an alert showing its loading text.
		if (dialog instanceof ProgressDialog || !(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return null;
		}
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	/** Runs the main looper until the condition holds, while the app's worker threads finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 25 ms, about ten seconds. Each round sleeps so worker threads can
		// progress, then idles the main looper so that what they posted runs.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}
}

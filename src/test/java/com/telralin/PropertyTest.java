/*
 * Robolectric tests of the Property screen. It loads the signed-in user's items from the backend,
 * splits them into my and spouse lists with totals, and offers delete, email and picture export.
 * Items are put straight into the backend and Property is opened. The tests then idle the main
 * looper until the loaded result has set the list adapter, and read rows through that adapter.
 */
package com.telralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {
	@Before
	public void backend() throws Exception {
		Support.startBackend();
	}

	/** Starts Property for the user and waits for its lists. */
	static Property open(String userId) throws Exception {
		Support.signIn(userId);
		return open(new Intent(RuntimeEnvironment.getApplication(), Property.class));
	}

	/** Starts Property from the intent the app started it with and waits for its lists. */
	static Property open(Intent intent) throws Exception {
		final Property property = Robolectric.buildActivity(Property.class, intent).setup().get();
		// The adapter is set only once loading has finished, so it marks the lists as ready.
		Support.waitFor(() -> list(property, R.id.myList).getAdapter() != null);
		return property;
	}

	/** Car is mine at 1000, Boat the spouse's at 500, House split at 300. */
	static Property openWithMySpouseAndSplitItems(String userId) throws Exception {
		// Ownership 0 puts an item in my list, 1 in the spouse's and 2 in both.
		Support.addItem(userId, "Car", 1, 0, "1000", "0");
		Support.addItem(userId, "Boat", 2, 1, "500", "0");
		Support.addItem(userId, "House", 4, 2, "300", "0");
		return open(userId);
	}

	static ListView list(Property property, int id) {
		return (ListView) property.findViewById(id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row of a list as the list shows it. */
	static View row(Property property, int listId, int position) {
		ListView list = list(property, listId);
		// Builds a fresh row from the adapter with no view to reuse, so the test needs no layout
		// pass.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsSplitItemsAndShowTotals() throws Exception {
		Property property = openWithMySpouseAndSplitItems("201");

		// Two rows each, because the split House appears in both lists.
		assertEquals(2, list(property, R.id.myList).getAdapter().getCount());
		assertEquals(2, list(property, R.id.spouseList).getAdapter().getCount());
		View car = row(property, R.id.myList, 0);
		assertEquals("Car", text(car, R.id.title));
		assertEquals("$1000.00", text(car, R.id.price));
		assertEquals("Boat", text(row(property, R.id.spouseList, 0), R.id.title));
		// The split item stands in both lists at half its price.
		assertEquals("$150.0", text(row(property, R.id.myList, 1), R.id.price));
		assertEquals("House", text(row(property, R.id.spouseList, 1), R.id.title));
		// 1000 + 150 = 1150 of the 1800 total is 63.9%, shown as 64%; 500 + 150 = 650 is 36%.
		assertEquals("$1150.00 (64%)", text(property.getWindow().getDecorView(), R.id.mePrice));
		assertEquals("$650.00 (36%)", text(property.getWindow().getDecorView(), R.id.spousePrice));
	}

	@Test
	public void backendErrorShowsInAlert() throws Exception {
		// Nobody is signed in, so the backend gets no user id.
		Robolectric.setupActivity(Property.class);
		// The backend's error text is shown as it comes.
		Support.waitFor(() -> "No user id given.".equals(Support.alertMessage()));
	}

	@Test
	public void deleteRemovesTheItemAndReloads() throws Exception {
		Support.addItem("202", "Car", 1, 0, "1000", "0");
		Support.addItem("202", "House", 4, 3, "300", "0");
		final Property property = open("202");
		// Row 0 of my list is the Car.
		row(property, R.id.myList, 0).findViewById(R.id.delete).performClick();

		// After the delete, Property reloads. Only House remains, with half of 300 on each side,
		// so 150 of 300 is 50%.
		Support.waitFor(() -> text(property.getWindow().getDecorView(), R.id.mePrice)
				.equals("$150.00 (50%)"));
		assertEquals(1, list(property, R.id.myList).getAdapter().getCount());
		assertEquals("House", text(row(property, R.id.myList, 0), R.id.title));
		assertEquals(1, Support.backendItems("202").length());
	}

	@Test
	public void refusedDeleteShowsTheBackendError() throws Exception {
		String id = Support.addItem("203", "Car", 1, 0, "1000", "0");
		Property property = open("203");
		// Removed from the backend directly, so the delete request names an id the backend no
		// longer has.
		BackendServer.delete(id);
		row(property, R.id.myList, 0).findViewById(R.id.delete).performClick();

		Support.waitFor(() -> "No such property.".equals(Support.alertMessage()));
	}

	@Test
	public void bothEmailControlsShareTheSummary() throws Exception {
		Property property = openWithMySpouseAndSplitItems("204");
		// Both controls are expected to produce the same chooser and body.
		for (int control : new int[] { R.id.exportEmail, R.id.emailLayout }) {
			property.findViewById(control).performClick();

			Intent chooser = shadowOf(property).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			// (?s) lets .* cross line breaks. The body lists each side's items with their prices,
			// followed by that side's total and share.
			assertTrue(body, body.matches("(?s)My Property.*Car.*1000\\.00.*House.*150\\.0.*"
					+ "\\$1150\\.00 \\(64%\\).*Spouse Property.*Boat.*500\\.00.*House.*150\\.0.*"
					+ "\\$650\\.00 \\(36%\\).*"));
		}
	}

	@Test
	public void emailKeepsCommasInTitlesAndTheCentsOfSplitItems() throws Exception {
		Support.addItem("206", "Car, red", 1, 0, "1000", "0");
		Support.addItem("206", "House", 4, 2, "20.58", "0");
		Property property = open("206");
		// Half of 20.58 is 10.29, shown with its cents.
		assertEquals("$10.29", text(row(property, R.id.myList, 1), R.id.price));
		for (int control : new int[] { R.id.exportEmail, R.id.emailLayout }) {
			property.findViewById(control).performClick();

			Intent email = shadowOf(property).getNextStartedActivity()
					.getParcelableExtra(Intent.EXTRA_INTENT);
			String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
			// The comma in the title survives into the body.
			assertTrue(body, body.matches("(?s)My Property.*Car, red.*1000\\.00.*House.*10\\.29.*"));
		}
	}

	@Test
	public void failedLoadAndDeleteCloseTheProgressDialog() throws Exception {
		// These URLs are static, so they are restored in finally.
		String loadURL = parseJSON.descURL, deleteURL = parseJSON.deleteUrl;
		try {
			// Nothing listens on port 1.
			parseJSON.descURL = "http://127.0.0.1:1/property_list?";
			Robolectric.setupActivity(Property.class);
			// Waits for the progress dialog to close rather than for a result, since a failed load
			// sets no adapter.
			Support.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Loading failed.", ShadowToast.getTextOfLatestToast());

			parseJSON.descURL = loadURL;
			// With the load address restored, an item is added so that there is a row to delete.
			Support.addItem("207", "Car", 1, 0, "1000", "0");
			Property property = open("207");
			parseJSON.deleteUrl = "http://127.0.0.1:1/delete_property?id=";
			row(property, R.id.myList, 0).findViewById(R.id.delete).performClick();
			Support.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("Delete failed.", ShadowToast.getTextOfLatestToast());
		} finally {
			parseJSON.descURL = loadURL;
			parseJSON.deleteUrl = deleteURL;
		}
	}

	@Test
	public void exportSavesTheListsAsPicture() throws Exception {
		Support.addItem("205", "Car", 1, 0, "1000", "0");
		Property property = open("205");
		property.findViewById(R.id.export).performClick();

		// The file is read straight after the click, so the export must already be written; only
		// the confirming alert is waited for.
		File picture = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				property.getString(R.string.imagename) + ".jpg");
		try (FileInputStream in = new FileInputStream(picture)) {
			// A JPEG starts with FF D8.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		Support.waitFor(() -> "Image saved in gallery.".equals(Support.alertMessage()));
	}
}

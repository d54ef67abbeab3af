/*
 * Robolectric tests of the AddDetail form against the backend server started before each test.
 * Helpers store a login, open the form, type into fields, pick spinner rows and press Save. They
 * then wait on worker threads until the form starts Property, and results are checked in the
 * backend's stored JSON items and in Property's lists. A media store provider maps every picture
 * query to one written JPEG, so the gallery and camera flows have a file to decode.
 */
package com.telralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AddDetailTest {
	/** Plays the device's media store: every picture it knows is the one file. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Set by pictureOnDevice; query dereferences it, so it must be set before the form asks
		 * the provider anything.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// A one-row cursor with only the DATA column, so whatever URI is asked for resolves to
			// the written file's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Gives the camera flow an output URI under the one passed in, without storing
			// anything.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void backend() throws Exception {
		Support.startBackend();
	}

	/** Opens the form as Property's "add item" does. */
	static AddDetail openForm(String userId) {
		Support.signIn(userId);
		return Robolectric.buildActivity(AddDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), AddDetail.class)).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void choose(Activity activity, int spinnerId, int row) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(row);
		// Idling the main looper lets the spinner's selection callback run, so the form sees the
		// choice before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Spinner arguments are row positions; row 0 is the unselected state that the validation test
	 * runs into.
	 */
	static void fill(AddDetail form, String title, int type, int ownerRow, String price) {
		type(form, R.id.title, title);
		choose(form, R.id.property, type);
		choose(form, R.id.ownership, ownerRow);
		type(form, R.id.price, price);
	}

	/** Saves the form and waits until it goes back to Property. */
	static Intent save(final AddDetail form) throws Exception {
		form.findViewById(R.id.save).performClick();
		// Save talks to the backend on a worker thread, so the test polls until the form has
		// started its next activity.
		Support.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(Property.class.getName(), next.getComponent().getClassName());
		return next;
	}

	static JSONObject onlyItem(String userId) throws Exception {
		assertEquals(1, Support.backendItems(userId).length());
		// Fails unless the user has exactly one item, which also proves that an edit replaced the
		// item rather than adding one.
		return Support.backendItems(userId).getJSONObject(0);
	}

	@Test
	public void addFromPropertySavesAndListsTheItem() throws Exception {
		Support.signIn("301");
		Property property = Robolectric.setupActivity(Property.class);
		property.findViewById(R.id.addItem).performClick();
		Intent add = shadowOf(property).getNextStartedActivity();
		AddDetail form = Robolectric.buildActivity(AddDetail.class, add).setup().get();
		// With row 1 in both spinners, the type is stored as 1 and the ownership as 0, so
		// ownership is sent as the row minus one.
		fill(form, "Car", 1, 1, "1200");
		Intent back = save(form);

		JSONObject item = onlyItem("301");
		assertEquals("Car", item.getString("title"));
		assertEquals("1", item.getString("property_type"));
		assertEquals("0", item.getString("ownership"));
		// A price typed as 1200 is stored with two decimals.
		assertEquals("1200.00", item.getString("price"));
		Property shown = PropertyTest.open(back);
		assertEquals("Car", PropertyTest.text(PropertyTest.row(shown, R.id.myList, 0), R.id.title));
	}

	@Test
	public void taxRateIsSentOnlyForRetirement() throws Exception {
		AddDetail form = openForm("302");
		// Type row 5 is the one that gets a tax: 1000 at 10% is stored as tax 10.00 and taxprice
		// 1000 − 100 = 900.00.
		fill(form, "Pension", 5, 2, "1000");
		type(form, R.id.taxrates, "10");
		save(form);
		assertEquals("10.00", onlyItem("302").getString("tax"));
		assertEquals("900.00", onlyItem("302").getString("taxprice"));

		form = openForm("303");
		fill(form, "Savings", 5, 2, "1000");
		type(form, R.id.taxrates, "10");
		// Changing the type after the rate is typed drops the tax, so the same 10 is sent as 0.00.
		choose(form, R.id.property, 2);
		save(form);
		assertEquals("0.00", onlyItem("303").getString("tax"));
	}

	static void saveAlerts(AddDetail form, String message) {
		form.findViewById(R.id.save).performClick();
		// Each click must raise this alert, and the assertion at the end checks that none of them
		// saved anything.
		assertEquals(message, Support.alertMessage());
	}

	@Test
	public void validationAlertsTellTheFirstMissingField() throws Exception {
		AddDetail form = openForm("304");
		// With every field empty, the general message shows. Once anything is filled, the first
		// missing field is named, in the order title, type, ownership, price.
		saveAlerts(form, "Fill all necessary fields.");
		type(form, R.id.price, "5");
		saveAlerts(form, "Enter Image Description.");
		type(form, R.id.title, "Car");
		saveAlerts(form, "Select Property Type.");
		choose(form, R.id.property, 1);
		saveAlerts(form, "Select Ownership Type.");
		choose(form, R.id.ownership, 1);
		// Empty, zero and zero with cents all count as no price.
		for (String price : new String[] { "", "0", "0.00" }) {
			type(form, R.id.price, price);
			saveAlerts(form, "Enter Item Price.");
		}
		assertEquals(0, Support.backendItems("304").length());
	}

	@Test
	public void editFillsTheFormAndSavesUnderTheSameId() throws Exception {
		// The item is stored with ownership 1, so the form is expected to show ownership row 2 and
		// type row 5.
		String id = Support.addItem("305", "Pension", 5, 1, "1000", "8");
		final Property property = PropertyTest.open("305");
		PropertyTest.row(property, R.id.spouseList, 0).findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(property).getNextStartedActivity();
		AddDetail form = Robolectric.buildActivity(AddDetail.class, edit).setup().get();
		// Lets the form's posted work fill the fields from the edited item before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Pension", ((EditText) form.findViewById(R.id.title)).getText().toString());
		assertEquals("1000.00", ((EditText) form.findViewById(R.id.price)).getText().toString());
		assertEquals("8", ((EditText) form.findViewById(R.id.taxrates)).getText().toString());
		// The after-tax price: 1000 less 8% is 920.00.
		assertEquals("920.00", ((TextView) form.findViewById(R.id.newPrice)).getText().toString());
		assertEquals(5, ((Spinner) form.findViewById(R.id.property)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) form.findViewById(R.id.ownership)).getSelectedItemPosition());
		type(form, R.id.title, "Annuity");
		type(form, R.id.price, "2000");
		save(form);

		JSONObject item = onlyItem("305");
		// The id is the same, and the ownership and tax, untouched by the edit, stay 1 and 8.00.
		assertEquals(id, item.getString("id"));
		assertEquals("Annuity", item.getString("title"));
		assertEquals("2000.00", item.getString("price"));
		assertEquals("1", item.getString("ownership"));
		assertEquals("8.00", item.getString("tax"));
	}

	/** Writes a picture where the media store says the chosen one is. */
	static void pictureOnDevice(Activity activity) throws Exception {
		MediaStoreProvider.picture = new File(activity.getCacheDir(), "picked.jpg");
		// A 40x30 picture in one colour; its width of 40 is what the preview checks look for.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registers the provider under the media store authority, so the form's media store
		// queries reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** Taps the photo and the dialog's button. */
	static Intent tapPhoto(AddDetail form, int button) {
		// Tapping the photo opens a dialog whose positive button leads to the camera and whose
		// negative button leads to the gallery. Idling runs the startActivity that follows.
		form.findViewById(R.id.userphoto).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(form).getNextStartedActivity();
	}

	static int previewWidth(AddDetail form) {
		Drawable preview = ((ImageView) form.findViewById(R.id.userphoto)).getDrawable();
		// Gives -1 when the drawable is not a bitmap, so a missing preview never matches 40.
		return preview instanceof BitmapDrawable ? ((BitmapDrawable) preview).getBitmap().getWidth() : -1;
	}

	@Test
	public void galleryPhotoPreviewsAndIsUploaded() throws Exception {
		AddDetail form = openForm("306");
		pictureOnDevice(form);
		Intent pick = tapPhoto(form, AlertDialog.BUTTON_NEGATIVE);
		// The gallery pick goes through a chooser.
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		// The returned URI is arbitrary, since the provider maps any query to the one file.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A width of 40 shows that the preview is the decoded file.
		assertEquals(40, previewWidth(form));
		fill(form, "Painting", 1, 1, "300");
		Intent back = save(form);

		// The backend keeps the photo scaled to 260x360, and the list row shows it.
		String name = onlyItem("306").getString("property_image");
		Bitmap sent = BitmapFactory.decodeByteArray(BackendServer.image(name), 0,
				BackendServer.image(name).length);
		assertEquals(260, sent.getWidth());
		assertEquals(360, sent.getHeight());
		final ImageView photo = (ImageView) PropertyTest.row(PropertyTest.open(back), R.id.myList, 0)
				.findViewById(R.id.image);
		// Property's row loads the uploaded picture through ImageLoader on a worker thread. The
		// test therefore waits for a 360-pixel-high bitmap rather than the placeholder.
		Support.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 360);
	}

	@Test
	public void unreadablePhotoIsLeftOutAndThePriceKeepsItsCents() throws Exception {
		AddDetail form = openForm("310");
		pictureOnDevice(form);
		Files.write(MediaStoreProvider.picture.toPath(), "not a picture".getBytes());
		// As on a device, a file that is no picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Intent pick = tapPhoto(form, AlertDialog.BUTTON_NEGATIVE);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		fill(form, "Painting", 1, 1, "19.99");
		save(form);

		// The undecodable picture is left out, and the item is saved with an empty image name.
		assertEquals("", onlyItem("310").getString("property_image"));
		// 19.99 is stored as typed, with its cents.
		assertEquals("19.99", onlyItem("310").getString("price"));
	}

	@Test
	public void failedSaveKeepsTheForm() throws Exception {
		// parseJSON's fields are static, so the address is put back in finally for the tests that
		// follow.
		String addURL = parseJSON.addDetail;
		try {
			// Nothing listens on port 1.
			parseJSON.addDetail = "http://127.0.0.1:1/add_property";
			AddDetail form = openForm("311");
			fill(form, "Car", 1, 1, "1200");
			form.findViewById(R.id.save).performClick();
			Support.waitFor(() -> "Save failed.".equals(ShadowToast.getTextOfLatestToast()));
			// On failure, the form stays open with what was typed and starts nothing.
			assertFalse(form.isFinishing());
			assertEquals(null, shadowOf(form).getNextStartedActivity());
		} finally {
			parseJSON.addDetail = addURL;
		}
	}

	@Test
	public void cameraPhotoPreviewsWhereTheDeviceHasACamera() throws Exception {
		AddDetail form = openForm("307");
		pictureOnDevice(form);
		// The shadow package manager lets the test turn the camera feature on here and off again
		// below.
		shadowOf(form.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent capture = tapPhoto(form, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera returns no data intent, yet a 40-wide preview shows, so the form finds the
		// picture without one.
		shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(40, previewWidth(form));

		shadowOf(form.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		tapPhoto(form, AlertDialog.BUTTON_POSITIVE);
		assertEquals("This device does not support the camera feature.", Support.alertMessage());
	}

	@Test
	public void cancelledPickSaysSo() throws Exception {
		AddDetail form = openForm("308");
		Intent pick = tapPhoto(form, AlertDialog.BUTTON_NEGATIVE);
		shadowOf(form).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("cancelled by user...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showPropertyGoesBackWithoutSaving() throws Exception {
		AddDetail form = openForm("309");
		fill(form, "Car", 1, 1, "1200");
		form.findViewById(R.id.showProperty).performClick();

		assertEquals(Property.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
		assertEquals(0, Support.backendItems("309").length());
	}
}

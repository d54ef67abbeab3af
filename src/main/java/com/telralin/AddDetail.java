/*
 * Collects one property entry (title, price, property type, ownership, optional tax rate and
 * photo) and posts it as a multipart form, either as a new entry or as an edit of an existing one.
 * onCreate fills two spinners and, when the "edit" flag is set in the "langPrefs" preferences,
 * fills the form from the ListDescModel passed in the intent and switches to the edit URL.
 * onItemSelected keeps the chosen spinner positions in fields. The photo comes from the camera or
 * gallery through onActivityResult, which leaves the file path in selectedImagePath. The save
 * button checks the fields in a fixed order, rounds the price, and then starts loadData. loadData
 * calls sendData on a background thread and returns to the Property screen only if no exception
 * was thrown.
 */
package com.telralin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Imageadapter.ImageLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class AddDetail extends Activity implements OnItemSelectedListener {
	/**
	 * Static content URI of the MediaStore row that openCamera creates for the camera to write
	 * into.
	 */
	public static Uri cUri;
	public static Uri vUri;
	Button save;
	Button showProperty;
	Button uploadImage;
	LinearLayout taxlayout;
	EditText title;
	EditText price;
	EditText taxrates;
	ImageView profileimage;
	EditText descripation;
	CheckBox tax;
	private String[] propertyType;
	private String[] ownership;
	static String sResponse = null;
	/**
	 * Spinner row of the property type, where 5 is "Retirement" and the tax field is shown; -1
	 * means the placeholder row 0 is selected or nothing has been chosen.
	 */
	int positionProperty = -1;
	/**
	 * Ownership as a zero-based index into the real choices, one less than the spinner row, so
	 * "Me" at row 1 is 0; -1 means the first row or nothing has been chosen.
	 */
	int positionOwnership = -1;
	String textDesc;
	String textPrice;
	String textTaxRates;
	String textProperty;
	String textOwnership;
	int taxCharge = 0;
	/**
	 * Static file path of the chosen or captured photo, read by sendData; openCamera and
	 * openGallery clear it before a new pick.
	 */
	static String selectedImagePath = null;
	static String selecteduploadBackgroungPath = null;
	static String SELECTED_IMAGE_URI = null;
	private static final int SELECT_PICTURE = 2;
	private static final int CAPTURE_PICTURE = 1;
	SharedPreferences langPrefs;
	String getUserId;
	ObjectPreferences prefs;

	String Image_URL;
	/**
	 * Non-null while this screen edits an existing entry; it decides whether sendData adds the
	 * "id" part.
	 */
	String edit;
	ListDescModel listDescModel;

	/**
	 * Finishes this activity before the default back handling.
	 */
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String getValuePhone = getResources().getString(R.string.isPhone);

		// The isPhone resource picks the orientation: "0" locks landscape and "1" locks portrait,
		// and both load the same layout.
		if (getValuePhone.equalsIgnoreCase("0"))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.adddetail);
		}
		else if (getValuePhone.equalsIgnoreCase("1"))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.adddetail);
		}

		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		save = (Button) findViewById(R.id.save);
		showProperty = (Button) findViewById(R.id.showProperty);
		profileimage = (ImageView) findViewById(R.id.userphoto);
		tax = (CheckBox) findViewById(R.id.tax);
		descripation = (EditText) findViewById(R.id.desc);
		title = (EditText) findViewById(R.id.title);
		price = (EditText) findViewById(R.id.price);
		taxrates = (EditText) findViewById(R.id.taxrates);
		taxlayout = (LinearLayout) findViewById(R.id.taxlayout);
		newprice = (TextView) findViewById(R.id.newPrice);
		textNewPrice = (TextView) findViewById(R.id.textNewPrice);
		

		Spinner property = (Spinner) findViewById(R.id.property);
		Spinner owner = (Spinner) findViewById(R.id.ownership);

		// Property
		propertyType = new String[7];
		// Row 0 is a placeholder, which onItemSelected maps to -1, so the stored type equals the
		// spinner row.
		propertyType[0] = "Property Type";
		propertyType[1] = "Personal Property";
		propertyType[2] = "Bank Accounts";
		propertyType[3] = "Investments";
		propertyType[4] = "Real Estate";
		propertyType[5] = "Retirement";
		propertyType[6] = "Debts";

		// Ownership
		ownership = new String[5];
		// onItemSelected treats row 0 like a placeholder and stores row minus one, so "Spouse" at
		// row 2 is sent as 1.
		ownership[0] = "Recipient";
		ownership[1] = "Me";
		ownership[2] = "Spouse";
		ownership[3] = "Split";
		ownership[4] = "Sell and Split";

		ArrayAdapter<String> propertyAdapter = new ArrayAdapter<String>(this,
				R.layout.row, propertyType);

		property.setAdapter(propertyAdapter);
		property.setOnItemSelectedListener(this);

		ArrayAdapter<String> ownerAdapter = new ArrayAdapter<String>(this,
				R.layout.row, ownership);

		owner.setAdapter(ownerAdapter);
		owner.setOnItemSelectedListener(this);

		// Add mode posts to addDetail; the edit branch below replaces this with editDetail.
		addDetailURL = parseJSON.addDetail;
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);

		// Another screen sets this flag before opening this one in edit mode; it is read once
		// here.
		edit = langPrefs.getString("edit", null);

		Log.d("x", "edit on add detail page befor condition : " + edit);

		if (edit != null)
		{
			Log.d("x", "edit on add detail page : " + edit);
			// The entry to edit comes in the intent extra "g1", and its fields fill the form.
			listDescModel = (ListDescModel) getIntent().getSerializableExtra("g1");
			addDetailURL = parseJSON.editDetail;
			textPrice = listDescModel.getPriceEdit();
			textTitle = listDescModel.getDesc();
			textTaxRates = listDescModel.getTax();
			
			newprice.setVisibility(View.VISIBLE);
			textNewPrice.setVisibility(View.VISIBLE);
			
			Log.d("x", "property type=" + Integer.parseInt(listDescModel.getOwnerShip()));

			// The stored property type is used directly as the spinner row.
			positionProperty = Integer.parseInt(listDescModel.getPropertyType());
			positionOwnership = Integer.parseInt(listDescModel.getOwnerShip());
			// The stored ownership is zero-based, so one is added to reach its spinner row: stored
			// 1 selects row 2.
			positionOwnership = positionOwnership+1;
			
			Log.d("x", "property type=" + positionOwnership);

			taxrates.setText(textTaxRates);
			title.setText(listDescModel.getDesc());
			price.setText(listDescModel.getPriceEdit());
			newprice.setText(listDescModel.getNewprice());
			
			property.setSelection(positionProperty);
			owner.setSelection(positionOwnership);

			// Row 5 of the property list is the only one that shows the tax-rate field.
			if (positionProperty == 5)
			{
				taxlayout.setVisibility(View.VISIBLE);
			}
			else
			{
				taxlayout.setVisibility(View.INVISIBLE);
			}

			Log.d("x", "edit details : " + listDescModel.getDesc() + "," + listDescModel.getPriceEdit() + "," + listDescModel.getPropertyType() + "," + listDescModel.getOwnerShip() + "," + listDescModel.getImagePath());

			ImageLoader imageLoader = new ImageLoader(AddDetail.this);
			imageLoader.DisplayImage(listDescModel.getImagePath(), profileimage);

			// The flag is cleared after use so that the next opening of this screen starts in add
			// mode.
			langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
			Editor prefsEditor = langPrefs.edit();
			prefsEditor.putString("edit", null);
			prefsEditor.commit();

		}
		else
		{
			// The new-price labels are only shown when editing.
			newprice.setVisibility(View.INVISIBLE);
			textNewPrice.setVisibility(View.INVISIBLE);
		}

		showProperty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Goes to the property list and closes this form without saving.
				Intent callResponse = new Intent(AddDetail.this, Property.class);
				startActivity(callResponse);
				AddDetail.this.finish();

			}
		});

		profileimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDetail.this);
				// Setting Dialog Title
				alertDialog.setTitle("");
				// Setting Dialog Message
				alertDialog.setMessage("Select your choice.");

				// On pressing Capture Image button
				alertDialog.setPositiveButton("Capture Image", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The two dialog buttons lead to the two photo sources, and both report
						// back through onActivityResult.
						openCamera();
					}
				});

				// On pressing Open Gallery button
				alertDialog.setNegativeButton("Open Gallery", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						openGallery();
					}
				});

				// Showing Alert Message
				alertDialog.show();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// <--------------GET DATA------------------->

				textDesc = descripation.getText().toString();
				// Leading and trailing spaces are removed so the text can be parsed as a number
				// further down.
				textPrice = price.getText().toString();
				textPrice = textPrice.trim();
				textTitle = title.getText().toString();

				// A tax rate is only read for property row 5; for any other type, or an empty
				// field, "0" is sent.
				if (positionProperty == 5)
				{
					textTaxRates = taxrates.getText().toString();
					if (textTaxRates.equalsIgnoreCase(""))
					{
						textTaxRates = "0";
					}
					else
					{
						textTaxRates = taxrates.getText().toString();
					}

				}
				else
				{
					textTaxRates = "0";

				}

				Log.d("x", "click on save : " + textPrice + "," + textTitle + "," + positionOwnership + "," + positionProperty);
				// The checks run in order: title, property type, ownership, price. Only the first
				// failing one shows its message, and nothing is sent until all of them pass.
				if (textTitle.equalsIgnoreCase("") && positionOwnership == -1 && positionProperty == -1 && textPrice.equalsIgnoreCase(""))
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDetail.this);
					// Setting Dialog Title
					alertDialog.setTitle("");
					// Setting Dialog Message
					alertDialog.setMessage("Fill all necessary fields.");

					// On pressing OK button
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					// Showing Alert Message
					alertDialog.show();
				}
				else if (textTitle.equalsIgnoreCase("") || textTitle.trim().equals(""))
				{
					/* Show Alert Box when description is blank */

					// Open Alert Box for Input Validation
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDetail.this);
					// Setting Dialog Title
					alertDialog.setTitle("");
					// Setting Dialog Message
					alertDialog.setMessage("Enter Image Description.");

					// On pressing OK button
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					// Showing Alert Message
					alertDialog.show();

				}
				else
				{
					// -1 here means the placeholder row is still selected.
					if (positionProperty == -1)
					{
						/* Show Alert Box when Property Type Not Selected */
						// Open Alert Box for Input Validation
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDetail.this);
						// Setting Dialog Title
						alertDialog.setTitle("");
						// Setting Dialog Message
						alertDialog.setMessage("Select Property Type.");

						// On pressing OK button
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

						// Showing Alert Message
						alertDialog.show();

					}

					else if (positionOwnership == -1)
					{
						/* Show Alert Box when Ownership Type Not Selected */
						// Open Alert Box for Input Validation
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDetail.this);
						// Setting Dialog Title
						alertDialog.setTitle("");
						// Setting Dialog Message
						alertDialog.setMessage("Select Ownership Type.");

						// On pressing OK button
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

						// Showing Alert Message
						alertDialog.show();

					}
					else if (textPrice.equalsIgnoreCase("") || textPrice.equalsIgnoreCase("0") || textPrice.equalsIgnoreCase("0.0") || textPrice.equalsIgnoreCase("0.00") || textPrice.trim() == "")
					{
						/* Show Alert Box when No data in Price field */

						// Open Alert Box for Input Validation
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDetail.this);
						// Setting Dialog Title
						alertDialog.setTitle("");
						// Setting Dialog Message
						alertDialog.setMessage("Enter Item Price.");

						// On pressing OK button
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

						// Showing Alert Message
						alertDialog.show();

					}
					else
					{
						// FLOOR cuts the price to two decimals toward negative infinity: "12.349"
						// becomes 12.34 and "-1.005" becomes -1.01.
						double covert = Double.parseDouble(textPrice);

						int decimalPlaces = 2;
						BigDecimal bd = BigDecimal.valueOf(covert);

						// setting text after decimal point to 2
						bd = bd.setScale(decimalPlaces, RoundingMode.FLOOR);
						// convert the BigDecimal value to double

						covert = bd.doubleValue();

						// sendPrice is the value that sendData posts as "price", so it must be set
						// before the task starts.
						sendPrice = covert;
						System.out.println(covert);

						// The upload runs on the AsyncTask's worker thread; onPostExecute decides
						// whether to leave the screen.
						new loadData().execute(new String[] { "" });
					}
				}

			}

		});

	}

	/**
	 * Clears the old photo, then asks the camera app to write a new one into a fresh MediaStore
	 * row, checking first that the device reports a camera.
	 */
	public void openCamera() {
		selectedImagePath = null;
		profileimage.setImageResource(R.drawable.avatar1);
		Log.d("myFinalResponse", "openCamera");
		try {

			PackageManager pm = getPackageManager();
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

				try {
					String fileName = "new-photo1.jpg";//create a file to write bitmap data
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, fileName);
					// Inserting a row with just a title gives a content URI for the camera to
					// store its full-size image in.
					cUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					if (prefs == null) {
						prefs = new ObjectPreferences(getApplicationContext());
					}
					// The URI is kept in ObjectPreferences, and the CAPTURE_PICTURE branch of
					// onActivityResult reads it back from there rather than from cUri.
					prefs.saveImageUri(cUri);

					Intent callCameraApplicationIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, cUri);

					callCameraApplicationIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(callCameraApplicationIntent, CAPTURE_PICTURE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				Toast.makeText(getApplicationContext(), "This device does not support the camera feature", Toast.LENGTH_LONG).show();

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddDetail.this);
				alertDialog.setTitle("");
				alertDialog.setMessage("This device does not support the camera feature.");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alertDialog.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the current photo and opens a chooser over apps that can pick an image; the result
	 * comes back under SELECT_PICTURE.
	 */
	public void openGallery() {
		selectedImagePath = null;
		profileimage.setImageResource(R.drawable.avatar1);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);

	}

	/**
	 * Bitmap shown in profileimage, recycled before a newly picked image replaces it.
	 */
	Bitmap bmp;

	/**
	 * Turns the returned content URI into a file path through the MediaStore DATA column, then
	 * decodes that file for the preview. A cancel from either source clears the path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		Log.d("myFinalResponse", "onActivity");
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if (resultCode == RESULT_CANCELED) {
			selectedImagePath = null;

			Toast.makeText(this, "cancelled by user...", Toast.LENGTH_LONG).show();
		} else if (requestCode == SELECT_PICTURE) {// open gallery--- request code
			if (resultCode == RESULT_OK) {// result ok
				Uri selectedImageUri = imageReturnedIntent.getData();
				// Gallery picks return their URI in the intent; camera results do not, which is
				// why the camera branch uses the saved URI.
				SELECTED_IMAGE_URI = "" + selectedImageUri;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Only the first row of the query is read; an empty or null cursor leaves
				// selectedImagePath unchanged.
				Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					selectedImagePath = cursor.getString(columnIndex); // selected image's path
				}
				if (cursor != null) {
					cursor.close();
				}
			} else {
				selectedImagePath = null;
			}

			// The previous preview bitmap is freed before a new one is decoded, so the two are not
			// held in memory together.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}

			bmp = BitmapFactory.decodeFile(selectedImagePath);
			Log.d("myFinalResponse", "PATH : " + selectedImagePath);
			Log.d("myFinalResponse", "BMP : " + bmp);
			if (bmp != null)
			{
				// Set when a preview decoded; onPostExecute resets it after an upload.
				flag = true;
				profileimage.setBackgroundResource(0);
				profileimage.setImageBitmap(bmp);
			}
		} else if (requestCode == CAPTURE_PICTURE) {
			Log.d("myFinalResponse", "CAPTURE_PICTURE");
			if (resultCode == RESULT_OK) {
				Log.d("CAPTURE", "RESULT_OK");

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				if (prefs == null) {
					prefs = new ObjectPreferences(getApplicationContext());
				}
				// Reads the URI that openCamera saved before launching the camera.
				Uri selectedImageUri = Uri.parse(prefs.getImageUri());

				SELECTED_IMAGE_URI = "" + selectedImageUri;
				Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				selectedImagePath = cursor.getString(columnIndex);
				cursor.close();


			}

			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}

			bmp = BitmapFactory.decodeFile(selectedImagePath);
			Log.d("CAPTURE", "PATH : " + selectedImagePath);
			Log.d("CAPTURE", "BMP : " + bmp);
			if (bmp != null)
			{
				flag = true;
				profileimage.setBackgroundResource(0);
				profileimage.setImageBitmap(bmp);

			}
		}

	}

	String[] sendAmount;
	double sendPrice;
	/**
	 * Static endpoint, chosen in onCreate: addDetail for new entries and editDetail when editing.
	 */
	static String addDetailURL = null;
	Bitmap bitmap = null;

	/**
	 * Builds the multipart form and posts it to addDetailURL. It runs on the loadData background
	 * thread, so it must not touch views. Exceptions go on to the caller, so a failed post is not
	 * taken for a saved one.
	 */
	public void sendData(String[] args) throws Exception {

		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();

			HttpPost httpPost = new HttpPost(addDetailURL);// url
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap = null;
			}

			// Edits name the existing entry by its id so the server updates it rather than adding
			// a new one.
			if (edit != null)
			{
				// Add image id
				entity.addPart("id", new StringBody(listDescModel.getId()));
			}

			Log.d("x", "click on save : " + textPrice + "," + textTitle + "," + positionOwnership + "," + positionProperty);

			// The user id is read from the same "langPrefs" preferences that hold the edit flag.
			langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
			getUserId = langPrefs.getString("userid", null);

			Log.d("x", "getUserId : " + getUserId);

			entity.addPart("description", new StringBody(URLEncoder.encode("")));

			// Spinner-derived values are sent as their numeric strings, and price is sendPrice
			// after rounding.
			entity.addPart("property_type", new StringBody(String.valueOf(positionProperty)));
			entity.addPart("ownership", new StringBody(String.valueOf(positionOwnership)));
			entity.addPart("item_texed", new StringBody(String.valueOf(taxCharge)));
			entity.addPart("price", new StringBody(String.valueOf(sendPrice)));
			entity.addPart("title", new StringBody(String.valueOf(textTitle)));
			entity.addPart("user_id", new StringBody(getUserId));
			entity.addPart("tax", new StringBody(textTaxRates));

			// Without a chosen image that decodes, no property_image part is sent. A chosen picture
			// is scaled to 260 by 360 and sent as JPEG at quality 100.
			if (selectedImagePath != null) {
				bitmap = BitmapFactory.decodeFile(selectedImagePath);// --convert path..to bmp
			}
			if (bitmap != null) {
				Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap, 260, 360, true);

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bmpCompressed.compress(CompressFormat.JPEG, 100, bos);
				byte[] data = bos.toByteArray();

				entity.addPart("property_image", new ByteArrayBody(data, "temp.jpg"));
			}

			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost, localContext);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line of the reply is kept in sResponse; success is decided by the
			// absence of an exception, not by this text.
			sResponse = reader.readLine();
			reader.close();
			httpClient.getConnectionManager().shutdown();
			Log.d("myFinalResponse", "Response of sender savenew= " + sResponse);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Handles both spinners, told apart by view id. Row 0 of each is treated as "no choice" (-1);
	 * other rows store the row for property and row minus one for ownership.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.property)
		{

			if (pos != 0) {
				textProperty = "" + (spinner.getItemAtPosition(pos).toString());
				positionProperty = pos;
			} else {
				textProperty = "";
				positionProperty = -1;
			}

			// Shows the tax-rate field only for row 5, matching the check in the save handler.
			if (pos == 5) {
				taxlayout.setVisibility(View.VISIBLE);

			} else {
				taxlayout.setVisibility(View.INVISIBLE);
			}

			Log.d("myFinalResponse", positionProperty + " positionProperty");
		} else if (spinner.getId() == R.id.ownership) {
			if (pos != 0) {
				textOwnership = "" + (spinner.getItemAtPosition(pos).toString());
				// Example: "Sell and Split" at row 4 is stored as 3.
				positionOwnership = pos - 1;
			} else {
				textOwnership = "";
				positionOwnership = -1;
			}

			Log.d("myFinalResponse", positionOwnership + " positionOwnership");
		}

	
	}

	/**
	 * Set to true when a preview decodes, in either branch of onActivityResult.
	 */
	Boolean flag = false;

	Button cancel;
	String first;
	String second;
	int keycode;
	Boolean flags = false;
	String textTitle;
	TextView newprice;
	TextView textNewPrice;
	int counts = 0;

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	// Async Task
	public class loadData extends AsyncTask<String, String, String> {
		/**
		 * Progress dialog shown on the UI thread while the upload runs.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(AddDetail.this);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// sendData reads fields set by the save handler and onCreate; it is given no
				// arguments.
				sendData(null);

			} catch (Exception e) {
				e.printStackTrace();
				return "failed";
			}
			// A null result means success; any exception is turned into "failed" above.
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("myFinalResponse", "taxCharge = " + taxCharge);

			if (flag) {

				flag = false;
			}
			pd.dismiss();
			// On failure the form stays open with its input, so the user can try again.
			if (result != null) {
				Toast.makeText(AddDetail.this, "Save failed.", Toast.LENGTH_LONG).show();
				return;
			}

			// Returns to the property list once the post has gone through.
			Intent callResponse = new Intent(AddDetail.this, Property.class);
			startActivity(callResponse);
			AddDetail.this.finish();
		}

	}
}

/*
 * Shows a signed-in user's property items in two lists, one for the user and one for the spouse,
 * each with a total and percentage, and lets the user add, edit, delete, export or share those
 * items. getPropertyResponse fetches all items on a background thread and builds the list models,
 * the totals and the separator-joined desc and price strings that the email handlers turn into
 * HTML. deleteValue removes one item on the server, then posts a message to the UI-thread handler,
 * which reloads everything through getPropertyResponse. createBitmap renders the main layout to a
 * JPEG in the public Pictures folder, and both sign-out paths clear the stored login before
 * returning to MainActivity.
 */
package com.telralin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen whose state lives in instance fields. The background threads write these fields, and
 * the UI callbacks and click handlers read them later.
 */
public class Property extends Activity {
	TextView addItem, export, exportEmail;
	/**
	 * Seven &nbsp; entities used as a column gap. HTML would collapse plain spaces into one.
	 */
	String att = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
	/**
	 * Same preferences file the login stores into. It holds username, email and userid, and the
	 * "edit" flag that the UPDATE buttons set.
	 */
	SharedPreferences langPrefs;
	/**
	 * Last exported bitmap. It is kept only so that createBitmap can recycle it before drawing a
	 * new one.
	 */
	Bitmap listbitmap;

	LinearLayout main, signoutLayout, additemLayout, emailLayout;
	Handler handler;
	/**
	 * Message codes for handler. Each one names the list whose adapter is notified before the full
	 * reload.
	 */
	int SPOUSEARRAYREFRESH = 1, MYARRAYREFRESH = 2;
	/**
	 * Parallel strings built by getPropertyResponse. Entry n of each desc string pairs with entry
	 * n of the matching price string, so both strings of a pair must always gain entries together.
	 */
	String textMyDesc = "", textMyProperty = "", textSpouseDesc = "",
			textSpouseProperty = "";
	/**
	 * Split results of the four export strings. They are reassigned only when their string holds a
	 * separator.
	 */
	String[] setMyDesc, setSpouseDesc, setMyProperty, setSpouseProperty;
	// Joins the export entries: the unit separator, which no title or price holds.
	String attach = "\u001F";
	String emailResponse, textMyImages = "",
			textSpouseImages = "";
	ListView myList, spouseList;

	/**
	 * A new adapter is made on every successful load. handler's notifyDataSetChanged calls need
	 * the load to have finished at least once.
	 */
	ListBaseAdapter myListBaseAdapter, spouseListBaseAdapter;
	TextView mePrice, spousePrice;

	/**
	 * HTML pieces for the shared email. myHead and spouseHead frame the two sections, and my and
	 * spouse are rebuilt on every export click.
	 */
	String myHead = "<strong><big>My Property</big></strong><br/><br/>",
			seprater = "=======================================",
			spouseHead = "<br/><br/>"
					+ seprater
					+ "<br/><br/><strong><big>Spouse Property</big></strong><br/><br/>",
			my = "", spouse = "", mProperty, sProperty, mImages, sImages, mDesc, sDesc,
			mPrice, sPrice, mePer, spousePer, mePrices, spousePrices;
	/**
	 * Static, so these values are shared by every instance of this screen. onCreate reloads them
	 * from preferences.
	 */
	static String getUsername, getEmail, getUserId, propertyURL, emailURL,
			UrlDelete;
	/**
	 * Ownership code of the item currently being parsed. "0" is mine, "1" is spouse, "2" is split
	 * in half, "3" is counted in full on both sides.
	 */
	String ownerships;

	TextView welcomeText, signout;

	/**
	 * Backing lists for the two adapters. A shared item (ownership "2" or "3") is one
	 * ListDescModel object placed in both lists.
	 */
	private ArrayList<ListDescModel> myArray = new ArrayList<ListDescModel>();
	private ArrayList<ListDescModel> spouseArray = new ArrayList<ListDescModel>();

	/**
	 * Finishes the screen before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Sets the layout, reads the login from preferences, starts the first load, then wires the
	 * buttons and creates handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The isPhone resource picks the orientation: "0" locks landscape and "1" locks portrait.
		// Both use the same toolbar layout.
		String getValuePhone = getResources().getString(R.string.isPhone);
		if (getValuePhone.equalsIgnoreCase("0")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.toolbar);
		} else if (getValuePhone.equalsIgnoreCase("1")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.toolbar);
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		addItem = (TextView) findViewById(R.id.addItem);
		exportEmail = (TextView) findViewById(R.id.exportEmail);
		export = (TextView) findViewById(R.id.export);
		main = (LinearLayout) findViewById(R.id.stubview);
		myList = (ListView) findViewById(R.id.myList);
		spouseList = (ListView) findViewById(R.id.spouseList);
		mePrice = (TextView) findViewById(R.id.mePrice);
		spousePrice = (TextView) findViewById(R.id.spousePrice);
		welcomeText = (TextView) findViewById(R.id.welcomeText);
		signout = (TextView) findViewById(R.id.signout);
		additemLayout = (LinearLayout) findViewById(R.id.additemLayout);
		signoutLayout = (LinearLayout) findViewById(R.id.signoutLayout);
		emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
		// The user id read here goes into propertyURL, so it must be read before
		// getPropertyResponse runs below.
		langPrefs = getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		getUsername = langPrefs.getString("username", null);
		getEmail = langPrefs.getString("email", null);
		getUserId = langPrefs.getString("userid", null);
		Log.d("property", "property : " + getUsername + getEmail + getUserId);
		welcomeText.setText("Welcome " + getUsername);
		Log.d("x", "property else getUsername : " + getUsername);
		// The load starts before handler exists. This is fine because only deleteValue, which runs
		// after a click, posts to handler.
		getPropertyResponse();

		// Opens the add screen without the "edit" flag. The UPDATE buttons set that flag to "1"
		// before opening the same screen.
		additemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addItemPage = new Intent(Property.this, AddDetail.class);
				startActivity(addItemPage);
			}
		});

		// Clears the static login fields and the saved preferences, and commits them before
		// MainActivity starts, so the next screen finds no user. This path also calls the static
		// token-clearing helper.
		signoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parseJSON.username = "";
				parseJSON.email = "";
				parseJSON.userId = "";
				langPrefs = getSharedPreferences("langPrefs",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = langPrefs.edit();
				prefsEditor.putString("username", null);
				prefsEditor.putString("email", null);
				prefsEditor.putString("userid", null);
				prefsEditor.commit();
				Intent logOut = new Intent(Property.this, MainActivity.class);
				startActivity(logOut);
				ConnectFacebook.ClearFacebookAccessToken(Property.this);
				finish();
			}
		});

		// Builds an HTML summary of both sides from the joined strings and hands it to a send
		// chooser. emailLayout repeats the same steps.
		exportEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				my = "";
				spouse = "";
				System.out
						.println("sending variables : " + textMyDesc + "\n"
								+ textMyProperty + "\n" + textSpouseDesc + "\n"
								+ textSpouseProperty);
				// A count stays 0 unless its string holds a separator. Mine is counted from the
				// desc string and spouse from the price string.
				int myCount = 0, spouseCount = 0;
				if (textMyDesc.contains(attach)) {
					setMyDesc = textMyDesc.split(attach);
					myCount = setMyDesc.length;
				}
				if (textMyProperty.contains(attach)) {
					setMyProperty = textMyProperty.split(attach);
				}
				if (textSpouseDesc.contains(attach)) {
					setSpouseDesc = textSpouseDesc.split(attach);
				}
				if (textSpouseProperty.contains(attach)) {
					setSpouseProperty = textSpouseProperty.split(attach);
					spouseCount = setSpouseProperty.length;
				}
				// A single entry has no separator, so its count stays 0 and the whole string goes
				// to the else branch. An empty string also takes that branch and yields one row
				// with empty spans. More than one entry uses the split arrays, and these are
				// indexed in parallel by k.
				if (myCount > 1) {
					for (int k = 0; k < setMyDesc.length; k++) {
						mDesc = "<span>" + setMyDesc[k] + "</span>";
						mProperty = "<span>" + setMyProperty[k] + "</span>";
						my = my + mDesc + att + mProperty + att + att
								+ "<br/><br/>";
					}
				} else {
					my = my + "<span>" + textMyDesc + "</span>" + att + "<span>"
							+ textMyProperty + "</span>" + att + att
							 + "<br/><br/>";
				}
				if (spouseCount > 1) {
					for (int k = 0; k < setSpouseDesc.length; k++) {
						sDesc = "<span>" + setSpouseDesc[k] + "</span>";
						sProperty = "<span><strong>" + setSpouseProperty[k]
								+ "</strong></span>";
						spouse = spouse + sDesc + att + sProperty + att + att
								+ "<br/><br/>";
					}
				} else {
					spouse = spouse + "<span>" + textSpouseDesc + "</span>"
							+ att + "<span>" + textSpouseProperty + "</span>"
							+ att + att + "<br/><br/>";
				}
				// Appends the total line stored by the last successful load, for example "$1200
				// (60%)".
				my = my + "<strong>" + mPrice + "</strong>";
				spouse = spouse + "<strong>" + sPrice + "</strong>";

				System.out.println("sending variables : " + my + "\n" + spouse);
				// An ACTION_SEND intent of type text/html. The Spanned from Html.fromHtml keeps
				// the bold text and line breaks for apps that can render them.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Divorce Divider");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(myHead + my + spouseHead + spouse));
				startActivity(Intent.createChooser(emailIntent,
						"Divorce Divider"));
			}
		});

		// Same export as exportEmail, and it first shows a toast.
		emailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "hello",
						Toast.LENGTH_LONG).show();
				my = "";
				spouse = "";
				System.out
						.println("sending variables : " + textMyDesc + "\n"
								+ textMyProperty + "\n" + textSpouseDesc + "\n"
								+ textSpouseProperty);
				int myCount = 0, spouseCount = 0;
				if (textMyDesc.contains(attach)) {
					setMyDesc = textMyDesc.split(attach);
					myCount = setMyDesc.length;
				}
				if (textMyProperty.contains(attach)) {
					setMyProperty = textMyProperty.split(attach);
				}
				if (textSpouseDesc.contains(attach)) {
					setSpouseDesc = textSpouseDesc.split(attach);
				}
				if (textSpouseProperty.contains(attach)) {
					setSpouseProperty = textSpouseProperty.split(attach);
					spouseCount = setSpouseProperty.length;
				}
				if (myCount > 1) {
					for (int k = 0; k < setMyDesc.length; k++) {
						mDesc = "<span>" + setMyDesc[k] + "</span>";
						mProperty = "<span>" + setMyProperty[k] + "</span>";
						my = my + mDesc + att + mProperty + att + att
								+ "<br/><br/>";
					}
				} else {
					my = my + "<span>" + textMyDesc + "</span>" + att + "<span>"
							+ textMyProperty + "</span>" + att + att
							+ "<br/><br/>";
				}
				if (spouseCount > 1) {
					for (int k = 0; k < setSpouseDesc.length; k++) {
						sDesc = "<span>" + setSpouseDesc[k] + "</span>";
						sProperty = "<span><strong>" + setSpouseProperty[k]
								+ "</strong></span>";
						spouse = spouse + sDesc + att + sProperty + att + att
								+ "<br/><br/>";
					}
				} else {
					spouse = spouse + "<span>" + textSpouseDesc + "</span>"
							+ att + "<span>" + textSpouseProperty + "</span>"
							+ att + att + "<br/><br/>";
				}
				my = my + "<strong>" + mPrice + "</strong>";
				spouse = spouse + "<strong>" + sPrice + "</strong>";

				System.out.println("sending variables : " + my + "\n" + spouse);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Divorce Divider");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(myHead + my + spouseHead + spouse));
				startActivity(Intent.createChooser(emailIntent,
						"Divorce Divider"));
			}
		});

		// Same sign-out as signoutLayout, without the token-clearing call.
		signout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parseJSON.username = "";
				parseJSON.email = "";
				parseJSON.userId = "";
				langPrefs = getSharedPreferences("langPrefs",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = langPrefs.edit();
				prefsEditor.putString("username", null);
				prefsEditor.putString("email", null);
				prefsEditor.putString("userid", null);
				prefsEditor.commit();
				Intent logOut = new Intent(Property.this, MainActivity.class);
				startActivity(logOut);
				finish();
			}
		});
		// Captures the main stub layout, including both lists, as an image.
		export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBitmap(main);
			}
		});
		addItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addItemPage = new Intent(Property.this, AddDetail.class);
				startActivity(addItemPage);
			}
		});

		// Created on the main thread, so handleMessage runs there and can touch the adapters. Each
		// message refreshes one adapter and then reloads both lists from the server.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SPOUSEARRAYREFRESH) {
					spouseListBaseAdapter.notifyDataSetChanged();
					getPropertyResponse();
				}
				if (msg.what == MYARRAYREFRESH) {
					myListBaseAdapter.notifyDataSetChanged();
					getPropertyResponse();
				}
			}
		};

	}

	/**
	 * Renders into a fixed 500x1500 bitmap whatever the view's size, so a larger view is clipped
	 * at that size. It starts fully transparent before the background is drawn.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// ARGB_8888 keeps an alpha channel, and the transparent fill sets every pixel the
		// background leaves undrawn.
		Bitmap returnedBitmap = Bitmap.createBitmap(500, 1500,
				Bitmap.Config.ARGB_8888);
		returnedBitmap.eraseColor(Color.TRANSPARENT);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		// Get the view's background
		Drawable bgDrawable = view.getBackground();
		// The background drawable paints at its own bounds. A view with no background gets solid
		// white, so the JPEG has no black areas.
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			// has no background drawable, then draw white background
			canvas.drawColor(Color.WHITE);
		}
		// Draws the view and its children at their current layout, on top of the background.
		view.draw(canvas);

		// return the bitmap
		return returnedBitmap;
	}

	/**
	 * Writes the captured view to a fixed file name in the public Pictures folder, so each export
	 * replaces the last one. It then registers the file with the media store. Any failure is only
	 * printed.
	 */
	public void createBitmap(View viewCapture) {
		FileOutputStream fOut;
		try {
			File path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// mkdir creates only the last folder of the path, and its result is not checked.
			if (!path.exists()) {
				path.mkdir();
			}

			// The base name comes from a string resource, and ".jpg" matches the JPEG format used
			// below.
			File file = new File(path, getString(R.string.imagename) + ".jpg");

			fOut = new FileOutputStream(file);

			// Frees the previous export's pixels before a new 500x1500 bitmap is allocated.
			if (listbitmap != null && !listbitmap.isRecycled())
				listbitmap.recycle();
			listbitmap = getBitmapFromView(viewCapture);

			// Quality 50 out of 100 trades detail for a smaller file.
			listbitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);

			fOut.flush();
			fOut.close();
			// The bitmap is recycled once the file is closed. insertImage below reads from the
			// file path, not from this bitmap.
			if (listbitmap != null && !listbitmap.isRecycled()) {
				listbitmap.recycle();

				// setting Dialog Title
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("");
				alertDialog.setMessage("Image saved in gallery.");

				// OK just closes the dialog
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				// Showing Alert Message
				alertDialog.show();
			}

			// Adds the saved file to the media store, using the file name as both title and
			// description, so gallery apps can list it.
			MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), file.getName(), file.getName());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reloads every item for getUserId and rebuilds both lists, both totals and the four export
	 * strings. The network call and parsing run on a new thread, and every view change goes
	 * through runOnUiThread.
	 */
	public void getPropertyResponse() {

		// The query is the base URL from parseJSON followed by "user_id=". A null user id becomes
		// the text "null".
		propertyURL = parseJSON.descURL + "user_id=" + getUserId;
		Log.d("x", propertyURL + "     url");
		// The dialog is shown on the calling thread, which must be the UI thread, and is dismissed
		// from the result callbacks.
		final ProgressDialog pd = new ProgressDialog(Property.this);
		pd.setMessage("Loading..");
		pd.show();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					DefaultHttpClient client = new DefaultHttpClient();
					// Returning false turns off the client's automatic retries, so one I/O failure
					// goes straight to the catch block.
					client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

						@Override
						public boolean retryRequest(IOException exception,
								int executionCount, HttpContext context) {
							return false;
						}
					});

					HttpGet Get = new HttpGet(propertyURL);
					System.out.println("propertyURL : " + propertyURL);
					HttpResponse response = client.execute(Get);
					HttpEntity httpentity = response.getEntity();
					// A response with no body leaves the dialog open, because neither branch below
					// runs.
					if (httpentity != null) {
						InputStream instream = httpentity.getContent();
						Log.d("InputStream", instream + "");
						String myResponse = convertStreamToString(instream);
						Log.d("myFinalResponse", myResponse + "");

						final JSONObject jobj = new JSONObject(myResponse);

						// The server reports a failure through errMsg, which is shown in a dialog
						// with an OK button that only closes it.
						if (jobj.has("errMsg")) {

							runOnUiThread(new Runnable() {
								public void run() {
									// setting Dialog Title
									AlertDialog.Builder alertDialogs = new AlertDialog.Builder(
											Property.this);
									alertDialogs.setTitle("");
									try {
										alertDialogs.setMessage(jobj
												.getString("errMsg"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									alertDialogs.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									alertDialogs.show();
									pd.dismiss();
								}
							});
						} else if (jobj.has("successMsg")) {

							// The lists and export strings are cleared before parsing, so a reload
							// replaces the old data instead of adding to it.
							myArray.clear();
							spouseArray.clear();
							// start the export texts fresh on every reload
							textMyDesc = "";
							textMyProperty = "";
							textSpouseDesc = "";
							textSpouseProperty = "";
							// Both totals and both percentages come from the top level of the
							// reply and are shown once all items are parsed.
							mePrices = jobj.getString("me");
							if(mePrices == null){
								mePrices = "0";
							}
							spousePrices = jobj.getString("spouse");
							if(spousePrices == null){
								spousePrices = "0";
							}
							mePer = jobj.getString("me_percent");
							spousePer = jobj.getString("spouse_percent");
							if(mePer == null){
								mePer = "";
							}
							if(spousePer == null){
								mePer = "";
							}
							
							// Each array element is one item. getString throws on a missing key,
							// which ends the whole load in the catch block.
							JSONArray jarray = jobj.getJSONArray("successMsg");

							for (int i = 0; i < jarray.length(); i++) {
								ListDescModel listDescModel = new ListDescModel();
								JSONObject mJsonobj = jarray.getJSONObject(i);

								String id = mJsonobj.getString("id");
								listDescModel.setId(id);

								String desc = mJsonobj.getString("title");
								listDescModel.setDesc(desc);

								String taxes = mJsonobj.getString("tax");
								Log.d("property",
										"tax rate : "
												+ taxes
												+ ","
												+ mJsonobj.getString("tax")
												+ ","
												+ taxes.replace(".00", ""));
								// Removes ".00" from the tax text, so "7.00" is shown as "7" and
								// "7.50" stays as it is.
								taxes = taxes.replace(".00", "");
								listDescModel.setTax(taxes);

								String newprice = mJsonobj.getString("newprice");
								listDescModel.setNewprice(newprice);

								String images = mJsonobj
										.getString("property_image");
								// The reply gives only a file name, and the full image URL is
								// built from parseJSON.baseURL.
								listDescModel.setImagePath(parseJSON.baseURL
										+ "propertyimages/" + images);

								// taxprice is the amount shown and exported. The raw price is kept
								// separately as priceEdit for the edit screen.
								String price = mJsonobj.getString("taxprice");

								String priceEdit = mJsonobj.getString("price");
								listDescModel.setPriceEdit(priceEdit);

								String propertyType = mJsonobj
										.getString("property_type");
								listDescModel.setPropertyType(propertyType);

								String ownership = mJsonobj
										.getString("ownership");
								listDescModel.setOwnerShip(ownership);

								ownerships = mJsonobj.getString("ownership");
								// The first item sets the strings directly, because they were
								// cleared above. Later items append with the separator once a
								// string is non-empty.
								if (i == 0) {

									if (ownerships.equalsIgnoreCase("0")) {
										textMyDesc = desc;
										textMyProperty = price;
										listDescModel.setPrice("$" + price);
									} else if (ownerships.equalsIgnoreCase("1")) {
										textSpouseDesc = desc;
										textSpouseProperty = price;
										listDescModel.setPrice("$" + price);
									} else if (ownerships.equalsIgnoreCase("2")) {

										// Ownership "2" splits the price in half and truncates to
										// two places with FLOOR, so "101.255" becomes 50.6275 and
										// then 50.62. FLOOR rounds toward negative infinity, so a
										// negative half such as -3.337 becomes -3.34.
										// BigDecimal.valueOf starts from the double's decimal text,
										// so a half such as 10.29 keeps its cents.
										double priceValue = Double
												.parseDouble(price) / 2;
										int decimalPlace = 2;
										BigDecimal bd = BigDecimal.valueOf(
												priceValue);
										bd = bd.setScale(decimalPlace,
												RoundingMode.FLOOR);
										priceValue = bd.doubleValue();
										listDescModel.setPrice("$"
												+ priceValue);

										textSpouseDesc = desc;
										textSpouseProperty = String
												.valueOf(priceValue);
										textMyDesc = desc;
										textMyProperty = String
												.valueOf(priceValue);

									} else if (ownerships.equalsIgnoreCase("3")) {

										// Ownership "3" puts the full price on both sides, with no
										// halving.
										listDescModel.setPrice("$" + price);
										textSpouseDesc = desc;
										textSpouseProperty = price;
										textMyDesc = desc;
										textMyProperty = price;
									}
								} else {
									// Each desc string and its price string grow in step, one
									// entry per row, so the export handlers can split them and
									// pair them by index.
									if (ownerships.equalsIgnoreCase("0")) {

										if (textMyDesc
												.equalsIgnoreCase("")) {
											textMyDesc = desc;
											textMyProperty = price;
										} else {
											textMyDesc += attach + desc;
											textMyProperty += attach + price;
										}
										listDescModel.setPrice("$" + price);
									} else if (ownerships.equalsIgnoreCase("1")) {
										if (textSpouseDesc
												.equalsIgnoreCase("")) {
											textSpouseDesc = desc;
											textSpouseProperty = price;
										} else {
											textSpouseDesc += attach + desc;
											textSpouseProperty += attach + price;
										}
										listDescModel.setPrice("$" + price);
									} else if (ownerships.equalsIgnoreCase("2")) {

										double priceValue = Double
												.parseDouble(price) / 2;
										int decimalPlace = 2;
										BigDecimal bd = BigDecimal.valueOf(
												priceValue);
										bd = bd.setScale(decimalPlace,
												RoundingMode.FLOOR);
										priceValue = bd.doubleValue();
										listDescModel.setPrice("$"
												+ priceValue);
										if (textMyDesc
												.equalsIgnoreCase("")) {
											textMyDesc = desc;
											textMyProperty = String
													.valueOf(priceValue);
										} else {
											textMyDesc += attach + desc;
											textMyProperty += attach
													+ priceValue;
										}

										if (textSpouseDesc
												.equalsIgnoreCase("")) {
											textSpouseDesc = desc;
											textSpouseProperty = String
													.valueOf(priceValue);
										} else {
											textSpouseDesc += attach + desc;
											textSpouseProperty += attach
													+ priceValue;
										}

									} else if (ownerships.equalsIgnoreCase("3")) {

										listDescModel.setPrice("$" + price);
										if (textMyDesc
												.equalsIgnoreCase("")) {
											textMyDesc = desc;
											textMyProperty = price;
										} else {
											textMyDesc += attach + desc;
											textMyProperty += attach + price;
										}
										if (textSpouseDesc
												.equalsIgnoreCase("")) {
											textSpouseDesc = desc;
											textSpouseProperty = price;
										} else {
											textSpouseDesc += attach + desc;
											textSpouseProperty += attach
													+ price;
										}
									}
								}
								// Routes the model to one list or both by ownership code. An
								// unknown code adds it to neither list, and none of the export
								// strings change for it.
								if (ownerships.equalsIgnoreCase("0")) {
									myArray.add(listDescModel);
								} else if (ownerships.equalsIgnoreCase("1")) {
									spouseArray.add(listDescModel);
								} else if (ownerships.equalsIgnoreCase("2")) {
									myArray.add(listDescModel);
									spouseArray.add(listDescModel);
								} else if (ownerships.equalsIgnoreCase("3")) {
									myArray.add(listDescModel);
									spouseArray.add(listDescModel);
								}

							}
							// List, adapter and text changes must happen on the UI thread, after
							// the loop above has finished filling both arrays.
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									Log.d("test", "list1" + myArray.size());
									Log.d("test", "list2" + spouseArray.size());
									// Each row button's tag is a ButtonClick that carries the
									// action type and the row position in this adapter's list.
									myListBaseAdapter = new ListBaseAdapter(
											Property.this, myArray,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													// The position indexes myArray, so the tag must come
													// from this adapter's rows.
													ListBaseAdapter.ButtonClick c = (ListBaseAdapter.ButtonClick) v
															.getTag();

													if (c.type
															.equalsIgnoreCase("DELETE")) {
														Log.d("x", "myArray : "
																+ c.position);
														Log.d("x",
																"myArray : "
																		+ myArray
																				.get(c.position)
																				.getId());
														// Item ids arrive as text. A non-numeric id throws
														// NumberFormatException here on the UI thread.
														int itemId = Integer
																.parseInt(myArray
																		.get(c.position)
																		.getId());
														Log.d("x",
																"position me delete : "
																		+ itemId);
														deleteValue(itemId,
																"my", c.position);
													}
													if (c.type
															.equalsIgnoreCase("UPDATE")) {
														// Sets "edit" to "1" and commits it before AddDetail
														// starts, so that screen opens in edit mode.
														langPrefs = getSharedPreferences(
																"langPrefs",
																Context.MODE_PRIVATE);
														SharedPreferences.Editor prefsEditor = langPrefs
																.edit();
														prefsEditor
																.putString(
																		"edit",
																		"1");
														prefsEditor.commit();

														Log.d("x", "myArray : "
																+ c.position);
														Log.d("x",
																"myArray : "
																		+ myArray
																				.get(c.position)
																				.getId());
														int itemId = Integer
																.parseInt(myArray
																		.get(c.position)
																		.getId());
														Log.d("x",
																"position me delete : "
																		+ itemId);
														Intent getDirection = new Intent(
																getApplicationContext(),
																AddDetail.class);
														// Passes the whole model under "g1", so
														// ListDescModel must be a type that an Intent extra
														// can carry.
														getDirection
																.putExtra(
																		"g1",
																		myArray
																				.get(c.position));
														startActivity(getDirection);

													}

												}
											});

									// Same handlers as the user list, but indexed into spouseArray
									// and deleting with the "spouse" list name.
									spouseListBaseAdapter = new ListBaseAdapter(
											Property.this, spouseArray,
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {

													ListBaseAdapter.ButtonClick c = (ListBaseAdapter.ButtonClick) v
															.getTag();
													if (c.type
															.equalsIgnoreCase("DELETE")) {
														Log.d("x",
																"spouseArray : "
																		+ c.position
																		+ ","
																		+ spouseArray
																				.get(c.position)
																				.getId());
														int itemId = Integer
																.parseInt(spouseArray
																		.get(c.position)
																		.getId());
														Log.d("x",
																"position spouse delete : "
																		+ itemId);
														deleteValue(itemId,
																"spouse",
																c.position);
													}
													if (c.type
															.equalsIgnoreCase("UPDATE")) {
														langPrefs = getSharedPreferences(
																"langPrefs",
																Context.MODE_PRIVATE);
														SharedPreferences.Editor prefsEditor = langPrefs
																.edit();
														prefsEditor
																.putString(
																		"edit",
																		"1");
														prefsEditor.commit();
														Log.d("x",
																"spouseArray : "
																		+ c.position
																		+ ","
																		+ spouseArray
																				.get(c.position)
																				.getId());
														int itemId = Integer
																.parseInt(spouseArray
																		.get(c.position)
																		.getId());
														Log.d("x",
																"position spouse delete : "
																		+ itemId);
														Intent getDirection = new Intent(
																getApplicationContext(),
																AddDetail.class);
														getDirection
																.putExtra(
																		"g1",
																		spouseArray
																				.get(c.position));
														startActivity(getDirection);

													}

												}
											});
									// The adapters are new, so these notifies change nothing until
									// the lists take them on the next lines.
									myListBaseAdapter.notifyDataSetChanged();
									spouseListBaseAdapter
											.notifyDataSetChanged();
									myList.setAdapter(myListBaseAdapter);
									spouseList
											.setAdapter(spouseListBaseAdapter);
									// Formats each total as "$" + amount + " (" + percent + "%)".
									// For example, "1200" and "60" give "$1200 (60%)".
									mePrice.setText("$"+mePrices+" "+"("+mePer+"%"+")");
									spousePrice.setText("$"+spousePrices+" "+"("+spousePer+"%"+")");
									mPrice = "$"+mePrices+" "+"("+mePer+"%"+")";
									sPrice = "$"+spousePrices+" "+"("+spousePer+"%"+")";
								}

							});
						}
					}

				} catch (Exception e) {
					// Any network, parse or JSON error ends here: it is logged, the dialog is
					// closed and a toast is shown.
					Log.e("myFinalResponse", e.getMessage(), e);
					showFailure(pd, "Loading failed.");
				}
			}
		});
		thread.start();
	}

	/**
	 * Deletes one item by its server id. On success it drops the row at pos from the named list
	 * and posts a refresh, and that refresh reloads all data through getPropertyResponse.
	 */
	public void deleteValue(final int id, final String listname, final int pos) {
		// The id is appended directly to parseJSON.deleteUrl, and the request is sent as a GET.
		UrlDelete = parseJSON.deleteUrl + id;
		Log.d("x", UrlDelete + "     UrlDelete");
		final ProgressDialog pd = new ProgressDialog(Property.this);
		pd.setMessage("Loading..");
		pd.show();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					DefaultHttpClient client = new DefaultHttpClient();
					client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

						@Override
						public boolean retryRequest(IOException exception,
								int executionCount, HttpContext context) {
							return false;
						}
					});

					HttpGet Get = new HttpGet(UrlDelete);
					System.out.println("propertyURL : " + propertyURL);
					HttpResponse response = client.execute(Get);
					HttpEntity httpentity = response.getEntity();
					if (httpentity != null) {
						InputStream instream = httpentity.getContent();
						Log.d("InputStream", instream + "");
						String myResponse = convertStreamToString(instream);
						Log.d("x", myResponse + "");

						final JSONObject jobj = new JSONObject(myResponse);

						// An errMsg reply leaves both lists unchanged and shows the server text in
						// a dialog.
						if (jobj.has("errMsg")) {

							runOnUiThread(new Runnable() {
								public void run() {
									// setting Dialog Title
									AlertDialog.Builder alertDialogs = new AlertDialog.Builder(
											Property.this);
									alertDialogs.setTitle("");
									try {
										alertDialogs.setMessage(jobj
												.getString("errMsg"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									alertDialogs.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
									alertDialogs.show();
									pd.dismiss();
								}
							});
						} else if (jobj.has("successMsg")) {
							// pos must still match the row in that list. A list name other than
							// "my" or "spouse" removes nothing and posts no message.
							if (listname.equalsIgnoreCase("my")) {
								myArray.remove(pos);
								handler.sendEmptyMessage(MYARRAYREFRESH);
							} else if (listname.equalsIgnoreCase("spouse")) {
								spouseArray.remove(pos);
								handler.sendEmptyMessage(SPOUSEARRAYREFRESH);
							}

						}
						// Runs on the worker thread once any body has been parsed, including after
						// the errMsg branch.
						pd.dismiss();
					}

				} catch (Exception e) {
					Log.e("myFinalResponse", e.getMessage(), e);
					showFailure(pd, "Delete failed.");
				}
			}
		});
		thread.start();
	}

	/** Closes the progress dialog of a request that failed and says so. */
	void showFailure(final ProgressDialog pd, final String message) {
		// Dialogs and toasts must be touched on the UI thread, but the callers run on worker
		// threads.
		runOnUiThread(new Runnable() {
			public void run() {
				pd.dismiss();
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reads the whole body as text in the platform default charset, then closes the stream.
	 */
	public static String convertStreamToString(InputStream is)
			throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		// readLine strips line terminators and none are added back, so the lines are joined with
		// nothing between them. JSON parsing still works, because breaks between tokens carry no
		// meaning.
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		// Closed only after a full read. An exception thrown while reading leaves the stream open
		// and reaches the caller.
		is.close();
		return sb.toString();
	}

}

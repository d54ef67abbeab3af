/*
 * Robolectric tests of signing in and out. The launcher stores a login and hands over to Property,
 * and a stored login skips the sign-in screen. Each sign-out control clears the stored login and
 * parseJSON's user before returning to MainActivity.
 */
package com.telralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void backend() throws Exception {
		Support.startBackend();
	}

	@Test
	public void launcherSignsInAndOpensProperty() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.signin).performClick();

		SharedPreferences prefs = main.getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
		// The expected values are whatever ConnectFacebook exposes after LoginFacebook, so the
		// test compares against its fields rather than fixed text.
		assertEquals(ConnectFacebook.USER_ID, prefs.getString("userid", null));
		assertEquals(ConnectFacebook.EMAIL, prefs.getString("email", null));
		assertEquals(ConnectFacebook.NAME, parseJSON.username);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Property.class.getName(), next.getComponent().getClassName());
		// The launcher finishes itself once Property has started.
		assertTrue(main.isFinishing());

		// Property is built from the very intent the launcher sent, and it greets the name saved
		// at sign-in.
		Property property = Robolectric.buildActivity(Property.class, next).setup().get();
		assertEquals("Welcome " + ConnectFacebook.NAME,
				((TextView) property.findViewById(R.id.welcomeText)).getText().toString());
	}

	@Test
	public void signedInStartGoesStraightToProperty() {
		Support.signIn("7");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(Property.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bothSignOutControlsClearTheLogin() {
		// Each pass signs in afresh through the launcher, since the previous pass signed out.
		for (int control : new int[] { R.id.signoutLayout, R.id.signout }) {
			MainActivity main = Robolectric.setupActivity(MainActivity.class);
			main.findViewById(R.id.signin).performClick();
			// ConnectFacebook keeps its token in its own preferences file, apart from langPrefs.
			SharedPreferences token = main.getSharedPreferences(ConnectFacebook.PREFS,
					Context.MODE_PRIVATE);
			assertNotNull(token.getString(ConnectFacebook.TOKEN, null));

			// Property is set up directly, and the login stored by the sign-in above is still in
			// langPrefs.
			Property property = Robolectric.setupActivity(Property.class);
			property.findViewById(control).performClick();

			SharedPreferences prefs = property.getSharedPreferences("langPrefs", Context.MODE_PRIVATE);
			assertNull(prefs.getString("userid", null));
			assertNull(prefs.getString("username", null));
			assertEquals("", parseJSON.userId);
			assertEquals(MainActivity.class.getName(),
					shadowOf(property).getNextStartedActivity().getComponent().getClassName());
			assertTrue(property.isFinishing());
			// Only signoutLayout also clears the Facebook token.
			assertEquals(control == R.id.signout,
					token.getString(ConnectFacebook.TOKEN, null) != null);
			// Back at the launcher, the sign-in screen shows again.
			assertNotNull(Robolectric.setupActivity(MainActivity.class).findViewById(R.id.signin));
		}
	}
}

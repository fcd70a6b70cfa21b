/*
 * Exercises LoginActivity against the test server: required-field checks, switching servers, and
 * checking a username when its field loses focus. It also covers the wrong-password and other
 * error paths, a successful sign-in and the remember-me option. Tests start the app with
 * startApp() and act through the activity's fields or enterLogin(). They then call settle() or
 * poll with waitFor(), because the activity's requests finish asynchronously. The server's request
 * log shows whether a request was sent.
 */
package com.norrovia.suna.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.model.CountryPrefs;
import com.norrovia.suna.util.ApiConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void emptyFieldsShowRequiredErrorsAndSendNothing() throws Exception {
        LoginActivity login = startApp();
        settle();
        enterLogin(login, "", "");
        settle();
        String required = login.getString(R.string.error_field_required);
        // With both fields empty, each field gets the same required error.
        assertEquals(required, login.usernameField.getError().toString());
        assertEquals(required, login.passwordField.getError().toString());
        enterLogin(login, "Alice", "");
        settle();
        assertEquals(required, login.passwordField.getError().toString());
        // No login POST may reach the server while a field is still empty.
        assertFalse(server.log.contains("POST /suna/login.html"));
    }

    @Test
    public void choosingAServerReloadsItsLandingPage() throws Exception {
        LoginActivity login = startApp();
        // The suna landing image is shown first; selecting server spinner position 0 then switches
        // the background, ApiConfig's login URL and the landing page request to the primera
        // server.
        waitFor(() -> backgroundUrl(login).endsWith("/landings/SunaBack.jpg"));
        ((Spinner) login.findViewById(R.id.server_spinner)).setSelection(0);
        waitFor(() -> backgroundUrl(login).endsWith("/landings/PrimeraBack.jpg"));
        assertTrue(ApiConfig.loginUrl.endsWith("/primera/login.html"));
        assertTrue(server.log.contains("GET /primera/"));
    }

    private static String backgroundUrl(LoginActivity login) {
        // The image view keeps its URL in a private field named mUrl, read here by reflection; a
        // null before any load becomes "" so that endsWith in the waits does not throw.
        String url = ReflectionHelpers.getField(login.backgroundImage, "mUrl");
        return url == null ? "" : url;
    }

    @Test
    public void leavingTheUsernameChecksIt() throws Exception {
        LoginActivity login = startApp();
        login.usernameField.setText("alice");
        // Here the check is called directly; the second half of the test triggers it instead by
        // moving focus from the username field to the password field.
        login.checkUsername();
        // A known name turns the text green and enables the login button; an unknown one turns it
        // red, disables the button and sets the invalid-username error.
        waitFor(() -> login.usernameField.getCurrentTextColor() == Color.GREEN);
        assertTrue(login.loginButton.isEnabled());

        login.usernameField.requestFocus();
        login.usernameField.setText("nobody");
        login.passwordField.requestFocus();
        waitFor(() -> login.usernameField.getCurrentTextColor() == Color.RED);
        assertFalse(login.loginButton.isEnabled());
        assertEquals(login.getString(R.string.error_invalid_username), login.usernameField.getError().toString());
    }

    @Test
    public void wrongPasswordMarksThePasswordField() throws Exception {
        LoginActivity login = startApp();
        enterLogin(login, "Alice", "wrong");
        waitFor(() -> login.passwordField.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), login.passwordField.getError().toString());
        // No activity was started, so a wrong password keeps the player on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anotherServerErrorIsToasted() throws Exception {
        LoginActivity login = startApp();
        enterLogin(login, "Nobody", "x");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An error other than a wrong password is shown as a toast with the server's text, and the
        // login button stays visible.
        assertEquals("No citizen with this name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
    }

    @Test
    public void signingInStoresThePlayerAndOpensHome() throws Exception {
        HomeActivity home = signIn("Alice", "secret1");
        // Signing in stores the player's country as the default country id, here "1" for Alice.
        assertEquals("1", CountryPrefs.getDefaultCountryId());
        assertTrue(server.log.contains("POST /suna/login.html"));
        // HomeActivity receives the fetched page HTML in its "document" extra, which must contain
        // the element with id userName.
        assertTrue(home.getIntent().getStringExtra("document").contains("id=\"userName\""));
    }

    @Test
    public void rememberMeFillsTheFieldsAtTheNextStart() throws Exception {
        LoginActivity login = startApp();
        ((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
        enterLogin(login, "Alice", "secret1");
        startNext(HomeActivity.class);

        LoginActivity next = startApp();
        assertEquals("Alice", next.usernameField.getText().toString());
        assertEquals("secret1", next.passwordField.getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.remember_me)).isChecked());

        // Signing in again without it forgets what was stored.
        ((CheckBox) next.findViewById(R.id.remember_me)).setChecked(false);
        next.findViewById(R.id.login_button).performClick();
        startNext(HomeActivity.class);
        LoginActivity third = startApp();
        assertEquals("", third.usernameField.getText().toString());
        assertEquals("", third.passwordField.getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.remember_me)).isChecked());
    }
}

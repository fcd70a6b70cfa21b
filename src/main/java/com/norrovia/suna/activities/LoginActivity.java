package com.norrovia.suna.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LoginActivity extends Activity {

	String tag = LoginActivity.class.getSimpleName();
	
	NetworkImageView backgroundImage;
	
	EditText usernameField, passwordField;
	private CheckBox rememberBox;
	Button loginButton;
	private Spinner serverSpinner;
	private ArrayAdapter<String> serverAdapter;
	
	// UI references.
	View progressView;
	ArrayList<String> serverNames = new ArrayList<String>(Arrays.asList(new String[] {"Primera", "Secura", "Suna", "Oriental", "Testura"}));
	boolean usernameValid = true, rememberMe = false;

	// Shared Preferences
	SharedPreferences prefs;
	private boolean rememberStored = false;


	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		setContentView(R.layout.activity_login);
		
		SessionManager.init(getApplicationContext());
		
		fetchLandingPage();	
		
		backgroundImage = (NetworkImageView) findViewById(R.id.background);
		
		usernameField = (EditText) findViewById(R.id.username);
		usernameField.setOnFocusChangeListener(new UsernameFocusListener(this));
		passwordField = (EditText) findViewById(R.id.password);
		
		rememberBox = (CheckBox) findViewById(R.id.remember_me);
		rememberBox.setOnCheckedChangeListener(new RememberMeListener(this));
		
		serverSpinner = (Spinner) findViewById(R.id.server_spinner);
		serverAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown_dark, serverNames);
		serverSpinner.setAdapter(serverAdapter);
		serverSpinner.setOnItemSelectedListener(new ServerSelectedListener(this));
		serverSpinner.setSelection(2); //SUNA
		
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new LoginClickListener(this));

		progressView = findViewById(R.id.login_progress);
		
		// Restore preferences
		prefs = getSharedPreferences("AuthResponseData", MODE_PRIVATE);
        rememberStored = prefs.getBoolean("remember", false);
        rememberBox.setChecked(rememberStored);
		if (rememberStored) {
			// Retrieve data from Shared Preferences
	        String storedUsername = prefs.getString("username", "");
	        String storedPassword = prefs.getString("password", "");
	        usernameField.setText(storedUsername);
	        passwordField.setText(storedPassword);
		}
		
	}

	public void attemptLogin() {

		// Reset errors.
		usernameField.setError(null);
		passwordField.setError(null);

		// Store values at the time of the login attempt.
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		boolean invalidFlag = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			passwordField.setError(getString(R.string.error_field_required));
			focusView = passwordField;
			invalidFlag = true;
		}

		// Check for a valid username.
		if (TextUtils.isEmpty(username)) {
			usernameField.setError(getString(R.string.error_field_required));
			focusView = usernameField;
			invalidFlag = true;
		} else if ( ! usernameValid) {
			usernameField.setError(getString(R.string.error_invalid_username));
			focusView = usernameField;
			invalidFlag = true;
		}

		if (invalidFlag) {
			// There was an error; don't attempt login and focus the appropriate form field.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to authenticate
			showProgress(true);
			signIn(username, password, rememberMe);
		}
	}

	/**
	 * Shows the progress UI and hides the login button.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow for very easy
		// animations. If available, use these APIs to fade-in the progress spinner. Otherwise,
		// just show/hide the progress spinner.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			loginButton.setVisibility(show ? View.GONE : View.VISIBLE);
			loginButton.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new LoginButtonFadeListener(this, show));

			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new ProgressFadeListener(this, show));
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			loginButton.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	final void updateLoginButton() {
		if (usernameValid) {
			loginButton.setClickable(true);
			loginButton.setEnabled(true);
			usernameField.setError(null);
		} else {
			loginButton.setClickable(false);
			loginButton.setEnabled(false);
			usernameField.setError(getString(R.string.error_invalid_username));
		}
	}

	private void signIn(final String login, final String password, final boolean remember) {

		int selectedServer = serverSpinner.getSelectedItemPosition();
		String selectedServerName = serverNames.get(selectedServer);
		ApiConfig.setServer(selectedServerName);
		
		StringRequest request = new LoginRequest(this, Request.Method.POST, ApiConfig.loginUrl,
				new LoginResponseListener(this, remember), new LoginErrorListener(this), login, password, remember);
		
		//Prevent caching of important parameters
		request.setShouldCache(false);
		
		//Adding request to request queue
		AppController.getInstance().addToRequestQueue(request, tag);
	}

	final void checkUsername() {
        String username = null;
        try {
			username = URLEncoder.encode(usernameField.getText().toString().toLowerCase(Locale.getDefault()), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
        if (username != null && !username.isEmpty()) {
        	// Initialize username checking request
        	JsonObjectRequest usernameRequest = new JsonObjectRequest(Request.Method.GET, ApiConfig.usernameCheckUrl + username, null,
        		    new UsernameCheckListener(this), new UsernameCheckErrorListener(this));
        	
        	//Prevent caching of important parameters
        	usernameRequest.setShouldCache(false);
        	
        	// Adding request to request queue
        	AppController.getInstance().addToRequestQueue(usernameRequest, tag);
        }
	}

	final void fetchLandingPage() {
		
		StringRequest request = new LandingPageRequest(this, Request.Method.GET, ApiConfig.baseUrl,
				new LandingPageListener(this), new LandingPageErrorListener(this));
		
		// Prevent caching of important parameters
		request.setShouldCache(false);
				
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(request, tag);
	}

	final void hideKeyboard() {
	    // Check if no view has focus:
	    View view = this.getCurrentFocus();
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
}

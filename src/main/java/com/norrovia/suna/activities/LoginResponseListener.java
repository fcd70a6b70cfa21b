/*
 * Reads the page returned by the sign-in form and acts on the outcome. An error box in the page is
 * shown to the player. Otherwise a #userName link means success: the remember choice is stored or
 * cleared, CountryPrefs gets the player's name, ID and country ID, and HomeActivity starts with
 * the page as an extra.
 */
package com.norrovia.suna.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.Response;
import com.norrovia.suna.R;
import com.norrovia.suna.model.CountryPrefs;
import com.norrovia.suna.util.AppUtils;

import org.acra.ACRA;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

class LoginResponseListener implements Response.Listener<String> {
					
					@Override
					public void onResponse(String response) {
						handleLoginResponse(response);
					}
					private final boolean remember;
					final LoginActivity activity;

	LoginResponseListener(LoginActivity activity, boolean remember) {
		super();
		this.activity = activity;
		this.remember = remember;
	}

	public void handleLoginResponse(String response) {
		// The progress view is hidden first, so the form comes back in every outcome. A page with
		// neither an error box nor a user link does nothing more.
		activity.showProgress(false);
		Document document = Jsoup.parse(response);
		Elements userLink = document.select("#userName");
		String errorText = document.select(".testDivred").text().trim();
		if (!errorText.isEmpty())
			if ("Wrong password. Please pay attention to upper and lower case!".equals(errorText)) {
				activity.passwordField.setError(activity.getString(R.string.error_incorrect_password));
				activity.passwordField.requestFocus();
			} else {
				Toast.makeText(activity.getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
			} else
			if (userLink.size() > 0) {
				if (remember) {
					SharedPreferences.Editor editor = activity.prefs.edit();
					editor.putString("username", activity.usernameField.getText().toString());
					editor.putString("password", activity.passwordField.getText().toString());
					editor.putBoolean("remember", remember);
					editor.commit();
				} else {
					// Without remember, any saved credentials are removed.
					activity.prefs.edit().remove("username").remove("password").remove("remember").commit();
				}
				// The country ID is cut from the link between countryId= and &sorting, so a link
				// ending in countryId=12&sorting=1 gives 12. A failure in this block is reported
				// to ACRA, yet the home screen still opens.
				try {
					CountryPrefs.setUserName(userLink.first().text());
					CountryPrefs.setUserId(AppUtils.extractId(userLink.first().attr("href")));
					//Get countryId
					CountryPrefs.setCountryId(document.select("li.lockMission5:nth-child(1) > a:nth-child(1)").attr("href").split("countryId=")[1].split("&sorting")[0]);
				}
				catch(Exception exception) {
					exception.printStackTrace();
					ACRA.getErrorReporter().handleException(exception);
				}
				Intent intent = new Intent(activity, HomeActivity.class);
				intent.putExtra("document", response);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
	}
}

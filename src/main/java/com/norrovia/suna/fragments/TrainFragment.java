/*
 * Shows a logged-in player's training stats, scraped from the HTML train page, and lets them
 * submit a training session. The GET in loadTrainPage and the POST in performTraining both parse
 * their response with Jsoup, keep it in the document field and pass it to renderDocument.
 * renderDocument either fills the stat views or sends the user to login. Every request is queued
 * under the tag "Train", and onDestroyView cancels that tag so that callbacks stop arriving once
 * the view is gone.
 */
package com.norrovia.suna.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;
import com.norrovia.suna.network.error.ErrorMessages;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TrainFragment extends Fragment {

	private View rootView;
	private LinearLayout trainDataContainer;
	private LinearLayout trainStatusContainer;
	private Button trainButton;
	private TextView totalSessionsValue;
	private TextView strengthValue;
	private TextView militaryRankValue;
	private TextView totalDamageValue;
	private TextView strengthGainedValue;
	/**
	 * Shown by both requests while they are in flight, and hidden again by their success and error
	 * callbacks.
	 */
	ProgressBar loadingSpinner;

	/**
	 * Last parsed train page; onDestroyView does not clear it, so it outlives the view and lets
	 * onCreateView re-render without fetching again.
	 */
	Document document;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_train, container, false);

		getActivity().setTitle("Train");
		
		loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
		trainDataContainer = (LinearLayout) rootView.findViewById(R.id.train_data_container);
		trainStatusContainer = (LinearLayout) rootView.findViewById(R.id.train_status_container);

		trainButton = (Button) rootView.findViewById(R.id.train_button);
		totalSessionsValue = (TextView) rootView.findViewById(R.id.total_training_sessions_value);
		strengthValue = (TextView) rootView.findViewById(R.id.strength_value);
		militaryRankValue = (TextView) rootView.findViewById(R.id.military_rank_value);
		totalDamageValue = (TextView) rootView.findViewById(R.id.total_damage_value);
		strengthGainedValue = (TextView) rootView.findViewById(R.id.strength_gained_value);

		trainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performTraining();
			}
		});

		// fix color of button text for Android versions < 3.0
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			trainButton.setTextColor(getActivity().getResources().getColor(R.color.blue));
		}
		
		// if there is a cached document, render it. otherwise load the Train page.
		if (document != null) {
			// Reuses the page parsed while an earlier view of this fragment existed, so no network
			// call is made.
			renderDocument(document);
		}
		else {
			loadTrainPage();
		}

		return rootView;
	}

	private void loadTrainPage() {
		loadingSpinner.setVisibility(View.VISIBLE);
				
		// The same trainUrl serves both reading the page (GET here) and training (POST in
		// performTraining).
		StringRequest request = new StringRequest(Request.Method.GET, ApiConfig.trainUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleTrainResponse(response);
			}

			public void handleTrainResponse(String response) {
				loadingSpinner.setVisibility(View.GONE);
				// Stored before rendering so that a later onCreateView can reuse this page.
				document = Jsoup.parse(response);
				renderDocument(document);
				FlurryAgent.logEvent("VIEW_TRAIN");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("Train", "Error: " + error.getMessage());
				// The toast text comes from ErrorMessages, which maps the Volley error to a
				// message.
				String message = ErrorMessages.getErrorMessage(error, getActivity());
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				loadingSpinner.setVisibility(View.GONE);
			}
		});
		
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(request, "Train");
	}
	
	/**
	 * Hides the stats until the POST response is rendered; renderDocument shows them again only
	 * when the session is still logged in, and a failed request shows them as they were.
	 */
	final void performTraining() {
		trainDataContainer.setVisibility(View.GONE);
		loadingSpinner.setVisibility(View.VISIBLE);
		
		// Nothing is posted as parameters, so the server receives a bare POST to the train URL.
		StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.trainUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleTrainedResponse(response);
			}

			public void handleTrainedResponse(String response) {
				loadingSpinner.setVisibility(View.GONE);
				document = Jsoup.parse(response);
				renderDocument(document);
				FlurryAgent.logEvent("TRAINED");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("Train", "Error: " + error.getMessage());
				String message = ErrorMessages.getErrorMessage(error, getActivity());
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				loadingSpinner.setVisibility(View.GONE);
				// Restores the stats as they were before the click, because on failure no new
				// document arrives to render.
				trainDataContainer.setVisibility(View.VISIBLE);
			}
		});
		
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(request, "Train");
	}

	protected void renderDocument(Document document) {
		if (SessionHelper.isLoggedIn(document)) {
			// The four stats come from the page's .statsLabel.blueLabel elements, by position:
			// first, index 1, index 2 and last. With exactly three matches, last is the same
			// element as index 2. first() yields null when nothing matches.
			String totalSessions = document.select(".statsLabel.blueLabel").first().text();
			String strength = document.select(".statsLabel.blueLabel").eq(1).text();
			String militaryRank = document.select(".statsLabel.blueLabel").eq(2).text();
			String totalDamage = AppUtils.formatNumber(document.select(".statsLabel.blueLabel").last().text());
			
			// A non-empty red box in the second child position is shown to the user as a short
			// toast.
			String trainingError = document.select("div.testDivred:nth-child(2)").text();
			if (trainingError.length() > 0) {
				Toast.makeText(getActivity().getApplicationContext(), trainingError, Toast.LENGTH_SHORT).show();
			}
			
			// The day counts as trained when the page no longer offers an input whose value is
			// "Train"; the button is then hidden.
			boolean trainedThisDay = document.select("input[value=\"Train\"]").size() > 0 ? false : true;

			totalSessionsValue.setText(totalSessions);
			strengthValue.setText(strength);
			militaryRankValue.setText(militaryRank);
			totalDamageValue.setText(totalDamage);

			if (trainedThisDay) {
				trainButton.setVisibility(View.GONE);
				// The gained-strength value is tried under the blue box at child positions 2, 4
				// and 6, in that order. The first non-empty text wins, and if all three are empty
				// an empty string is shown.
				String strengthGained = document.select("div.testDivblue:nth-child(2) > div:nth-child(1) > div:nth-child(2) > div:nth-child(4) > b:nth-child(1)").text().trim();
				if (strengthGained.length() <= 0) {
					strengthGained = document.select("div.testDivblue:nth-child(4) > div:nth-child(1) > div:nth-child(2) > div:nth-child(4) > b:nth-child(1)").text().trim();
				}
				if (strengthGained.length() <= 0) {
					strengthGained = document.select("div.testDivblue:nth-child(6) > div:nth-child(1) > div:nth-child(2) > div:nth-child(4) > b:nth-child(1)").text().trim();
				}
				strengthGainedValue.setText(strengthGained);
				// Nothing in this class hides the status container again once it has been shown.
				trainStatusContainer.setVisibility(View.VISIBLE);
			}

			trainDataContainer.setVisibility(View.VISIBLE);
		}
		else {
			SessionHelper.redirectToLogin(getActivity());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The tag passed here must match the one used in addToRequestQueue for the cancellation to
	 * reach this fragment's requests.
	 */
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Cancel this fragment's pending requests
 		AppController.getInstance().cancelPendingRequests("Train");
    }

}

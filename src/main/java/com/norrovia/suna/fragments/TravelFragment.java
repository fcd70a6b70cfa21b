/*
 * Lets the player choose a destination country, region and ticket quality, then travel there,
 * using data scraped from the HTML travel page. loadTravelPage and travel both hand their
 * Jsoup-parsed response to renderDocument. renderDocument either fills index-aligned id and name
 * lists behind three spinners, or shows the result message when the page has no travel form.
 * Choosing a country posts its id and replaces the region lists from a JSON reply. The spinner
 * listeners record the selected ids and quality in fields that travel() posts. Requests are
 * uncached and tagged "TravelFragment", and that tag is cancelled in onDestroyView.
 */
package com.norrovia.suna.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.network.error.ErrorMessages;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TravelFragment extends Fragment {

	private View rootView;
	LinearLayout travelDataContainer, travelSuccessContainer;
	ProgressBar loadingSpinner;
	private Spinner countrySpinner, ticketQualitySpinner;
	Spinner regionSpinner;
	private Button travelButton, travelAgainButton;
	private TextView travelSuccessText, currentLocation;

	/**
	 * countryIds and countryNames are parallel by index, as are regionIds and regionNames.
	 * Position n in a spinner therefore maps to the id at index n.
	 */
	ArrayList<String> countryIds, regionIds;
	private ArrayList<String> countryNames;
	ArrayList<String> regionNames;
	private ArrayList<String> qualityNames;

	/**
	 * Each adapter wraps its name list directly, so the lists are changed in place (clear and add)
	 * and then notifyDataSetChanged refreshes the spinner.
	 */
	private ArrayAdapter<String> countryAdapter;
	ArrayAdapter<String> regionAdapter;
	private ArrayAdapter<String> qualityAdapter;

	/**
	 * Read by the getParams overrides when a request is sent, not when it is created.
	 */
	String selectedCountryId, selectedRegionId;
	int ticketQuality, selectedCountryIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle("Travel");
		rootView = inflater.inflate(R.layout.fragment_travel, container, false);

		// The application context backs the adapters; the activity itself is used for the title
		// and for the toasts.
		Context ctx = getActivity().getApplicationContext();

		countryNames = new ArrayList<String>();
		countryIds = new ArrayList<String>();
		regionNames = new ArrayList<String>();
		regionIds = new ArrayList<String>();
		qualityNames = new ArrayList<String>();

		loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
		travelDataContainer = (LinearLayout) rootView.findViewById(R.id.travel_data_container);
		travelSuccessContainer = (LinearLayout) rootView.findViewById(R.id.travel_success_container);
		countrySpinner = (Spinner) rootView.findViewById(R.id.select_country_spinner);
		regionSpinner = (Spinner) rootView.findViewById(R.id.select_region_spinner);
		ticketQualitySpinner = (Spinner) rootView.findViewById(R.id.select_ticket_quality_spinner);
		travelButton = (Button) rootView.findViewById(R.id.travel_btn);
		travelAgainButton = (Button) rootView.findViewById(R.id.travel_again_btn);
		travelSuccessText = (TextView) rootView.findViewById(R.id.travel_success_text);
		currentLocation = (TextView) rootView.findViewById(R.id.current_location);

		countryAdapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_dropdown_dark, countryNames);
		regionAdapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_dropdown_dark, regionNames);
		qualityAdapter = new ArrayAdapter<String>(ctx, R.layout.simple_spinner_dropdown_dark, qualityNames);

		countrySpinner.setAdapter(countryAdapter);
		regionSpinner.setAdapter(regionAdapter);
		ticketQualitySpinner.setAdapter(qualityAdapter);

		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedCountryIndex = position;
				// The position indexes countryIds because it was filled in the same order as
				// countryNames.
				selectedCountryId = countryIds.get(selectedCountryIndex);
				
				// Regions are fetched again on every country selection. Spinners may also report
				// selections made from code, such as renderDocument's setSelection.
				StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.travelRegionsUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleRegionsResponse(response);
					}

					public void handleRegionsResponse(String response) {
						regionIds.clear();
						regionNames.clear();

						// The reply must be a JSON array of [id, name] arrays. For example,
						// [["12","North"]] yields regionIds ["12"] and regionNames ["North"]. A
						// non-array reply makes getAsJsonArray throw.
						JsonArray regionsJson = new JsonParser().parse(response).getAsJsonArray();

						for (int i = 0; i < regionsJson.size(); i++) {
							JsonArray region = regionsJson.get(i).getAsJsonArray();
							String regionId = region.get(0).getAsString();
							String regionName = region.get(1).getAsString();

							regionIds.add(regionId);
							regionNames.add(regionName);
						}

						regionAdapter.notifyDataSetChanged();
						// Moves the region spinner back to the first entry of the new list.
						regionSpinner.setSelection(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("TravelFragment", "Error: " + error.getMessage());
						String message = ErrorMessages.getErrorMessage(error, getActivity());
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}) {
					// Sends the country id current at send time as the "countryId" form field.
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("countryId", selectedCountryId);
						return params;
					}
				};
				
				request.setShouldCache(false);
				AppController.getInstance().addToRequestQueue(request, "TravelFragment");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedRegionId = regionIds.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ticketQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For example, the third option in the list posts ticketQuality "3".
				ticketQuality = position + 1; // ticket qualities are 1-based
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		travelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				travel();
			}
		});

		travelAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes back to the travel page by reloading it from the server.
				loadTravelPage();
			}
		});

		// fix color of button text for Android versions < 3.0
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			travelButton.setTextColor(getActivity().getResources().getColor(R.color.blue));
			travelAgainButton.setTextColor(getActivity().getResources().getColor(R.color.blue));
		}

		loadTravelPage();

		return rootView;
	}

	final void loadTravelPage() {
		// Both result panels are hidden while loading, so that only one of them is visible after
		// renderDocument.
		travelDataContainer.setVisibility(View.GONE);
		travelSuccessContainer.setVisibility(View.GONE);
		loadingSpinner.setVisibility(View.VISIBLE);
		
		StringRequest request = new StringRequest(Request.Method.GET, ApiConfig.travelUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleTravelResponse(response);
			}

			public void handleTravelResponse(String response) {
				Document document = Jsoup.parse(response);
				renderDocument(document);
				loadingSpinner.setVisibility(View.GONE);
				FlurryAgent.logEvent("VIEW_TRAVEL");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("TravelFragment", "Error: " + error.getMessage());
				String message = ErrorMessages.getErrorMessage(error, getActivity());
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				loadingSpinner.setVisibility(View.GONE);
				travelSuccessContainer.setVisibility(View.VISIBLE);
			}
		});
		
		request.setShouldCache(false);
		
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(request, "TravelFragment");
	}

	/**
	 * Posts the chosen country, region and quality to the travel URL. The response is rendered
	 * like the page itself, so it shows either the form again or the success message.
	 */
	final void travel() {
		travelDataContainer.setVisibility(View.GONE);
		travelSuccessContainer.setVisibility(View.GONE);
		loadingSpinner.setVisibility(View.VISIBLE);
		
		StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.travelUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleTravelledResponse(response);
			}

			public void handleTravelledResponse(String response) {
				Document document = Jsoup.parse(response);
				renderDocument(document);
				loadingSpinner.setVisibility(View.GONE);
				FlurryAgent.logEvent("TRAVELLED");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("TravelFragment", "Error: " + error.getMessage());
				String message = ErrorMessages.getErrorMessage(error, getActivity());
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				loadingSpinner.setVisibility(View.GONE);
				// Restores the form the user was filling, since no new document arrives on
				// failure.
				travelDataContainer.setVisibility(View.VISIBLE);
			}
		}) {
			// All three values come from the listener-maintained fields at send time;
			// ticketQuality is sent as its 1-based number in text.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("countryId", selectedCountryId);
				params.put("regionId", selectedRegionId);
				params.put("ticketQuality", String.valueOf(ticketQuality));
				return params;
			}
		};
		
		request.setShouldCache(false);
		
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(request, "TravelFragment");
	}

	final void renderDocument(Document document) {
		if (SessionHelper.isLoggedIn(document)) {
			// All lists are emptied first so that repeated renders replace entries instead of
			// appending duplicates.
			countryIds.clear();
			countryNames.clear();
			regionIds.clear();
			regionNames.clear();
			qualityNames.clear();

			// An input with the value "travel" means the page offers the travel form; otherwise
			// the page is treated as a travel result.
			Elements travelForm = document.select("input[value=\"travel\"]");

			if (travelForm.first() != null) { // ready to travel
				// An error box can appear inside the form page itself, for example after a
				// rejected travel request.
				Element errorElement = document.select(".TravelBack .testDivred").first();

				if (errorElement != null) {
					String errorMessage = errorElement.text().trim();
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				}

				// set current location
				String currentLoc = document.select("#stats > b:nth-child(20) > a:nth-child(1)").text().trim();
				currentLocation.setText("Current location: " + currentLoc);
				
				// get countries list
				Elements countriesList = document.select("#citizenshipSelect option");
				// countryIndex tracks each option's position. selectedCountryIndex takes the
				// position of the option marked "selected"; if several are marked, the last one
				// wins, and if none is, the previous value stays.
				int countryIndex = 0;
				for (Element country : countriesList) {
					if (country.hasAttr("selected")) {
						selectedCountryIndex = countryIndex;
					}
					String countryId = country.attr("value").trim();
					String countryName = country.text().trim();
					countryIds.add(countryId);
					countryNames.add(countryName);
					countryIndex++;
				}
				countrySpinner.setSelection(selectedCountryIndex);
				countryAdapter.notifyDataSetChanged();
				
				// get regions list. (later we'll update it via ajax when a country is selected). 
				Elements regionsList = document.select("#regionId option");
				for (Element region : regionsList) {
					String regionId = region.attr("value").trim();
					String regionName = region.text().trim();
					regionIds.add(regionId);
					regionNames.add(regionName);
				}
				regionAdapter.notifyDataSetChanged();
				
				// get ticket qualities list
				Elements qualitiesList = document.select("#ticketQuality option");
				for (Element quality : qualitiesList) {
					// Inserts a 0 after an opening parenthesis that is directly followed by a
					// comma, so "(,50)" becomes "(0,50)".
					String qualityName = quality.text().trim().replace("(,", "(0,");
					qualityNames.add(qualityName);
				}
				qualityAdapter.notifyDataSetChanged();

				travelDataContainer.setVisibility(View.VISIBLE);
			}
			else {
				// Without a travel form, the heading inside .TravelBack is shown as the outcome
				// message.
				String message = document.select(".TravelBack h2").text().trim();

				travelSuccessText.setText(message);

				travelSuccessContainer.setVisibility(View.VISIBLE);
			} 
		}
		else {
			SessionHelper.redirectToLogin(getActivity());
		}
	}
	
	/**
	 * The tag matches the one every request in this class is queued under.
	 */
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Cancel this fragment's pending requests
 		AppController.getInstance().cancelPendingRequests("TravelFragment");
    }
}

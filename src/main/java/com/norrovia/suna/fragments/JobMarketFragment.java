/*
 * Shows job offers scraped from an HTML page in a RecyclerView, with country and minimum-skill
 * spinners that build a filtered query URL. onCreateView wires up the list, the scroll listener,
 * the spinners and the filter toggle, then calls loadJobs when the list is empty. loadJobs queues
 * a Volley GET under the "JobMarket" tag; on success the response is parsed with Jsoup and passed
 * to parseJobs. parseJobs replaces or extends the shared jobs list, stores the next-page link and
 * refreshes the adapter. The loading flag and nextPageUrl decide whether scrolling or the tablet
 * auto-load may request another page, and onDestroyView cancels pending requests and clears the
 * flag.
 */
package com.norrovia.suna.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.adapters.JobOfferAdapter;
import com.norrovia.suna.model.CountryPrefs;
import com.norrovia.suna.models.Job;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;
import com.norrovia.suna.network.error.ErrorMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.jsoup.Jsoup;

public class JobMarketFragment extends Fragment {

    View rootView;
    /**
     * selectedCountry starts as null and later holds an id from ApiConfig.getCountryIds();
     * minimalSkill starts empty and holds the chosen skill text. Both feed buildUrl and the
     * analytics event.
     */
    String selectedCountry, minimalSkill = "";
    /**
     * Relative href of the last parsed page's ".next a" link, or null when that page had none;
     * only a non-null value lets scrolling fetch more.
     */
    String nextPageUrl;
    /**
     * True from the moment a request is queued until its response or error arrives; while set, the
     * scroll listener queues nothing.
     */
    boolean loading = false;
    int visibleItemCount;
    int totalItemCount;
    private JobOfferAdapter adapter;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    int firstVisibleItem;
    /**
     * Instance field, so it survives view recreation for the same fragment instance; onCreateView
     * skips the initial request when it still holds jobs.
     */
    private ArrayList<Job> jobs = new ArrayList<Job>();
    private ArrayList<String> countryNames = new ArrayList<String>();
    ArrayList<String> countryIds = new ArrayList<String>();
    /**
     * Thirty fixed choices; the selected text is sent unchanged as the minimalSkill query value.
     */
    ArrayList<String> skillLevels = new ArrayList<String>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"));
    private ArrayAdapter<String> countryAdapter, skillAdapter;
    private Spinner countrySpinner, skillSpinner;
    /**
     * Pages parsed since the list was last cleared; it limits the tablet auto-load.
     */
    private int pageCount = 0;
    ProgressBar progressBar;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity().setTitle("Job Market");
    	rootView = inflater.inflate(R.layout.fragment_job_market, container, false);
    	context = getActivity();
    	
        // init the jobs list
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new JobOfferAdapter(jobs);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);


        //list view scroll listener
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Together these three values detect when the last item is on screen.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if(!loading) {
                    // Example: 8 children visible, the first at position 12, 20 items in total
                    // gives 8 + 12 >= 20, so the next page is requested.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        if(nextPageUrl != null) {
                            loadJobs(null);
                        }
                    }
                }
            }
        });

    	countrySpinner = (Spinner) rootView.findViewById(R.id.country_spinner);
    	// The listener reads countryIds.get(pos) with a position from the spinner built on
    	// countryNames, so the code relies on both lists sharing one order.
    	countryIds = ApiConfig.getCountryIds();
    	countryNames = ApiConfig.getCountryNames();
    	countryAdapter = new ArrayAdapter<String> (context, R.layout.simple_spinner_dropdown_dark , countryNames);
    	countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        // Selecting only stores the id; no request is made until the View button is
		        // pressed.
		        selectedCountry = countryIds.get(pos);
			}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    	skillSpinner = (Spinner) rootView.findViewById(R.id.skill_spinner);
    	skillAdapter = new ArrayAdapter<String> (context, R.layout.simple_spinner_dropdown_dark , skillLevels);
    	skillSpinner.setAdapter(skillAdapter);
        skillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				minimalSkill = skillLevels.get(pos);
			}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button viewButton = (Button) rootView.findViewById(R.id.view_button);
        viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null url makes loadJobs replace the current results instead of appending.
				loadJobs(buildUrl());				// Execute the job market request with url from spinners
			}
		});
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
        	// Change text color for older android versions
            viewButton.setTextColor(getActivity().getResources().getColor(R.color.blue));
        }
        
        
        // Change view's visibility (between hide/show)
        final ToggleButton filterSwitch = (ToggleButton)rootView.findViewById(R.id.filterSwitch);
        filterSwitch.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The toggle shows or hides both filter rows and the View button together.
        		if (filterSwitch.isChecked()) {
        			rootView.findViewById(R.id.linearlayout1).setVisibility(View.VISIBLE);
        			rootView.findViewById(R.id.linearlayout2).setVisibility(View.VISIBLE);
        			rootView.findViewById(R.id.view_button).setVisibility(View.VISIBLE);
        	    } else {
        			rootView.findViewById(R.id.linearlayout1).setVisibility(View.GONE);
        			rootView.findViewById(R.id.linearlayout2).setVisibility(View.GONE);
        			rootView.findViewById(R.id.view_button).setVisibility(View.GONE);
        	    }
				
			}
        });
       
        
        //Execute the Job Market request if necessary
        if (jobs.isEmpty()) {
        	// selectedCountry is assigned directly so the first request's analytics already carry
        	// a country; setSelection may later fire onItemSelected, which stores the id at the
        	// selected position. The first load uses the plain default url, not buildUrl.
        	String defaultCountryId = CountryPrefs.getDefaultCountryId();
        	int pos = ApiConfig.getCountryIds().indexOf(defaultCountryId);
        	this.selectedCountry = defaultCountryId;
        	countrySpinner.setSelection(pos);
            loadJobs(null);
        }
        
        return rootView;
    }
    
    /**
     * Create a request to fetch the Job Market data
     * @param url
     *            The url to load, or null for the next page (or the default url)
     */
     final void loadJobs(String url) {
    	 
     	// An explicit url means a new search, so the old results are cleared unless the url==null
     	// branch below resets this.
     	boolean clear = true;
     	// Cancelling earlier requests under the same tag leaves only this request's response to
     	// reach parseJobs.
     	AppController.getInstance().cancelPendingRequests("JobMarket");
     	loading = true;
        // The full-screen progress bar appears only on an empty list; when results are already
        // shown, only the activity's indeterminate indicator runs. The cast requires the host
        // activity to be a HomeActivity.
        if(jobs.size()<=0) {
            progressBar.setVisibility(View.VISIBLE);
        }
     	((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

         // Use the default url if no other is given; such requests keep the previous results
     	 if(url == null) {
     		 // With no url given, the default page is loaded, or the next page when one is known;
     		 // either way the results are appended.
     		 url = ApiConfig.JOB_MARKET_URL;
     		 if(nextPageUrl != null) {
     			 // nextPageUrl is relative to the site, so it is joined to baseUrl.
     			 url = ApiConfig.baseUrl + nextPageUrl;
     		 }
     		 clear = false;
     	 }
        // An effectively final copy is needed so that the anonymous listener can capture the flag.
        final boolean finalClear = clear;
     	 
         // Create the Volley request
         StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                 new Response.Listener<String>() {
 
                     @Override
                     public void onResponse(String response) {

                        org.jsoup.nodes.Document document = Jsoup.parse(response);
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                        // parseJobs receives the clear decision made when the request was built,
                        // not a value read at response time.
                        parseJobs(document, finalClear);
                        // Flurry analytics
                        Map<String, String> params = new HashMap<String, String>();
           	 	        // The spinner values are read when the response arrives.
           	 	        params.put("country", selectedCountry);
           	 	        params.put("minimalSkill", minimalSkill);
           	 	        FlurryAgent.logEvent("VIEW_JOBMARKET", params);
                     }
                 }, new Response.ErrorListener() {
 
                     @Override
                     public void onErrorResponse(VolleyError error) {
                        // On error the list stays as it was, and resetting loading and the
                        // indicators lets a later scroll or button press retry.
                        VolleyLog.d("JobMarket", "Error: " + error.getMessage());
						String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
 
                     }
                 });
 
         // Add request to queue
         AppController.getInstance().addToRequestQueue(stringRequest, "JobMarket");
     }



    /**
     * Parse the data of the WebPage and puts them to ArrayList
     * @param document
     * @param clear		- true  -> clear the previous results
     */
    protected void parseJobs(org.jsoup.nodes.Document document, boolean clear) {
    	
    	// If the page shows no active session, the user is redirected to login and the list stays
    	// untouched.
    	if (SessionHelper.isLoggedIn(document))  {
    		
    		if(clear) {
    			// pageCount is reset together with the list so that a new search gets its own
    			// auto-load budget.
    			jobs.clear();
    			pageCount = 0;
    		}
    		try {
    			// The first row of the table body is skipped and never becomes a Job.
    			org.jsoup.select.Elements rows = document.select(".dataTable tbody tr");
                for (org.jsoup.nodes.Element row : rows) {
                    if (row == rows.first()) continue;
                    // Fields are picked by column position; a missing cell makes Jsoup return
                    // empty text or an empty attribute, so the Job is still built.
                    String title = row.select("td:nth-child(1) > a:nth-child(1)").text();                                           // Job title
                    String imageUrl = row.select("td:nth-child(1) > img:nth-child(4)").attr("src");                                 // Link to the company image
                    String company = row.select("td:nth-child(2) > a:nth-child(1)").text();                                         // Company name
                    // Skill type and level are not text in the page; AppUtils derives them from
                    // the src of the two icon images.
                    String skillType = AppUtils.parseSkillName(row.select("td:nth-child(3) > div:nth-child(1) > div:nth-child(1) > img:nth-child(1)").attr("src"));        	// Minimal skill type
                    int skillLevel = AppUtils.parseSkillLevel(row.select("td:nth-child(3) > div:nth-child(1) > div:nth-child(1) > img:nth-child(2)").attr("src"));      	// Minimal skill level
                    String salary = row.select("td:nth-child(4)").text();                                                           // Job offer salary
                    String employeesCount = row.select("td:nth-child(5)").text();                                                   // Number of employees in the company
                    String companyId = row.select("td:nth-child(6) > form:nth-child(1) > input:nth-child(1)").attr("value");        // Company id

                    Job job = new Job(title, imageUrl, company, skillType, skillLevel, salary, employeesCount, companyId);
                    jobs.add(job);
                }
                // pageCount restarts when clear empties the list. The tablet auto-load therefore
                // runs until four pages of the current search have been parsed.
                pageCount++;
                // Scrolling pagination
                if (document.select(".next a").size()>0) {
                    // Overwritten on every parsed page, so it always points past the most recently
                    // loaded page.
                    nextPageUrl = document.select(".next a").attr("href");
                } else {
                    nextPageUrl = null;
                }
                // The adapter holds the same jobs list, so a full refresh shows the cleared or
                // appended rows.
                adapter.notifyDataSetChanged();
                

                // Tell the phone to load more pages if necessary for tablets
                if(getActivity().getResources().getBoolean(R.bool.is_tablet) && (nextPageUrl != null) && (pageCount<=3)) {
                    loadJobs(null);		//load automatically the next page
                }


            } catch (Exception e) {
            	// Jobs added before the exception stay in the list, and nextPageUrl, pageCount and
            	// the adapter refresh may keep their old state.
            	e.printStackTrace();
            	ACRA.getErrorReporter().handleException(e);
            }
    		
    	} else {
            SessionHelper.redirectToLogin(getActivity());
        }
    }
    
    
    /**
     * Builds request-url from spinners.
     */
    final String buildUrl() {
    	// Example: country id 12 and skill 5 give JOB_MARKET_URL followed by
    	// "?countryId=12&minimalSkill=5".
    	String url = ApiConfig.JOB_MARKET_URL;
		url += "?countryId="+selectedCountry+"&minimalSkill="+minimalSkill;
		return url;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    	// Cancelling the tag stops pending responses from reaching the destroyed views, and
    	// clearing loading lets a recreated view start new requests.
    	AppController.getInstance().cancelPendingRequests("JobMarket");
    	loading = false;
    	((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }
}

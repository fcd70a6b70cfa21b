/*
 * Shows inbox messages scraped from HTML pages, in a single-column list on phones in portrait and
 * a two-column staggered grid on tablets or in landscape. onCreateView picks the layout manager,
 * binds the adapter and requests the first page when no messages are held, and a scroll listener
 * requests more when the end is reached. loadMessages queues a Volley GET under the "Messages"
 * tag; its response is parsed with Jsoup and passed to parseMessages, which always appends to the
 * shared list, stores the next-page link and switches between the list and a "No messages" text.
 * The loading flag and nextPageUrl gate further requests, and onDestroyView cancels whatever is
 * still pending.
 */
package com.norrovia.suna.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.adapters.MessageAdapter;
import com.norrovia.suna.models.Message;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;
import com.norrovia.suna.network.error.ErrorMessages;

import java.util.ArrayList;

import org.jsoup.Jsoup;

public class MessagesFragment extends Fragment {

    private TextView infoText;
    ProgressBar progressBar;
    private View rootView;
    /**
     * Never reset, so the tablet auto-load is limited across the whole lifetime of this fragment
     * instance, not per search.
     */
    private int pageCount;		//number of pages loaded so far

    private MessageAdapter adapter;
    private ArrayList<Message> messages = new ArrayList<Message>();
    private RecyclerView messagesList;
    /**
     * Relative href of the last page's ".next a" link, or null when there is no further page.
     */
    String nextPageUrl;
    /**
     * Set while a request is in flight, so the scroll listener queues nothing more until it
     * returns.
     */
    boolean loading = false;
    int firstVisiblePosition;
    int visibleItemCount;
    int totalItemCount;
    LinearLayoutManager linearLayoutManager;
    StaggeredGridLayoutManager gridLayoutManager;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) {
        // init the layout
        rootView = inflater.inflate(R.layout.fragment_messages_list, container, false);
        getActivity().setTitle("Messages");


        //init the messages list
        messagesList = (RecyclerView) rootView.findViewById(R.id.messages_listview);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Both managers are created up front; the scroll listener finds out which one is active by
        // comparing against them.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        if(AppUtils.isTablet(getActivity())){		//use grid layout for tablets
            messagesList.setLayoutManager(gridLayoutManager);
        } else {									//use linear layout for mobiles
            if(getActivity().getResources().getBoolean(R.bool.is_landscape)) {	//use grid layout on mobile landscape orientation
                messagesList.setLayoutManager(gridLayoutManager);
            } else {
                messagesList.setLayoutManager(linearLayoutManager);
            }
        }
        adapter = new MessageAdapter(messages);
        messagesList.setAdapter(adapter);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        infoText = (TextView) rootView.findViewById(R.id.info_text);


        //Execute the Messages request if necessary
        if (messages.isEmpty()) {
            loadMessages(ApiConfig.MESSAGES_URL);
        }


        //list view scroll listener
        messagesList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                visibleItemCount = view.getLayoutManager().getChildCount();
                totalItemCount = view.getLayoutManager().getItemCount();

                if (view.getLayoutManager().equals(linearLayoutManager)) {
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                } else if (view.getLayoutManager().equals(gridLayoutManager)) {
                    // The loop keeps only the last array element, the first visible position of
                    // the last span. Example: spans report [6, 7], so 7 is used.
                    int firstVisiblePositions[] = gridLayoutManager.findFirstVisibleItemPositions(null);
                    for (int i=0; i<firstVisiblePositions.length; i++) {
                        if (i == firstVisiblePositions.length-1 ){
                            firstVisiblePosition = firstVisiblePositions[i];
                        }
                    }
                }

                if(!loading) {
                    // If the active manager matched neither branch, firstVisiblePosition keeps its
                    // previous value for this check.
                    if (visibleItemCount + firstVisiblePosition >= totalItemCount) {
                        if(nextPageUrl != null) {
                            loadMessages(null);
                        }
                    }
                }
            }

        });
        
        return rootView;
    }
    
    /**
     * Requests a page of messages.
     * @param url
     *            The url to load, or null for the next page (or the default url)
     */
     protected void loadMessages(String url) {
    	 
     	// Cancelling earlier requests means only the latest page reaches parseMessages; unlike the
     	// job market, there is no clear flag and every page is appended.
     	AppController.getInstance().cancelPendingRequests("Messages");
     	loading = true;
        if(messages.size()<=0) {
            progressBar.setVisibility(View.VISIBLE);
        }
     	((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);	// Enable loading indicator
     	
     	// Use default url if is not set
     	if(url == null) {
     		// With no next link, a null url reloads the first page, and its rows are appended to
     		// the messages already held.
     		url = ApiConfig.MESSAGES_URL;
     		// nextPageUrl is relative to the site, so it is joined to baseUrl.
     		if(nextPageUrl != null) url = ApiConfig.baseUrl + nextPageUrl;
     	}
     	
         // Create the request
         StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                 new Response.Listener<String>() {
 
                     @Override
                     public void onResponse(String response) {
                         org.jsoup.nodes.Document document = Jsoup.parse(response);
                         loading = false;
                         progressBar.setVisibility(View.GONE);
                    	 ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                         // Flags and indicators are reset before parsing, so a later scroll can
                         // request more even if parsing does not finish.
                         parseMessages(document);
                    	 FlurryAgent.logEvent("VIEW_MESSAGES");
                     }
                 }, new Response.ErrorListener() {
 
                     @Override
                     public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Messages", "Error: " + error.getMessage());
						String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
						// On error the list is unchanged; the reset flags allow a retry by
						// scrolling.
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
 
                     }
                 });
 
         // Add request to queue
         AppController.getInstance().addToRequestQueue(stringRequest, "Messages");
    }

         /**
          * The actual method that <b>parses</b> the response of the request.
          * @param document
          *            The Jsoup document containing the data
          */
         protected void parseMessages(org.jsoup.nodes.Document document) {

             // Without an active session the user is redirected to login and the list is not
             // touched.
             if (SessionHelper.isLoggedIn(document)) {	//if there is an active session
                 org.jsoup.select.Elements rows = document.select("#inboxTable tbody tr");
                 for (org.jsoup.nodes.Element row : rows) {

                     // With a single row, that row is both first and last and is skipped, so
                     // nothing is added.
                     if (row == rows.first() || row == rows.last())		//Skip the first and last rows
                         continue;

                     String id = row.select("td:nth-child(1) > div:nth-child(1) > a:nth-child(1)").attr("href");
                     String senderName = row.select("td:nth-child(1) > div:nth-child(1) > a:nth-child(2)").text().trim();
                     String profilePicUrl = row.select("td:nth-child(1) > div:nth-child(1) > img:nth-child(5)").attr("src");
                     String messageSubject = row.select("td:nth-child(2) > b:nth-child(1) > div:nth-child(1)").text().trim();
                     // toString keeps the cell's HTML markup rather than plain text, so the
                     // adapter gets the markup itself.
                     String messageShortText = row.select("td:nth-child(2) > div:nth-child(4)").toString();                          // Short text from the message body . can be html
                     String linkToMessage = row.select("td:nth-child(2) > a:nth-child(6)").attr("href");                                 // link for the whole message
                     String linkToSender = row.select("td:nth-child(2) > a:nth-child(7)").attr("href");                                  // link to the user's page that sent the message
                     String time = row.select("td:nth-child(3)").text().trim();

                     Message message = new Message(senderName, profilePicUrl, messageSubject, messageShortText, time, id, linkToMessage, linkToSender);
                     messages.add(message);
                 }
                 // Incremented once per parsed page, before the auto-load check below.
                 pageCount++;
                 // Scrolling pagination
                 if (document.select(".next a").size()>0) {
                     nextPageUrl = document.select(".next a").attr("href");
                 } else {
                     nextPageUrl = null;
                 }
                 // The adapter shares the messages list, so a full refresh shows the appended
                 // rows.
                 adapter.notifyDataSetChanged();

                 try {
                     // rows.get(1) is the second row; with fewer than two rows it throws, the
                     // empty catch swallows it, and both views keep their current visibility.
                     if (rows.get(1).text().contains("No messages")) {
                         infoText.setText("No messages");
                         infoText.setVisibility(View.VISIBLE);
                         messagesList.setVisibility(View.GONE);
                     } else {
                         infoText.setText("");
                         infoText.setVisibility(View.GONE);
                         messagesList.setVisibility(View.VISIBLE);
                     }
                 } catch (Exception e) {}


                 // Tell the phone to load more pages if necessary for tablets
                 if(getActivity().getResources().getBoolean(R.bool.is_tablet) && (nextPageUrl != null) && (pageCount<=3)) {
                     loadMessages(null);		// Load automatically the next page
                 }


             } else {									//if the session doesn't exist
                 SessionHelper.redirectToLogin(getActivity());
             }
         }


         /**
          * Cancelling the tag keeps late responses away from the destroyed views; clearing loading
          * lets a recreated view load again.
          */
         @Override
         public void onDestroyView() {
             super.onDestroyView();

         	// Cancel requests
         	AppController.getInstance().cancelPendingRequests("Messages");
         	loading = false;
         	((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
         }

}

/*
 * Shows a paged, filterable list of battles read from an HTML battles page. onCreateView wires the
 * country and sorting spinners, the subsidy checkbox and the View button; loadBattles sends a
 * tagged Volley GET, and parseBattles turns the returned table rows into Battle objects in the
 * shared battles list that BattleListAdapter displays. The fields countryId, sorting, nextPageUrl,
 * pageCount, lastScrollEnd and loading carry state between these calls. Scrolling to the end or,
 * on tablets, finishing an early page fetches the next page, while an explicit URL from buildUrl
 * starts a fresh list.
 */
package com.norrovia.suna.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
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
import com.norrovia.suna.adapters.BattleListAdapter;
import com.norrovia.suna.model.Battle;
import com.norrovia.suna.model.CountryPrefs;
import com.norrovia.suna.network.error.ErrorMessages;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BattlesFragment extends Fragment {
    private ListView battlesListView;
    private BattleListAdapter battlesAdapter;
    /**
     * Backing list handed to BattleListAdapter; as a fragment field it outlives a rebuilt view,
     * which is why onCreateView only starts a load while it is empty.
     */
    private ArrayList<Battle> battles = new ArrayList<Battle>();
    private TextView infoText;
    private Spinner countrySpinner;
    private ArrayAdapter<String> countryAdapter;
    private ArrayList<String> countryNames = new ArrayList<String>();
    /**
     * Parallel to countryNames by position: the country spinner's position indexes straight into
     * this list, so both must keep the same order and length.
     */
    ArrayList<String> countryIds = new ArrayList<String>();
    private Spinner sortingSpinner;
    private CheckBox subsidizedOnlyCheckBox;
    private ArrayAdapter<String> sortingAdapter;
    private final ArrayList<String> sortingOptions = new ArrayList<String>(Arrays.asList("Sorting by start time",
            "Sorting by subsidy size", "Sorting by total damage"));
    /**
     * Relative link of the next result page, read from the '.next a' anchor; null when there is no
     * further page, which stops scroll loading.
     */
    String nextPageUrl;
    String countryId;
    private String sorting;
    private Context context;
    /**
     * True while a request is in flight; the scroll listener checks it so reaching the list end
     * does not queue more requests meanwhile.
     */
    boolean loading = false;
    ProgressBar progressBar;
    /**
     * Pages parsed since the list was last cleared; it limits the tablet auto-load in
     * parseBattles.
     */
    private int pageCount = 0;
    View rootView;
    /**
     * Item count at the bottom edge when the end was last reached, so repeated onScroll calls at
     * the same position do not trigger another load.
     */
    int lastScrollEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_battles_listview, container, false);
        getActivity().setTitle("Battles");
        context = getActivity();

        battlesListView = (ListView) rootView.findViewById(R.id.battles_listview);
        battlesAdapter = new BattleListAdapter(getActivity(), battles);
        battlesListView.setAdapter(battlesAdapter);
        infoText = (TextView) rootView.findViewById(R.id.info_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        countrySpinner = (Spinner) rootView.findViewById(R.id.country_spinner);
        sortingSpinner = (Spinner) rootView.findViewById(R.id.sorting_spinner);
        subsidizedOnlyCheckBox = (CheckBox) rootView.findViewById(R.id.subsidized_only_checkbox);

        countryIds = ApiConfig.getCountryIds("-1");
        countryNames = ApiConfig.getCountryNames("All countries");
        countryAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_dropdown_dark,
                countryNames);
        sortingAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_dropdown_dark,
                sortingOptions);

        countrySpinner.setAdapter(countryAdapter);
        sortingSpinner.setAdapter(sortingAdapter);

        countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setCountryId(countryIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sortingSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of sortingOptions; any position past 1 falls to total
                // damage.
                switch (position) {
                    case 0:
                        setSorting("BY_START_TIME");
                        break;
                    case 1:
                        setSorting("BY_SUBSTIDY_SIZE");
                        break;
                    default:
                        setSorting("BY_TOTAL_DAMAGE");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only a first view starts a load; when the view is rebuilt with battles already held, the
        // existing rows are shown again without a request.
        if (battles.isEmpty()) {
            String defaultCountry = CountryPrefs.getDefaultCountryId();
            // the country list starts with the "All countries" entry
            int defaultCountryIndex = ApiConfig.getCountryIds().indexOf(defaultCountry) + 1;
            setCountryId(defaultCountry);
            // If the default id is not in the list, indexOf gives -1 and the index becomes 0,
            // selecting "All countries" while countryId still holds the default id. Example: a
            // default at index 4 of getCountryIds() selects spinner position 5.
            countrySpinner.setSelection(defaultCountryIndex);

            setSorting("BY_TOTAL_DAMAGE");
            // Position 2 of sortingOptions is the total damage entry, so the spinner matches the
            // sorting just set.
            sortingSpinner.setSelection(2);
            // A null URL makes loadBattles build it from the country and sorting just set, since
            // no next-page link exists yet.
            loadBattles(null);
        }

        battlesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                switch (view.getId()) {
                    case R.id.battles_listview:
                        if (!loading) {
                            // Example: items 20 to 29 visible out of 30 give 20 + 10 = 30, equal
                            // to totalItemCount; lastScrollEnd then becomes 30 and later calls at
                            // 30 are ignored until more rows arrive.
                            final int currentScrollEnd = firstVisibleItem + visibleItemCount;
                            if (currentScrollEnd == totalItemCount && lastScrollEnd != currentScrollEnd) {
                                if (nextPageUrl != null) {
                                    loadBattles(null);
                                }
                                // Recorded even when there is no next page, so the end of the last
                                // page is not checked again on every scroll event.
                                lastScrollEnd = currentScrollEnd;
                            }
                        }
                        break;
                }
            }
        });

        Button viewButton = (Button) rootView.findViewById(R.id.view_button);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit URL makes loadBattles clear the current list and start from the
                // first page of the chosen filter.
                loadBattles(buildUrl());
            }
        });

        final ToggleButton button = (ToggleButton) rootView.findViewById(R.id.filterSwitch);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three filter rows and the View button are shown or hidden together with the
                // toggle state.
                if (button.isChecked()) {

                    rootView.findViewById(R.id.linearlayout1).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.linearlayout2).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.linearlayout3).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.view_button).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.linearlayout1).setVisibility(View.GONE);
                    rootView.findViewById(R.id.linearlayout2).setVisibility(View.GONE);
                    rootView.findViewById(R.id.linearlayout3).setVisibility(View.GONE);
                    rootView.findViewById(R.id.view_button).setVisibility(View.GONE);

                }

            }
        });
        return rootView;
    }

    final void loadBattles(String url) {
        // Cancels earlier requests queued under the same "Battles" tag before queuing this one, so
        // a stale page is not appended after a new search.
        AppController.getInstance().cancelPendingRequests("Battles");
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        // an explicitly given url starts a new list, otherwise results are appended
        boolean clearList = true;
        // The centered progress bar only appears for an empty list; later pages rely on the
        // activity's indeterminate indicator.
        if (battles.size() <= 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        loading = true;
        if (url == null) {
            url = buildUrl();
            // With a stored next-page link the filter URL is replaced by baseUrl plus that link,
            // so buildUrl only decides the URL when there is no next page.
            if (this.nextPageUrl != null) {
                url = ApiConfig.baseUrl + this.nextPageUrl;
            }
            clearList = false;
        }

        // Copied into a final local because the anonymous listener can only capture final values.
        final boolean finalClearList = clearList;
        infoText.setText("");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Document doc = Jsoup.parse(response);
                        // loading is reset before parsing because parseBattles may call
                        // loadBattles again for the tablet auto-load, which sets it back to true;
                        // resetting it afterwards would undo that.
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                        parseBattles(doc, finalClearList);
                        Map<String, String> flurryParams = new HashMap<String, String>();
                        // countryId is read when the response arrives, so it reflects the spinner
                        // at that time rather than when the request was sent.
                        flurryParams.put("countryId", countryId);
                        FlurryAgent.logEvent("VIEW_BATTLE_LIST", flurryParams);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Battles", "Error: " + error.getMessage());

                // ErrorMessages turns the Volley error type and response body into a user-facing
                // text.
                String errorMessage = ErrorMessages.getErrorMessage(error, getActivity());
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

                // loading is cleared so later requests are not blocked; the list itself is left as
                // it was.
                loading = false;
                progressBar.setVisibility(View.GONE);
                ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest, "Battles");
    }

    protected void parseBattles(Document doc, boolean clearExisting) {
        // SessionHelper judges from the parsed page whether the session is still valid; otherwise
        // nothing is parsed and the user is sent to login.
        if (SessionHelper.isLoggedIn(doc)) {

            // The countdown is read from the row's inline script, which adds hour, minute and
            // second offsets such as "getHours() + 5"; the captured digits become the displayed
            // time left.
            Pattern hoursRegex = Pattern.compile("getHours\\(\\) \\+ (\\d*)");
            Pattern minutesRegex = Pattern.compile("getMinutes\\(\\) \\+ (\\d*)");
            Pattern secondsRegex = Pattern.compile("getSeconds\\(\\) \\+ (\\d*)");
            // Captures the defender's share from the progress bar's width style, e.g. "width:
            // 47.50" gives 47.5.
            Pattern percentageRegex = Pattern.compile("width: (\\d*.?\\d{2})");

            // A fresh list also resets lastScrollEnd and pageCount, so end-of-list detection and
            // the tablet auto-load start over.
            if (clearExisting) {
                battles.clear();
                lastScrollEnd = 0;
                pageCount = 0;
            }
            // Row 0 is the header row and is skipped below; row 1 is checked for the empty
            // message, so the table must hold at least two rows.
            Elements battleRows = doc.select("#battlesTable tbody tr");
            // A "No battles" row means an empty result. The message and adapter are updated, the
            // next-page link is dropped, and pageCount does not change.
            if (battleRows.get(1).toString().contains("No battles")) {
                infoText.setText("No Battles");
                nextPageUrl = null;
                battlesAdapter.notifyDataSetChanged();
            } else {
                for (Element row : battleRows) {
                    if (row == battleRows.first()) {
                        continue;
                    }
                    String battleId = "", battleName = "";
                    Elements battleHeaderAnchors = row.select("a");
                    // If several anchors link to a battle page, the last one's text and id are
                    // kept.
                    for (Element a : battleHeaderAnchors) {
                        if (a.attr("href").contains("battle.html?id=")) {
                            battleName = a.text().trim();
                            battleId = AppUtils.extractId(a.attr("href"));
                        }
                    }

                    String timeLeft = null;
                    // Frozen battles get a fixed message instead of a countdown; rows with neither
                    // that text nor a script keep timeLeft null.
                    if (row.toString().contains("battle has been frozen")) {
                        timeLeft = "The battle has been frozen by the administration";
                    } else if (row.select("script").first() != null) {
                        String scriptString = row.select("td:nth-child(1) script").first().toString();
                        String hours = "00";
                        String minutes = "00";
                        String seconds = "00";
                        Matcher m0 = hoursRegex.matcher(scriptString);
                        // Each loop keeps the last match and a unit with no match stays "00".
                        // Example: offsets 5 and 3 with no seconds give "05:03:00".
                        while (m0.find()) {
                            hours = formatTimeUnit(m0.group(1));
                        }
                        Matcher m1 = minutesRegex.matcher(scriptString);
                        while (m1.find()) {
                            minutes = formatTimeUnit(m1.group(1));
                        }
                        Matcher m2 = secondsRegex.matcher(scriptString);
                        while (m2.find()) {
                            seconds = formatTimeUnit(m2.group(1));
                        }
                        timeLeft = new StringBuilder(hours).append(":")
                                .append(minutes).append(":").append(seconds).toString();
                    }
                    Elements flagImgs = row.select("div.flags-medium");
                    String defenderCountryCode = "", invaderCountryCode = "";
                    // The first flag with a non-empty code becomes the defender; each later flag
                    // overwrites the invader, so with two flags the second one is the invader.
                    for (Element img : flagImgs) {
                        if (defenderCountryCode.length() <= 0) {
                            defenderCountryCode = AppUtils.getCountryCodeFromClass(img.attr("class"));
                        } else {
                            invaderCountryCode = AppUtils.getCountryCodeFromClass(img.attr("class"));
                        }
                    }

                    final boolean isResistanceWar = row.toString().contains("Resistance war");
                    double defenderDmgPercent = 0.0;

                    // Without a progress bar the percentage stays 0.0.
                    if (row.select(".ui-progressbar-value").first() != null) {

                        Matcher m0 = percentageRegex.matcher(row.select(".ui-progressbar-value").first()
                                .toString());
                        while (m0.find()) {
                            defenderDmgPercent = Double.parseDouble(m0.group(1));
                        }
                        Log.i("defenderDmgPercent", battleName + " : " + defenderDmgPercent);
                    }

                    Battle newBattle = new Battle(
                            battleId,
                            battleName,
                            timeLeft,
                            defenderDmgPercent,
                            defenderCountryCode,
                            invaderCountryCode,
                            isResistanceWar);

                    battles.add(newBattle);
                }
                // pageCount restarts with each new list, so the tablet auto-load below runs for
                // the first pages of every search.
                pageCount++;
                // The link is stored as is and prefixed with ApiConfig.baseUrl in loadBattles; a
                // page without it ends paging.
                if (doc.select(".next a").size() > 0) {
                    nextPageUrl = doc.select(".next a").attr("href");
                } else {
                    nextPageUrl = null;
                }
                battlesAdapter.notifyDataSetChanged();
                BattleListAdapter.restartTimer();
                // On tablets each parsed page fetches the next while pageCount is at most 2: page
                // 1 (count 1) and page 2 (count 2) each start a load, page 3 (count 3) does not,
                // so up to three pages load without scrolling.
                if (getActivity().getResources().getBoolean(R.bool.is_tablet)
                        && nextPageUrl != null && pageCount <= 2) {
                    loadBattles(null);
                }
            }
        } else {
            SessionHelper.redirectToLogin(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppController.getInstance().cancelPendingRequests("Battles");
        loading = false;
        ((HomeActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Zero-pads each ':'-separated part to two characters and rejoins them: "7" gives "07", "12"
     * stays "12", and longer parts are left unchanged.
     */
    private static String formatTimeUnit(String str) {
        String[] pair = str.split(":");
        for (int i = 0; i < pair.length; i++) {
            if (pair[i].length() < 2) {
                pair[i] = "0" + pair[i];
            }
        }
        return org.jsoup.internal.StringUtil.join(Arrays.asList(pair), ":");
    }

    /**
     * Example: countryId "12" and BY_TOTAL_DAMAGE give battlesUrl +
     * "?countryId=12&sorting=BY_TOTAL_DAMAGE&_substidedOnly=on", with "&substidedOnly=true" added
     * only while the checkbox is ticked. A null countryId or sorting appears as the text "null".
     */
    public String buildUrl() {
        String url = ApiConfig.battlesUrl + "?countryId=" + getCountryId() + "&sorting=" + getSorting()
                + "&_substidedOnly=on";
        if (subsidizedOnlyCheckBox.isChecked()) {
            url += "&substidedOnly=true";
        }
        return url;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getSorting() {
        return sorting;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }
}

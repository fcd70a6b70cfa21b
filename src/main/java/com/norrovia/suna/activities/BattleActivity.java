/*
 * Shows one battle and lets the signed-in user fight in it, using HTML pages and JSON from the
 * game server sent through the shared Volley queue. onCreate wires the views and buttons, then
 * loadBattle fetches and scrapes the battle page once. That scrape fills the inventory lists
 * behind the three spinners and stores the round, player and country ids. Those ids gate later
 * work: a 5-second Handler loop started in onResume calls refreshScore until the server reports
 * the round closed or the activity pauses, and the fight, food, gift and medkit actions post forms
 * and patch the same lists and status views from their replies. Spinner choices persist in a
 * private SharedPreferences file named BattleSettings.
 */
package com.norrovia.suna.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.norrovia.suna.AppController;
import com.norrovia.suna.R;
import com.norrovia.suna.SessionHelper;
import com.norrovia.suna.util.ApiConfig;
import com.norrovia.suna.util.AppUtils;
import com.norrovia.suna.util.CountdownTextTimer;
import com.norrovia.suna.network.error.ErrorMessages;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BattleActivity extends Activity {

	/**
	 * Log tag, and also the tag every request from this screen is queued under in the shared
	 * request queue.
	 */
	String TAG = BattleActivity.class.getSimpleName();

	LinearLayout battleDataContainer;
	LinearLayout rwFightButtonContainer;
	LinearLayout sideFightButtonContainer;

	ProgressBar loadingSpinner;

	TextView notificationText;
	TextView regionText;
	TextView descriptionText;
	TextView roundText;
	TextView timeText;
	TextView defendingCountryText;
	TextView attackingCountryText;
	TextView defendingDmgPercent;
	TextView attackingDmgPercent;
	RatingBar defendingWins;
	RatingBar attackingWins;
	TextSwitcher defendingDamage;
	TextSwitcher attackingDamage;
	ProgressBar healthProgressBar;
	TextView healthText;
	TextView foodLimitText;
	TextView giftLimitText;
	private Spinner foodQualitySpinner;
	private Spinner giftQualitySpinner;
	private Spinner weaponQualitySpinner;
	/**
	 * Backing lists of the three spinner adapters. Code edits them in place and then calls
	 * notifyDataSetChanged, so swapping in a different list object would leave its adapter showing
	 * the old one.
	 */
	ArrayList<String> foodItems;
	ArrayList<String> giftItems;
	ArrayList<String> weaponItems;
	ArrayAdapter<String> foodAdapter;
	ArrayAdapter<String> giftAdapter;
	ArrayAdapter<String> weaponAdapter;

	TextView fightHeader;

	private Button eatFoodButton;
	private Button useGiftButton;
	Button useMedkitButton;
	private Button defendersFightButton;
	private Button attackersFightButton;
	private Button sideFightButton;
	private Button defendersBerserkButton;
	private Button attackersBerserkButton;
	private Button sideBerserkButton;

	TextView usernameText;
	private TextSwitcher userDamageSwitcher;

	ImageView defendingFlag;
	ImageView attackingFlag;

	private ProgressBar roundProgressBar;
	/**
	 * Fed by the score poll with the defenders' whole-number share of damage.
	 */
	ProgressBarAnimation countdown;

	/**
	 * Rebuilt on every score refresh; cancelled in onPause and before each replacement so only one
	 * countdown writes to timeText at a time.
	 */
	CountdownTextTimer roundTimer;

	Handler handler;
	Context context;

	private String battleUrl;

	/**
	 * Rebuilt from the stored ids on every refreshScore call.
	 */
	private String scoreUrl;
	private String battleId;

	/**
	 * Filled in by the battle page scrape. refreshScore needs all three and performFightAction
	 * needs battleRoundId; both return early while these are still null.
	 */
	String battleRoundId;
	String playerId;
	String countryId;

	SharedPreferences preferences;

	/**
	 * Written by the score handler: true while the server reports the round open, false once it
	 * reports it closed.
	 */
	boolean isRunning = true;
	/**
	 * Self-rescheduling poll: each run queues one score request and posts itself again 5 seconds
	 * later. The loop stops only through removeCallbacks, either in onPause or when handleScore
	 * sees a closed round.
	 */
	Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			refreshScore();
			handler.postDelayed(refreshTask, 5000 /* Every 5 seconds */);
		}
	};

	@Override
	protected void onPause() {
		// Stops the countdown and drops the pending poll so no new score requests are scheduled
		// while the screen is not visible; onResume starts the poll again.
		if(roundTimer != null) roundTimer.cancel();
		handler.removeCallbacks(refreshTask);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The first refresh comes 5 seconds after resuming, not immediately. Until loadBattle has
		// stored the ids, those refreshes return without sending anything.
		handler.postDelayed(refreshTask, 5000 /* Every 5 seconds */);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battle);
		// The application context serves the adapters, toasts and resource lookups; dialogs and
		// the switcher child views are built with the activity itself.
		context = this.getApplicationContext();

		Intent intent = getIntent();
		// Created on the main thread, so refreshTask runs there and may update views directly.
		handler = new Handler();

		battleId = intent.getStringExtra("battleId");
		battleUrl = buildBattleUrl(battleId);

		battleDataContainer = (LinearLayout) findViewById(R.id.battle_data_container);
		rwFightButtonContainer = (LinearLayout) findViewById(R.id.rw_fight_btn_container);
		sideFightButtonContainer = (LinearLayout) findViewById(R.id.side_fight_btn_container);

		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);

		notificationText = (TextView) findViewById(R.id.battle_notification);
		regionText = (TextView) findViewById(R.id.battle_region);
		descriptionText = (TextView) findViewById(R.id.battle_desc);
		roundText = (TextView) findViewById(R.id.battle_round);
		timeText = (TextView) findViewById(R.id.battle_time);

		defendingCountryText =  (TextView) findViewById(R.id.defending_country);
		attackingCountryText =  (TextView) findViewById(R.id.attacking_country);

		defendingFlag = (ImageView) findViewById(R.id.defending_country_flag);
		attackingFlag = (ImageView) findViewById(R.id.attacking_country_flag);

		roundProgressBar = (ProgressBar) findViewById(R.id.battle_progress_bar);
		countdown = new ProgressBarAnimation(this, roundProgressBar, 1000l);

		defendingDmgPercent = (TextView) findViewById(R.id.defending_country_dmg_percent);
		attackingDmgPercent = (TextView) findViewById(R.id.attacking_country_dmg_percent);

		defendingWins = (RatingBar) findViewById(R.id.defending_country_num_of_wins);
		attackingWins = (RatingBar) findViewById(R.id.attacking_country_num_of_wins);

		defendingDamage = (TextSwitcher) findViewById(R.id.defending_country_total_damage);
		attackingDamage = (TextSwitcher) findViewById(R.id.attacking_country_total_damage);

		healthProgressBar = (ProgressBar) findViewById(R.id.health_progress_bar);

		healthText = (TextView) findViewById(R.id.user_health);
		foodLimitText = (TextView) findViewById(R.id.user_food_limit);
		giftLimitText = (TextView) findViewById(R.id.user_gift_limit);

		foodQualitySpinner = (Spinner) findViewById(R.id.food_quality_spinner);
		giftQualitySpinner = (Spinner) findViewById(R.id.gift_quality_spinner);
		weaponQualitySpinner = (Spinner) findViewById(R.id.weapon_quality_spinner);

		eatFoodButton = (Button) findViewById(R.id.eat_food_btn);
		useGiftButton = (Button) findViewById(R.id.use_gift_btn);
		useMedkitButton = (Button) findViewById(R.id.use_medkit_btn);

		fightHeader = (TextView) findViewById(R.id.fight_header);
		defendersFightButton = (Button) findViewById(R.id.defenders_fight_btn);
		attackersFightButton = (Button) findViewById(R.id.attackers_fight_btn);
		sideFightButton = (Button) findViewById(R.id.side_fight_btn);

		defendersBerserkButton = (Button) findViewById(R.id.defenders_berserk_btn);
		attackersBerserkButton = (Button) findViewById(R.id.attackers_berserk_btn);
		sideBerserkButton = (Button) findViewById(R.id.side_berserk_btn);

		usernameText = (TextView) findViewById(R.id.username);
		userDamageSwitcher = (TextSwitcher) findViewById(R.id.user_damage);

		foodItems = new ArrayList<String>();
		giftItems = new ArrayList<String>();
		weaponItems = new ArrayList<String>();

		// The adapters wrap lists that are still empty here; the lists fill when the battle page
		// arrives.
		foodAdapter = new ArrayAdapter<String>(context, R.layout.battle_spinner_item, foodItems);
		giftAdapter = new ArrayAdapter<String>(context, R.layout.battle_spinner_item, giftItems);
		weaponAdapter = new ArrayAdapter<String>(context, R.layout.battle_spinner_item, weaponItems);

		foodQualitySpinner.setAdapter(foodAdapter);
		giftQualitySpinner.setAdapter(giftAdapter);
		weaponQualitySpinner.setAdapter(weaponAdapter);

		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		// The TextSwitcher calls this factory to build its two child views. Each later setText
		// swaps to the other child using the fade animations set below.
		defendingDamage.setFactory(new ViewFactory() {

			@Override
			public View makeView() {
				TextView t = new TextView(BattleActivity.this);
				t.setGravity(Gravity.CENTER_HORIZONTAL);
				t.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				return t;
			}
		});

		attackingDamage.setFactory(new ViewFactory() {

			@Override
			public View makeView() {
				TextView t = new TextView(BattleActivity.this);
				t.setGravity(Gravity.CENTER_HORIZONTAL);
				t.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				return t;
			}
		});
		
		// The user's own damage readout uses small inverse text forced to white.
		userDamageSwitcher.setFactory(new ViewFactory() {

			@Override
			public View makeView() {
				TextView t = new TextView(BattleActivity.this);
				t.setGravity(Gravity.CENTER_HORIZONTAL);
				t.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
				t.setTextColor(Color.WHITE);
				return t;
			}
		});

		defendingDamage.setInAnimation(in);
		defendingDamage.setOutAnimation(out);

		attackingDamage.setInAnimation(in);
		attackingDamage.setOutAnimation(out);
		
		userDamageSwitcher.setInAnimation(in);
		userDamageSwitcher.setOutAnimation(out);

		eatFoodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				useFood();
			}
		});

		useGiftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				useGift();
			}
		});

		// The first argument picks the team and the second picks a normal hit ("undefined") or a
		// berserk hit; both go into the fight POST unchanged.
		defendersFightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				performFightAction("defender", "undefined");
			}
		});

		defendersBerserkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				performFightAction("defender", "Berserk");
			}
		});

		attackersFightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				performFightAction("attacker", "undefined");
			}
		});

		attackersBerserkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				performFightAction("attacker", "Berserk");
			}
		});

		sideFightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				performFightAction("side", "undefined");
			}
		});

		sideBerserkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				performFightAction("side", "Berserk");
			}
		});

		useMedkitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Asks for confirmation because the medkit is consumed; only the "Yes" button
				// sends the request.
				new AlertDialog.Builder(BattleActivity.this)
				.setTitle("Medkit")
				.setMessage("This item will be used. Are you sure?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						fetchCitizenMessage();
					}
				})
				.setNegativeButton("No", null).show();
			}
		});

		// Runs asynchronously, so the battle data stays hidden behind the loading spinner until
		// the page is parsed.
		loadBattle(battleUrl);

		// Restores the saved spinner positions. Defaults are index 4 (Q5) for food and gift and
		// index 1 (Q1) for weapons, because weapon index 0 is "None".
		preferences = getSharedPreferences("BattleSettings", MODE_PRIVATE);
		foodQualitySpinner.setSelection(preferences.getInt("foodQuality", 4));
		giftQualitySpinner.setSelection(preferences.getInt("giftQuality", 4));
		weaponQualitySpinner.setSelection(preferences.getInt("weaponQuality", 1));

		// Every selection change is written at once with commit, so the chosen quality is there on
		// the next visit.
		foodQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Editor editor = preferences.edit();
				editor.putInt("foodQuality", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}

		});

		giftQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Editor editor = preferences.edit();
				editor.putInt("giftQuality", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}

		});

		weaponQualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Editor editor = preferences.edit();
				editor.putInt("weaponQuality", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}

		});
	}

	/**
	 * Example: "battle.html?id=" plus the id "123" is appended to the base URL, ending in
	 * "battle.html?id=123".
	 */
	private String buildBattleUrl(String id) {
		return new StringBuilder(ApiConfig.baseUrl)
		.append("battle.html?id=")
		.append(id)
		.toString();
	}

	private void loadBattle(String battleUrl) {
		// Keeps the data container hidden until the parse completes, so partly filled views are
		// never shown.
		battleDataContainer.setVisibility(View.GONE);
		loadingSpinner.setVisibility(View.VISIBLE);

		StringRequest getBattleReq = new StringRequest(Method.GET, battleUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						handleBattlePage(response);
					}

					public void handleBattlePage(String response) {
						Log.d(TAG, response);
						Resources r = getResources();

						Document doc = Jsoup.parse(response);

						// A page served to a signed-out session is not scraped; the user is sent
						// to login instead.
						boolean isLoggedIn = SessionHelper.isLoggedIn(doc);

						if (isLoggedIn) {

							// A server notice block on the page is copied into the banner above
							// the battle.
							if(doc.select(".testDivred").first() != null) {
								String errorMessage = doc.select(".testDivred").first().text().trim();
								notificationText.setText(errorMessage);
								notificationText.setVisibility(View.VISIBLE);
							}
							Elements mainFight = doc.select("#mainFight");

							String region = mainFight.select("a.fightFont").text().trim();
							String description = mainFight.select("div.fightFont:nth-child(2)").text().trim();
							String timeLeft = mainFight.select("span.fightFont").text().trim();

							// The flag div's class attribute carries the country name;
							// cleanFlagClass strips the styling class names from it.
							String defendingCountry = doc.select("div.small-1:nth-child(1) > div:nth-child(1)").attr("class");
							defendingCountry = cleanFlagClass(defendingCountry);
							String attackingCountry = doc.select("div.small-1:nth-child(3) > div:nth-child(1)").attr("class");
							attackingCountry = cleanFlagClass(attackingCountry);

							regionText.setText(region);
							// An empty description hides its view instead of leaving a blank line.
							if(description.length() > 0) {
								descriptionText.setText(description);
							} else {
								descriptionText.setVisibility(View.GONE);
							}
							roundText.setText(timeLeft);
							defendingCountryText.setText(defendingCountry);
							attackingCountryText.setText(attackingCountry);

							// The first .fightRounds block belongs to the defender and the last to
							// the attacker. Each won round is one ball image and is shown as one
							// rating star.
							int defenderWins = countBallIcons(doc.select(".fightRounds").first());
							int attackerWins = countBallIcons(doc.select(".fightRounds").last());
							defendingWins.setRating(defenderWins);
							attackingWins.setRating(attackerWins);

							String defendingFlagName = AppUtils.getFlagName(defendingCountry);
							String attackingFlagName = AppUtils.getFlagName(attackingCountry);
							// Drawables are looked up by name at runtime; getIdentifier returns 0
							// when no drawable has that name.
							defendingFlag.setImageResource(context.getResources().getIdentifier(defendingFlagName , "drawable", context.getPackageName()));
							attackingFlag.setImageResource(context.getResources().getIdentifier(attackingFlagName , "drawable", context.getPackageName()));

							String defenderDamage = doc.select("#defenderScore").text().trim();
							String attackerDamage = doc.select("#attackerScore").text().trim();

							defendingDamage.setText(defenderDamage);
							attackingDamage.setText(attackerDamage);

							// The health text is parsed as a double and truncated for the bar:
							// "87.6" sets progress 87 while the label keeps "87.6".
							double healthValue = Double.valueOf(doc.select("#actualHealth").text().trim());
							healthProgressBar.setProgress((int) healthValue);

							healthText.setText(String.format(r.getString(R.string.status_health), doc.select("#actualHealth").text().trim()));
							foodLimitText.setText(String.format(r.getString(R.string.status_food_limit), doc.select("#foodLimit2").text().trim()));
							giftLimitText.setText(String.format(r.getString(R.string.status_gift_limit), doc.select("#giftLimit2").text().trim()));

							// Every spinner stock count comes from the #battleSelectable block.
							Element inventory = doc.select("#battleSelectable").first();

							foodItems.add(inventory.select("#sfoodQ1").text().trim());
							foodItems.add(inventory.select("#sfoodQ2").text().trim());
							foodItems.add(inventory.select("#sfoodQ3").text().trim());
							foodItems.add(inventory.select("#sfoodQ4").text().trim());
							foodItems.add(inventory.select("#sfoodQ5").text().trim());

							// prefixQualityLabels returns the same list object after relabelling
							// it, so this assignment keeps the list the adapter holds.
							foodItems = prefixQualityLabels(foodItems);
							foodAdapter.notifyDataSetChanged();

							giftItems.add(inventory.select("#sgiftQ1").text().trim());
							giftItems.add(inventory.select("#sgiftQ2").text().trim());
							giftItems.add(inventory.select("#sgiftQ3").text().trim());
							giftItems.add(inventory.select("#sgiftQ4").text().trim());
							giftItems.add(inventory.select("#sgiftQ5").text().trim());

							giftItems = prefixQualityLabels(giftItems);
							giftAdapter.notifyDataSetChanged();

							// "None" sits at index 0, so the spinner position equals the weapon
							// quality posted (0 to 5). Q1 to Q5 sit at indexes 1 to 5, which the
							// stock updates in performFightAction depend on.
							weaponItems.add("None");
							weaponItems.add("Q1  " + inventory.select("#Q1WeaponStock").text().trim());
							weaponItems.add("Q2  " + inventory.select("#Q2WeaponStock").text().trim());
							weaponItems.add("Q3  " + inventory.select("#Q3WeaponStock").text().trim());
							weaponItems.add("Q4  " + inventory.select("#Q4WeaponStock").text().trim());
							weaponItems.add("Q5  " + inventory.select("#Q5WeaponStock").text().trim());

							weaponAdapter.notifyDataSetChanged();

							// These three ids drive refreshScore and performFightAction.
							battleRoundId = doc.select("#battleRoundId").attr("value");

							// Takes everything after "id=" in the profile link; an href ending in
							// "id=42" gives "42".
							playerId = doc.select("#userName").attr("href").split("id=")[1];
							// Example: an href containing "countryId=7&sorting=x" splits to
							// "7&sorting=x" and then to "7".
							countryId = doc.select("li.lockMission5:nth-child(1) > a:nth-child(1)").attr("href").split("countryId=")[1].split("&sorting")[0];
							
							usernameText.setText(doc.select("#userName").text());
							setUserDamageText(doc.select("#topPlayerHit").text().trim());

							String travelTo;

							// The number of fight buttons picks the layout. 0 means the user
							// cannot fight here, so both button rows are hidden and an explanation
							// is shown. 2 means a fixed side: only the side buttons and that
							// side's flag are shown. 4 means either side can be chosen, so only
							// the defender and attacker buttons are shown. Any other count leaves
							// both rows as laid out.
							switch (doc.select(".fightButton").size()) {
							case 0:

								rwFightButtonContainer.setVisibility(View.GONE);
								sideFightButtonContainer.setVisibility(View.GONE);

								// When a travel form is present, a fixed travel message is shown;
								// otherwise the page's own explanation text is reused.
								if (doc.select("form[action=\"travel.html\"]").size() > 0) {
									fightHeader.setText("You can't fight in this battle from your current location. You must travel to the occupant country to participate in the battle.");
								} else {
									travelTo = doc.select("div.fightContainer:nth-child(3) > div:nth-child(3)").text().trim();
									fightHeader.setText(travelTo);
								}
								break;

							case 2:
								rwFightButtonContainer.setVisibility(View.GONE);
								fightHeader.setText("Your fighting side:");

								ImageView fightingSide = (ImageView) findViewById(R.id.fighting_side_flag);
								String side = doc.select("div.fightFlag.flags-medium").attr("class");
								side = AppUtils.getFlagName(side);

								fightingSide.setImageResource(context.getResources().getIdentifier(side , "drawable", context.getPackageName()));
								fightingSide.setVisibility(View.VISIBLE);
								break;

							case 4:
								fightHeader.setText("Select your side:");
								sideFightButtonContainer.setVisibility(View.GONE);
								break;
							}

							// The medkit button copies the label of the page's medkit button and
							// is hidden when the page has none.
							if(doc.select("#medkitButton").size() > 0) {
								String medkitValue = doc.getElementById("medkitButton").text().trim();
								useMedkitButton.setText(medkitValue);
							} else {
								useMedkitButton.setVisibility(View.GONE);
							}

							// The data is revealed only after every field above has been filled.
							battleDataContainer.setVisibility(View.VISIBLE);
							loadingSpinner.setVisibility(View.GONE);
						} else {
							SessionHelper.redirectToLogin(BattleActivity.this);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the spinner is hidden; the data container stays hidden
						// and the toast carries the message.
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						String errorMessage = ErrorMessages.getErrorMessage(error, getApplicationContext());
						Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
						loadingSpinner.setVisibility(View.GONE);
					}
				});

		// Add string request to volley request queue
		getBattleReq.setShouldCache(false);
		// With caching off, each visit fetches live battle state rather than a stored copy.
		AppController.getInstance().addToRequestQueue(getBattleReq, TAG);
	}

	/**
	 * Example: "fightFlag flags-big Chile" becomes "Chile". Any "team" substring is also removed
	 * before trimming.
	 */
	final String cleanFlagClass(String s) {
		return s.replace("fightFlag flags-big ", "").replace("team", "").trim();
	}

	/**
	 * Counts only the img elements whose src equals one of the two ball image URLs; every other
	 * image is ignored.
	 */
	private int countBallIcons(Element element) {
		Elements imgs = element.select("img");
		int count = 0;
		for (int i = 0; i < imgs.size(); i++) {
			if((imgs.get(i).attr("src")).equals("//cdn.e-sim.org/img/blue_ball.png")
					|| (imgs.get(i).attr("src")).equals("//cdn.e-sim.org/img/red_ball.png") ) {
				count++;
			}
		}

		return count;
	}
	
	final void setUserDamageText(String damage) {
		userDamageSwitcher.setText(damage);
	}

	/**
	 * Relabels each entry as "Q<n> " followed by its text after the first two characters. With
	 * five entries, "ab17" at index 2 becomes "Q3 17". Index 0 becomes "None" only when the list
	 * holds more than five entries.
	 */
	private ArrayList<String> prefixQualityLabels(ArrayList<String> list) {
		ArrayList<String> items = new ArrayList<String>();
		
		for (int i = 0; i < list.size(); i++) {
			if(list.size() > 5 && i == 0) {
				items.add("None");
			} else {
				// substring(2) throws StringIndexOutOfBoundsException for an entry shorter than
				// two characters.
				items.add("Q" + (i + 1) + " " + list.get(i).substring(2));
			}
		}

		// Clears and refills the caller's list instead of returning the new one, so the adapter
		// backed by it sees the change.
		list.clear();
		list.addAll(items);
		
		return list;
	}

	final void useFood() {
		// Spinner positions 0 to 4 map to qualities 1 to 5; for example, position 4 posts quality
		// "5".
		final int foodQuality = foodQualitySpinner.getSelectedItemPosition() + 1;

		StringRequest useFoodReq = new StringRequest(Method.POST, ApiConfig.EAT_FOOD_URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleStorageResponse(response);
			}

			// The reply is expected to be JSON with an "error" string. If parsing fails or that
			// key is missing, JSONException leaves storage null and updateStorage does nothing. A
			// non-empty error is shown as a toast, but the storage values are still applied.
			public void handleStorageResponse(String response) {
				JSONObject storage = null;
				String errorMessage = "";

				try {
					storage = new JSONObject(response);
					errorMessage = storage.getString("error");

				} catch (JSONException e) {
					Log.i(TAG, e.getMessage());
					storage = null;
				}

				if(errorMessage.length() > 0) {
					Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				}

				updateStorage(storage);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				String errorMessage = ErrorMessages.getErrorMessage(error, getApplicationContext());
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
			}
		}) {
			// Volley calls this to build the form body; the quality was captured when the button
			// was clicked.
			@Override
			protected Map<String, String> getParams() {
				// Posting params
				Map<String, String> params = new HashMap<String, String>();
				params.put("quality", "" + foodQuality);

				return params;
			}

		};

		// Add string request to volley request queue
		useFoodReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(useFoodReq, TAG);
	}

	final void useGift() {
		// Same mapping as for food: position 0 to 4 becomes gift quality 1 to 5.
		final int giftQuality = giftQualitySpinner.getSelectedItemPosition() + 1;

		StringRequest useGiftReq = new StringRequest(Method.POST, ApiConfig.USE_GIFT_URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleStorageResponse(response);
			}

			// Same handling as the food reply: a missing "error" key or unparsable JSON means no
			// storage update.
			public void handleStorageResponse(String response) {
				JSONObject storage = null;
				String errorMessage = "";

				try {
					storage = new JSONObject(response);
					errorMessage = storage.getString("error");

				} catch (JSONException e) {
					Log.i(TAG, e.getMessage());
					storage = null;
				}

				if(errorMessage.length() > 0) {
					Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				}

				updateStorage(storage);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				String errorMessage = ErrorMessages.getErrorMessage(error, getApplicationContext());
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting params
				Map<String, String> params = new HashMap<String, String>();
				params.put("quality", "" + giftQuality);

				return params;
			}

		};

		// Add string request to volley request queue
		useGiftReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(useGiftReq, TAG);
	}

	/**
	 * Applies a storage reply in order: wellness, food limit and gift limit first, then the
	 * per-quality food and gift stock. Entries are rebuilt as "Qn  " (two spaces) plus the count.
	 */
	private void updateStorage(JSONObject storage) {
		// Nothing to show when the response could not be parsed
		if (storage == null) return;

		Resources r = getResources();

		try {
			// Example: wellness "64.2" sets the bar to 64 and keeps "64.2" in the label.
			double healthValue = Double.valueOf(storage.getString("wellness"));
			healthProgressBar.setProgress((int) healthValue);
			healthText.setText(String.format(r.getString(R.string.status_health), storage.getString("wellness")));
			foodLimitText.setText(String.format(r.getString(R.string.status_food_limit), storage.getString("foodLimit")));
			giftLimitText.setText(String.format(r.getString(R.string.status_gift_limit), storage.getString("giftLimit")));

			// Only indexes 0 to 4 have a matching key, so any extra entries are left as they are.
			// A missing key throws JSONException and skips the remaining items, while views
			// already set keep their new values.
			for (int i = 0; i < foodItems.size(); i++) {

				switch (i) {
				case 0:
					foodItems.set(i, "Q1  " + storage.getString("q1FoodStorage"));
					break;
				case 1:
					foodItems.set(i, "Q2  " + storage.getString("q2FoodStorage"));
					break;
				case 2:
					foodItems.set(i, "Q3  " + storage.getString("q3FoodStorage"));
					break;
				case 3:
					foodItems.set(i, "Q4  " + storage.getString("q4FoodStorage"));
					break;
				case 4:
					foodItems.set(i, "Q5  " + storage.getString("q5FoodStorage"));
					break;
				}
				foodAdapter.notifyDataSetChanged();
			}

			for (int i = 0; i < giftItems.size(); i++) {

				switch (i) {
				case 0:
					giftItems.set(i, "Q1  " + storage.getString("q1GiftStorage"));
					break;
				case 1:
					giftItems.set(i, "Q2  " + storage.getString("q2GiftStorage"));
					break;
				case 2:
					giftItems.set(i, "Q3  " + storage.getString("q3GiftStorage"));
					break;
				case 3:
					giftItems.set(i, "Q4  " + storage.getString("q4GiftStorage"));
					break;
				case 4:
					giftItems.set(i, "Q5  " + storage.getString("q5GiftStorage"));
					break;
				}
				giftAdapter.notifyDataSetChanged();
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	final void refreshScore() {
		// The poll does nothing until loadBattle has parsed all three ids.
		if(battleRoundId == null || playerId == null || countryId == null) return;
		
		// Query parameters carry the round id, the player id and the country id, followed by a
		// fixed premium=1.
		scoreUrl = new StringBuilder(ApiConfig.baseUrl)
		.append("battleScore.html?id=")
		.append(battleRoundId)
		.append("&at=")
		.append(playerId)
		.append("&ci=")
		.append(countryId)
		.append("&premium=1")
		.toString();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Method.GET, scoreUrl, null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handleScore(response);
			}

			public void handleScore(JSONObject response) {
				try {
					boolean isOpen = response.getBoolean("open");
					if(isOpen) {
						isRunning = true;
						Double aPercent = response.getDouble("percentAttackers");
						// The defenders' share is the complement of the attackers': 62.5 gives
						// 37.5.
						Double dPercent = 100.0 - aPercent;

						// "0.##" keeps up to two decimals and drops trailing zeros, so 37.5 shows
						// "37.5 %" and 40.0 shows "40 %".
						DecimalFormat oneDigit = new DecimalFormat("0.##");

						defendingDmgPercent.setText(new StringBuilder(oneDigit.format(dPercent)).append(" %").toString());
						attackingDmgPercent.setText(new StringBuilder(oneDigit.format(aPercent)).append(" %").toString());
						// intValue truncates, so a 37.5 share animates the bar to 37.
						countdown.animateTo(dPercent.intValue());

						// Seconds become milliseconds for the timer, which ticks every 1000 ms; 90
						// seconds gives 90000.
						int remaining = response.getInt("remainingTimeInSeconds") * 1000;
						// The old timer is cancelled before a new one replaces it, so two
						// countdowns never write to timeText together.
						if(roundTimer != null) roundTimer.cancel();
						roundTimer = new CountdownTextTimer(remaining, 1000);
						roundTimer.setTextView(timeText);
						roundTimer.start();

						defendingDamage.setText(response.getString("defenderScore"));
						attackingDamage.setText(response.getString("attackerScore"));
						setUserDamageText(response.getString("totalPlayerDamage"));
					} else {
						isRunning = false;
						// refreshTask has already queued its next run by the time this reply
						// arrives; removing it here ends the loop until onResume posts the task
						// again.
						handler.removeCallbacks(refreshTask);
						
					}

				} catch (JSONException e) {
					// A missing key is logged, and the views keep whatever values were set before
					// the exception.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Poll failures are only logged; the next scheduled refresh still runs.
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		});

		// Add JSON request to volley request queue
		jsonObjReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
	}

	final void performFightAction(final String side, final String value) {
		// Fighting is a no-op until the battle page has supplied the round id.
		if(battleRoundId == null) return;
		
		// The weapon position is posted as the quality directly, so 0 means fight without a
		// weapon.
		final int weaponQuality = weaponQualitySpinner.getSelectedItemPosition();
		StringRequest battleFightReq = new StringRequest(Method.POST, ApiConfig.FIGHT_URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleFightResponse(response);
			}

			public void handleFightResponse(String response) {
				Document doc = Jsoup.parse(response);

				// No red notice block means the hit went through. Otherwise the notice text is
				// shown as a toast and nothing is updated.
				if(doc.select("div.testDivred").first() == null) {
					String js = doc.select("script").first().toString();

					// Each pattern captures the digits inside a $("#QnWeaponStock").text("...")
					// call in the first script tag. The while loops keep overwriting, so if a
					// pattern matches several times, the last match wins.
					Pattern q1 = Pattern.compile("\\$\\(\"#Q1WeaponStock\"\\)\\.text\\(\"(\\d*)\"\\);");
					Pattern q2 = Pattern.compile("\\$\\(\"#Q2WeaponStock\"\\)\\.text\\(\"(\\d*)\"\\);");
					Pattern q3 = Pattern.compile("\\$\\(\"#Q3WeaponStock\"\\)\\.text\\(\"(\\d*)\"\\);");
					Pattern q4 = Pattern.compile("\\$\\(\"#Q4WeaponStock\"\\)\\.text\\(\"(\\d*)\"\\);");
					Pattern q5 = Pattern.compile("\\$\\(\"#Q5WeaponStock\"\\)\\.text\\(\"(\\d*)\"\\);");

					Matcher q1Matcher = q1.matcher(js);
					while (q1Matcher.find()) {
						// Indexes 1 to 5 line up with the weapon list, which keeps "None" at index
						// 0.
						weaponItems.set(1, "Q1  " + q1Matcher.group(1));
					}

					Matcher q2Matcher = q2.matcher(js);
					while (q2Matcher.find()) {
						weaponItems.set(2, "Q2  " + q2Matcher.group(1));
					}

					Matcher q3Matcher = q3.matcher(js);
					while (q3Matcher.find()) {
						weaponItems.set(3, "Q3  " + q3Matcher.group(1));
					}

					Matcher q4Matcher = q4.matcher(js);
					while (q4Matcher.find()) {
						weaponItems.set(4, "Q4  " + q4Matcher.group(1));
					}

					Matcher q5Matcher = q5.matcher(js);
					while (q5Matcher.find()) {
						weaponItems.set(5, "Q5  " + q5Matcher.group(1));
					}

					weaponAdapter.notifyDataSetChanged();

					if(doc.select("#healthUpdate").size() > 0) {
						// Only the integer part of the health is used: "73.5" splits on the dot to
						// 73.
						int value = Integer.valueOf(doc.select("#healthUpdate").text().split("\\.")[0]);
						healthProgressBar.setProgress(value);
						healthText.setText(String.format(getResources().getString(R.string.status_health), value));
					}

					// The damage message is shown only when the page actually contains damage
					// text.
					if(doc.select("#DamageDone").text().trim().length() > 0) {
						Toast.makeText(context, doc.select("#DamageDone").text(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, doc.select("div.testDivred").text().trim(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				String errorMessage = ErrorMessages.getErrorMessage(error, getApplicationContext());
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting params
				Map<String, String> params = new HashMap<String, String>();
				// The form carries the weapon quality, the round id, the side and the hit type
				// chosen by the clicked button.
				params.put("weaponQuality", Integer.toString(weaponQuality));
				params.put("battleRoundId", battleRoundId);
				params.put("side", side);
				params.put("value", value);

				return params;
			}

		};

		// Add string request to volley request queue
		battleFightReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(battleFightReq, TAG);
	}
	
	/**
	 * Posts the medkit request with no form parameters and shows the citizen message from the
	 * reply.
	 */
	protected void fetchCitizenMessage() {
		StringRequest citizenMessageReq = new StringRequest(Method.POST, ApiConfig.USE_MEDKIT_URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleCitizenMessage(response);
			}

			public void handleCitizenMessage(String response) {
				// An empty message shows no toast; request errors are only logged, so the user
				// gets no feedback in that case.
				String message = Jsoup.parse(response).select("#citizenMessage div").text();
				if(message.length() > 0) {
					Toast.makeText(BattleActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
			}
		});

		// Add string request to volley request queue
		citizenMessageReq.setShouldCache(false);
		AppController.getInstance().addToRequestQueue(citizenMessageReq, TAG);
	}
}

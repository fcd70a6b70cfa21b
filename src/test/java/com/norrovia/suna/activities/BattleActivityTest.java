/*
 * Robolectric tests of the battle screen, run against the game server that AppTestBase starts.
 * Each test signs in, opens the battle list, taps a battle's row and waits for the battle data to
 * show. It then presses buttons and checks the toasts, texts and item lists the activity shows,
 * along with the requests the server logged. Polling is driven by advancing the main looper's
 * clock in five-second steps, so score refreshes can be counted exactly.
 */
package com.norrovia.suna.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.fragments.BattlesFragment;
import com.norrovia.suna.fragments.BattlesFragmentTest;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BattleActivityTest extends AppTestBase {

    /** Opens a battle from the list's row and waits for its page. */
    static BattleActivity open(BattlesFragment battles, String name) throws Exception {
        BattlesFragmentTest.row(battles, name).performClick();
        BattleActivity battle = startNext(BattleActivity.class);
        // Waiting for the data container to become visible means the battle page has been loaded
        // and bound before any check runs.
        waitFor(() -> battle.battleDataContainer.getVisibility() == View.VISIBLE);
        return battle;
    }

    static BattleActivity open(String player, String password, String name) throws Exception {
        // Signs in and opens the battle list first, for tests that need only one battle.
        return open(BattlesFragmentTest.openBattles(player, password), name);
    }

    static String text(BattleActivity battle, int id) {
        return ((TextView) battle.findViewById(id)).getText().toString();
    }

    /** Whether either view of a TextSwitcher shows the text (Robolectric sets them out of turn). */
    static boolean shows(BattleActivity battle, int id, String text) {
        TextSwitcher switcher = (TextSwitcher) battle.findViewById(id);
        // Children 0 and 1 are the two TextViews that a TextSwitcher alternates between.
        return text.equals(((TextView) switcher.getChildAt(0)).getText().toString())
                || text.equals(((TextView) switcher.getChildAt(1)).getText().toString());
    }

    static boolean shown(BattleActivity battle, int id) {
        return battle.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Presses a button and waits for the toast that answers it. */
    static String toastAfter(BattleActivity battle, int button) throws Exception {
        // The count is taken before the click, so a toast shown earlier cannot end the wait, and
        // the returned text is the reply to this press.
        int toasts = ShadowToast.shownToastCount();
        battle.findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets 5 seconds pass, the time between two polls. */
    static void poll() {
        // idleFor advances the looper's clock, which runs the scheduled poll without five real
        // seconds passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    long scoreRequests() {
        // Counts only exact score GETs under the lowercased server path, so each poll that reaches
        // the server adds one.
        return server.log.stream().filter(line -> line.equals("GET /suna/battleScore.html")).count();
    }

    @Test
    public void aRowOpensTheBattleWithBothSidesThePlayerAndTheOwnSideButtons() throws Exception {
        // Alice is a defender standing in Mazovia, so only her own side's buttons show and the
        // fighting-side flag is Poland's.
        BattleActivity battle = open("Alice", "secret1", "Mazovia");
        assertEquals("Mazovia", text(battle, R.id.battle_region));
        assertEquals("Germany attacks Poland", text(battle, R.id.battle_desc));
        assertEquals("Round 3", text(battle, R.id.battle_round));
        assertEquals("Poland", text(battle, R.id.defending_country));
        assertEquals("Germany", text(battle, R.id.attacking_country));
        assertEquals(R.drawable.flag_germany, shadowOf(((ImageView) battle.findViewById(R.id.attacking_country_flag)).getDrawable()).getCreatedFromResId());
        assertEquals(1, (int) ((RatingBar) battle.findViewById(R.id.defending_country_num_of_wins)).getRating());
        assertTrue(shows(battle, R.id.defending_country_total_damage, "3000"));
        assertTrue(shows(battle, R.id.attacking_country_total_damage, "1000"));
        assertEquals("Alice", text(battle, R.id.username));
        assertTrue(shows(battle, R.id.user_damage, "1234567"));
        assertEquals("Health: 60", text(battle, R.id.user_health));
        assertEquals("Food limit: 5", text(battle, R.id.user_food_limit));
        assertEquals("Gift limit: 3", text(battle, R.id.user_gift_limit));
        // Each entry reads "Q<quality>  <count>" with two spaces, and only the weapon list starts
        // with "None" ahead of Q1 to Q5.
        assertEquals(Arrays.asList("Q1  3", "Q2  0", "Q3  2", "Q4  0", "Q5  4"), battle.foodItems);
        assertEquals(Arrays.asList("Q1  1", "Q2  0", "Q3  0", "Q4  0", "Q5  2"), battle.giftItems);
        assertEquals(Arrays.asList("None", "Q1  10", "Q2  0", "Q3  5", "Q4  0", "Q5  2"), battle.weaponItems);
        assertEquals("Use medkit (1)", text(battle, R.id.use_medkit_btn));
        assertEquals("Your fighting side:", text(battle, R.id.fight_header));
        assertFalse(shown(battle, R.id.rw_fight_btn_container));
        assertTrue(shown(battle, R.id.side_fight_btn_container));
        assertEquals(R.drawable.flag_poland, shadowOf(((ImageView) battle.findViewById(R.id.fighting_side_flag)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fightButtonsFitWhereThePlayerIsAndWhoseCitizen() throws Exception {
        // Carol meets three cases. In Provence, a resistance war, she cannot fight from where she
        // is. In Mazovia, after the filter, both sides can be chosen. Tuscany is frozen, which
        // hides the fight buttons and the medkit button.
        BattlesFragment battles = BattlesFragmentTest.openBattles("Carol", "secret3");
        BattleActivity resistance = open(battles, "Provence");
        assertEquals("You can't fight in this battle from your current location. You must travel to the occupant country"
                + " to participate in the battle.", text(resistance, R.id.fight_header));
        assertFalse(shown(resistance, R.id.rw_fight_btn_container) || shown(resistance, R.id.side_fight_btn_container));

        BattlesFragmentTest.filter(battles, 0, 2, false);
        BattleActivity both = open(battles, "Mazovia");
        assertEquals("Select your side:", text(both, R.id.fight_header));
        assertTrue(shown(both, R.id.rw_fight_btn_container));
        assertFalse(shown(both, R.id.side_fight_btn_container));

        BattleActivity frozen = open(battles, "Tuscany");
        assertEquals("This battle has been frozen by the administration.", text(frozen, R.id.fight_header));
        assertFalse(shown(frozen, R.id.rw_fight_btn_container) || shown(frozen, R.id.side_fight_btn_container));
        assertFalse(shown(frozen, R.id.use_medkit_btn));
    }

    @Test
    public void fightAndBerserkForTheOwnSideSpendWeaponsAndHealth() throws Exception {
        BattleActivity battle = open("Alice", "secret1", "Mazovia");
        // One fight does 144 damage and costs one Q1 weapon and 10 health (60 to 50). A berserk
        // does five times that, 720, and costs five weapons (9 to 4) and 50 health (50 to 0).
        assertEquals("You have done 144 damage", toastAfter(battle, R.id.side_fight_btn));
        assertEquals("Q1  9", battle.weaponItems.get(1));
        assertEquals("Health: 50", text(battle, R.id.user_health));
        assertEquals("You have done 720 damage", toastAfter(battle, R.id.side_berserk_btn));
        assertEquals("Q1  4", battle.weaponItems.get(1));
        assertEquals("Health: 0", text(battle, R.id.user_health));
    }

    @Test
    public void eachSidesButtonsFightForThatSideUntilHealthRunsOut() throws Exception {
        BattlesFragment battles = BattlesFragmentTest.openBattles("Carol", "secret3");
        BattlesFragmentTest.filter(battles, 1, 2, false);
        BattleActivity battle = open(battles, "Mazovia");
        // With 10 health per fight and 50 per berserk, as in the test above, 10 + 50 + 10 leaves
        // 30. That is below a berserk's 50, so the last berserk is refused.
        assertEquals("You have done 100 damage", toastAfter(battle, R.id.defenders_fight_btn));
        assertEquals("You have done 500 damage", toastAfter(battle, R.id.defenders_berserk_btn));
        assertEquals("You have done 100 damage", toastAfter(battle, R.id.attackers_fight_btn));
        assertEquals("You don't have enough health to fight", toastAfter(battle, R.id.attackers_berserk_btn));
        assertEquals("Health: 30", text(battle, R.id.user_health));
        poll();
        // The next poll adds this player's damage to the totals: defenders 3000 + 100 + 500 =
        // 3600, attackers 1000 + 100 = 1100.
        waitFor(() -> shows(battle, R.id.defending_country_total_damage, "3600"));
        assertTrue(shows(battle, R.id.attacking_country_total_damage, "1100"));
    }

    @Test
    public void foodAndGiftOfTheChosenQualityAreUsedAndTheQualitiesRemembered() throws Exception {
        BattlesFragment battles = BattlesFragmentTest.openBattles("Alice", "secret1");
        BattleActivity battle = open(battles, "Mazovia");
        ((Spinner) battle.findViewById(R.id.food_quality_spinner)).setSelection(2);
        ((Spinner) battle.findViewById(R.id.gift_quality_spinner)).setSelection(0);
        // Runs pending main-looper work after the selections, before any button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        battle.findViewById(R.id.eat_food_btn).performClick();
        // Position 2 is Q3 food. Health goes from 60 to 90, the food limit from 5 to 4, and the Q3
        // count from 2 to 1.
        waitFor(() -> text(battle, R.id.user_health).equals("Health: 90"));
        assertEquals("Food limit: 4", text(battle, R.id.user_food_limit));
        assertEquals(Arrays.asList("Q1  3", "Q2  0", "Q3  1", "Q4  0", "Q5  4"), battle.foodItems);
        // Position 0 is the Q1 gift. Health reaches 100, the gift limit drops to 2 and the only Q1
        // gift is spent, so a second press is refused with a toast.
        battle.findViewById(R.id.use_gift_btn).performClick();
        waitFor(() -> text(battle, R.id.user_health).equals("Health: 100"));
        assertEquals("Gift limit: 2", text(battle, R.id.user_gift_limit));
        assertEquals("Q1  0", battle.giftItems.get(0));
        assertEquals("You have no gifts of this quality", toastAfter(battle, R.id.use_gift_btn));

        // A newly opened battle starts with the qualities chosen here, food Q3 and gift Q1. The
        // weapon spinner sits on position 1, which is Q1, because position 0 is None.
        BattleActivity next = open(battles, "Bavaria");
        assertEquals(2, ((Spinner) next.findViewById(R.id.food_quality_spinner)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) next.findViewById(R.id.gift_quality_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) next.findViewById(R.id.weapon_quality_spinner)).getSelectedItemPosition());
    }

    @Test
    public void medkitAsksFirstAndYesUsesIt() throws Exception {
        BattleActivity battle = open("Alice", "secret1", "Mazovia");
        battle.findViewById(R.id.use_medkit_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining must send nothing: after replies settle, no medkit POST appears in the server
        // log.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(server.log.contains("POST /suna/medkit.html"));
        battle.findViewById(R.id.use_medkit_btn).performClick();
        // The count is taken before Yes, so the wait ends only on the medkit reply.
        int toasts = ShadowToast.shownToastCount();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("You have used a medkit. Your health is 100 now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoreRefreshesEveryFiveSecondsWhileTheRoundIsOpen() throws Exception {
        BattleActivity battle = open("Alice", "secret1", "Mazovia");
        poll();
        // With 3000 against 1000, the defenders' share is 3000 / 4000 = 75 %.
        waitFor(() -> text(battle, R.id.defending_country_dmg_percent).equals("75 %"));
        assertEquals("25 %", text(battle, R.id.attacking_country_dmg_percent));
        String clock = text(battle, R.id.battle_time);
        // The clock counts down between polls, so two seconds later its "HH:MM:SS" text compares
        // lower.
        assertTrue(clock.startsWith("01:3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(battle, R.id.battle_time).compareTo(clock) < 0);
        toastAfter(battle, R.id.side_fight_btn);
        poll();
        // After one fight of 144, the share is 3144 / 4144 = 75.868..., shown as "75.87 %", and
        // the player's total is 1234567 + 144 = 1234711.
        waitFor(() -> text(battle, R.id.defending_country_dmg_percent).equals("75.87 %"));
        assertTrue(shows(battle, R.id.defending_country_total_damage, "3144"));
        assertTrue(shows(battle, R.id.user_damage, "1234711"));
        // Two polls must give exactly two score requests.
        assertEquals(2, scoreRequests());
    }

    @Test
    public void aClosedRoundStopsThePolling() throws Exception {
        // Castile's round has ended, so the first poll fetches the score once and later polls
        // request nothing.
        BattleActivity battle = open("Alice", "secret1", "Castile");
        assertEquals("This round has ended. The next round starts soon.", text(battle, R.id.fight_header));
        poll();
        // Waits for that single request, then lets two more poll intervals pass to show that no
        // further request follows and the clock stays empty.
        waitFor(() -> scoreRequests() == 1);
        settle();
        poll();
        poll();
        settle();
        assertEquals(1, scoreRequests());
        assertEquals("", text(battle, R.id.battle_time));
    }
}

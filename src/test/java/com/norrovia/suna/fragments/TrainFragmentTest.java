/*
 * Checks the training section, drawer entry 7, against the test server: the stats it shows, the
 * gain from one training, the refusal of a second, a failed request and a lost session. openTrain
 * clicks the entry, waits until the stats container exists and is visible, then settles so the
 * stat texts are filled before they are read. Each test then presses the train button and waits on
 * either the status container or a toast.
 */
package com.norrovia.suna.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovia.suna.AppTestBase;
import com.norrovia.suna.R;
import com.norrovia.suna.activities.HomeActivity;
import com.norrovia.suna.activities.LoginActivity;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TrainFragmentTest extends AppTestBase {

    /** Opens the Train entry of the drawer and waits for the stats. */
    private static View openTrain(HomeActivity home) throws Exception {
        // The view, position and id passed to performItemClick are all 7, the drawer's Train
        // entry.
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        // findViewById returns null until the section is in the hierarchy, so the null test must
        // come before the visibility test.
        waitFor(() -> home.findViewById(R.id.train_data_container) != null
                && home.findViewById(R.id.train_data_container).getVisibility() == View.VISIBLE);
        // settle lets the remaining queued work run, so the stat texts hold their loaded values.
        settle();
        return home.findViewById(R.id.train_data_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void trainingOnceShowsTheGainAndHidesTheButton() throws Exception {
        View train = openTrain(signIn("Alice", "secret1"));
        assertEquals("30", text(train, R.id.total_training_sessions_value));
        assertEquals("120", text(train, R.id.strength_value));
        assertEquals("Sergeant", text(train, R.id.military_rank_value));
        assertEquals("1,234,567", text(train, R.id.total_damage_value));
        assertEquals(View.VISIBLE, train.findViewById(R.id.train_button).getVisibility());
        assertEquals(View.GONE, train.findViewById(R.id.train_status_container).getVisibility());

        // Clearing toasts first lets the closing assertNull prove that a successful training
        // raises none.
        ShadowToast.reset();
        train.findViewById(R.id.train_button).performClick();
        waitFor(() -> train.findViewById(R.id.train_status_container).getVisibility() == View.VISIBLE);
        // One training adds 5 strength, taking 120 to 125, and raises the sessions from 30 to 31.
        assertEquals("+5", text(train, R.id.strength_gained_value));
        assertEquals("125", text(train, R.id.strength_value));
        assertEquals("31", text(train, R.id.total_training_sessions_value));
        assertEquals(View.GONE, train.findViewById(R.id.train_button).getVisibility());
        assertEquals(View.VISIBLE, train.getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aSecondTrainingIsRefusedWithTheServersMessage() throws Exception {
        // Two screens opened before training, as on two devices: the second one still offers it.
        HomeActivity first = signIn("Alice", "secret1");
        View firstTrain = openTrain(first);
        // This activity is built without signing in again and relies on the process-wide cookie
        // handler still holding the first sign-in.
        View secondTrain = openTrain(Robolectric.buildActivity(HomeActivity.class).setup().get());
        firstTrain.findViewById(R.id.train_button).performClick();
        waitFor(() -> firstTrain.findViewById(R.id.train_status_container).getVisibility() == View.VISIBLE);

        ShadowToast.reset();
        // The second screen still offers its button; the press reaches the server, and the refusal
        // arrives as a toast.
        secondTrain.findViewById(R.id.train_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have already trained today. Come back tomorrow.", ShadowToast.getTextOfLatestToast());
        // The page still shows today's gain, below the error, and no second gain was added.
        assertEquals("+5", text(secondTrain, R.id.strength_gained_value));
        assertEquals("125", text(secondTrain, R.id.strength_value));
        assertEquals(View.GONE, secondTrain.findViewById(R.id.train_button).getVisibility());
    }

    @Test
    public void aFailedTrainingShowsTheStatsAgain() throws Exception {
        View train = openTrain(signIn("Alice", "secret1"));
        // The stopped server makes the training request fail. The stats container and the button
        // must be visible again afterwards.
        server.stop();
        ShadowToast.reset();
        train.findViewById(R.id.train_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, train.getVisibility());
        assertEquals(View.VISIBLE, train.findViewById(R.id.train_button).getVisibility());
    }

    @Test
    public void trainingAfterTheSessionIsLostOpensSignIn() throws Exception {
        View train = openTrain(signIn("Alice", "secret1"));
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        // With every cookie removed, requests carry no session. The press leads to the login
        // screen, and the stats container ends up hidden.
        train.findViewById(R.id.train_button).performClick();
        startNext(LoginActivity.class);
        assertEquals(View.GONE, train.getVisibility());
    }
}

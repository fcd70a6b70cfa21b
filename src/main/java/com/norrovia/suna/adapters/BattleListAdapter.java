/*
 * Lists battles in rows with name, defender share, time left and both flags, and opens
 * BattleActivity for a tapped row. The static current field points at the most recently built
 * adapter. restartTimer() clears any pending tick on that adapter's handler and posts a new one.
 * Each tick takes a second off every running clock, refreshes the list and posts itself again a
 * second later. The adapter keeps the caller's list, so changes to that list show on the next
 * refresh.
 */
package com.norrovia.suna.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovia.suna.R;
import com.norrovia.suna.activities.BattleActivity;
import com.norrovia.suna.model.Battle;
import com.norrovia.suna.util.AppUtils;
import com.norrovia.suna.util.CountdownTextTimer;

import java.util.ArrayList;

/**
 * Shows the battle list. The time left of each running battle counts down every second once
 * restartTimer() is called, and a row opens its battle.
 */
public class BattleListAdapter extends BaseAdapter {

    /**
     * The adapter of the battle list on screen, whose clocks restartTimer() runs.
     */
    private static BattleListAdapter current;

    private final Context context;
    private final ArrayList<Battle> battles;
    private final Handler handler = new Handler();
    /**
     * Once posted, the tick keeps running every second. restartTimer removes a pending tick before
     * posting, so one adapter never runs two loops at once.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countDown();
            handler.postDelayed(this, 1000);
        }
    };

    public BattleListAdapter(Context context, ArrayList<Battle> battles) {
        this.context = context;
        this.battles = battles;
        // Building an adapter makes it the one that restartTimer drives.
        current = this;
    }

    public static void restartTimer() {
        current.handler.removeCallbacks(current.tick);
        current.handler.postDelayed(current.tick, 1000);
    }

    /**
     * Takes one second off each "HH:MM:SS" time left. Frozen battles and ended clocks stay as they
     * are.
     */
    private void countDown() {
        for (Battle battle : battles) {
            String time = battle.getTimeLeft();
            // Hours may have any number of digits, but minutes and seconds need exactly two; any
            // other text is left untouched.
            if (time != null && time.matches("\\d+:\\d\\d:\\d\\d")) {
                String[] parts = time.split(":");
                // For example, 1:00:05 is 3605 seconds and becomes 3604 before formatting, while
                // 0:00:00 stays at 0 because the result is clamped.
                long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
                battle.setTimeLeft(CountdownTextTimer.format(Math.max(seconds - 1, 0)));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return battles.size();
    }

    @Override
    public Battle getItem(int position) {
        return battles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A recycled row is reused as it is, and every field and the click listener are set
            // again below, so nothing carries over from its earlier battle.
            row = LayoutInflater.from(context).inflate(R.layout.battle_list_item, parent, false);
        }
        final Battle battle = battles.get(position);
        String name = battle.getName();
        if (battle.isResistanceWar()) {
            name += " (resistance war)";
        }
        ((TextView) row.findViewById(R.id.battle_name)).setText(name);
        ((TextView) row.findViewById(R.id.defender_percent)).setText("Defenders: " + battle.getDefenderPercent() + " %");
        ((TextView) row.findViewById(R.id.time_left)).setText(battle.getTimeLeft());
        setFlag((ImageView) row.findViewById(R.id.defender_flag), battle.getDefenderCountryCode());
        setFlag((ImageView) row.findViewById(R.id.invader_flag), battle.getInvaderCountryCode());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BattleActivity.class);
                intent.putExtra("battleId", battle.getId());
                context.startActivity(intent);
            }
        });
        return row;
    }

    private void setFlag(ImageView flag, String countryCode) {
        // An empty code clears the flag, so a reused row shows no stale flag. Otherwise the
        // drawable is looked up by the name AppUtils gives for the code.
        if (countryCode.isEmpty()) {
            flag.setImageDrawable(null);
        } else {
            flag.setImageResource(context.getResources().getIdentifier(AppUtils.getFlagName(countryCode), "drawable",
                    context.getPackageName()));
        }
    }
}

/*
 * Shows the app's three bugle-call alarms in one list, each built here with its name, sound
 * resource, hour, minute and an on or off flag and handed to AlarmListAdapter.
 */
package com.norsanix.buglealarm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher screen: the list of the three alarms.
 */
public class MainActivity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The order of adding is the order of the list's rows, which MainActivityTest reaches by
        // index: 0 Reveille, 1 Assembly, 2 Retreat.
        ArrayList<CustomAlarm> alarms = new ArrayList<CustomAlarm>();
        alarms.add(new CustomAlarm(this, "Reveille", R.raw.reveille, 6, 30, true));
        alarms.add(new CustomAlarm(this, "Assembly", R.raw.assembly, 7, 0, false));
        alarms.add(new CustomAlarm(this, "Retreat", R.raw.retreat, 17, 0, true));

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new AlarmListAdapter(this, alarms));
    }
}

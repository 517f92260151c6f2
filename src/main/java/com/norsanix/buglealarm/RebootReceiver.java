/*
 * On each broadcast, builds the three bugle alarms; each constructor loads or creates its stored
 * record and schedules the ones that are enabled.
 */
package com.norsanix.buglealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootReceiver extends BroadcastReceiver
{
	
	public void onReceive(Context context, Intent intent)
	{
        new CustomAlarm(context, "Reveille", R.raw.reveille, 6, 30, true);
        new CustomAlarm(context, "Assembly", R.raw.assembly, 7, 0, false);
        new CustomAlarm(context, "Retreat", R.raw.retreat, 17, 0, true);
	}
}

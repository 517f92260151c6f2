/*
 * Relays a fired alarm broadcast to AlarmActivity, copying the alarm's ContentValues under the
 * same package-based key.
 */
package com.norsanix.buglealarm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent startIntent = new Intent(context,  AlarmActivity.class);
        ContentValues AlarmData = intent.getParcelableExtra(context.getPackageName() + ".bugle");
        startIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        // NEW_TASK is needed because the activity is started from a receiver's context, not from
        // an activity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.putExtra(context.getPackageName() + ".bugle", AlarmData);
        context.startActivity(startIntent);
    }
}

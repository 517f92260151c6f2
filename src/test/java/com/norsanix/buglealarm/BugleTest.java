/*
 * Base for the Robolectric tests. Before each test it fetches the application and its AlarmManager
 * and gives every MediaPlayer data source the same media info, so that loading and starting a
 * sound works. The helpers build an expected row in the form AlarmsDB returns it and read stored
 * rows back. They also find a scheduled alarm by the name in its broadcast extra, check that an
 * alarm repeats daily at a given time in the future, and read which drawable a view shows.
 */
package com.norsanix.buglealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

/**
 * What the tests share: the application, its AlarmManager, and the phone's decoder, which
 * Robolectric's MediaPlayer leaves to the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BugleTest
{
    protected Application context;
    protected AlarmManager alarmManager;

    @Before
    public void SetUpPhone()
    {
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without a provider, ShadowMediaPlayer has no info for the sound URIs and rejects
        // setDataSource.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source)
            {
                // A duration of 3000 ms and a preparation delay of 0 ms, for every source alike.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }

    /** A stored alarm as AlarmsDB reads it back: Monday to Friday, no loop. */
    static ContentValues Row(String name, int resource, int hour, int minute, boolean enable)
    {
        // ContentValues compares its whole map, so assertEquals against GetAlarmData holds only if
        // it returns exactly these keys, with the flags as Booleans rather than numbers.
        ContentValues row = new ContentValues();
        row.put(AlarmsDB.NAME, name);
        row.put(AlarmsDB.RESOURCE, resource);
        row.put(AlarmsDB.HOUR, hour);
        row.put(AlarmsDB.MINUTE, minute);
        row.put(AlarmsDB.SUNDAY, false);
        row.put(AlarmsDB.MONDAY, true);
        row.put(AlarmsDB.TUESDAY, true);
        row.put(AlarmsDB.WEDNESDAY, true);
        row.put(AlarmsDB.THURSDAY, true);
        row.put(AlarmsDB.FRIDAY, true);
        row.put(AlarmsDB.SATURDAY, false);
        row.put(AlarmsDB.ENABLE, enable);
        row.put(AlarmsDB.LOOP, false);
        return row;
    }

    ContentValues Stored(String name)
    {
        return new AlarmsDB(context).GetAlarmData(name);
    }

    /** The alarm data that a scheduled broadcast carries. */
    ContentValues Data(ScheduledAlarm alarm)
    {
        // The alarm's ContentValues travels as a parcelable extra keyed by the package name plus
        // ".bugle", inside the intent that the PendingIntent saved.
        return shadowOf(alarm.operation).getSavedIntent().getParcelableExtra(context.getPackageName() + ".bugle");
    }

    /** The alarm scheduled under this name, or null. */
    ScheduledAlarm Scheduled(String name)
    {
        // Returns the first match, so with two alarms under one name only the earlier one is seen.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
        {
            if (name.equals(Data(alarm).getAsString(AlarmsDB.NAME)))
                return alarm;
        }
        return null;
    }

    /**
     * Also requires that the trigger is strictly later than now: a 6:30 alarm checked at 9:00 must
     * be set for tomorrow's 6:30.
     */
    static void AssertDaily(ScheduledAlarm alarm, int hour, int minute)
    {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Hour and minute are read in the default time zone, the same one Calendar.getInstance
        // uses elsewhere.
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    /** The drawable resource that a view shows as its background. */
    static int Picture(View view)
    {
        // The resource id the background drawable was loaded from, which tests compare against
        // R.drawable values.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}

/*
 * Checks that a set alarm rings only at its own minute and day, and that a reboot schedules the
 * alarms again. Fire drives the whole path: CustomAlarm's setters leave an alarm in the
 * AlarmManager, the test sends its PendingIntent at once, idling the looper lets the receiver
 * start an activity, and that activity is then built from the started intent. The assertions read
 * the dialog and the MediaPlayer shadow that the activity leaves behind. The context and
 * AlarmManager come from BugleTest, whose SetUpPhone runs before each test.
 */
package com.norsanix.buglealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

public class AlarmTest extends BugleTest
{
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar counts Sunday as 1; Tuesday is
     * 3, which gives DAYS[2], "Tuesday".
     */
    static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

    /**
     * Sets an alarm through CustomAlarm for now plus the given minutes, with today ticked or not,
     * fires what it scheduled, and starts the activity that AlarmReceiver asks for.
     */
    private AlarmActivity Fire(String name, int resource, int minutesLater, boolean today) throws Exception
    {
        // Stay clear of a minute's end, so that the alarm is still for now when it rings.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55)
            Thread.sleep(500);
        // The hour and minute are read after the add, so a minute carries into the hour: 06:59
        // plus one minute gives 7 and 0.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesLater);
        CustomAlarm alarm = new CustomAlarm(context, name, resource, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), false);
        // Ticks or clears only the weekday the alarm time falls on, so today=false leaves that day
        // off.
        alarm.SetDay(DAYS[at.get(Calendar.DAY_OF_WEEK) - 1], today);
        alarm.SetEnableStatus(true);

        // Scheduled returns null unless the calls above left an alarm under this name; send() then
        // delivers the broadcast now instead of at the trigger time.
        Scheduled(name).operation.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so the activity has already decided whether to
        // ring when it is returned.
        return Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
    }

    @Test
    public void AnAlarmSetForNowRingsUntilDismissed() throws Exception
    {
        // Zero minutes later with today ticked makes the alarm due this very minute.
        AlarmActivity activity = Fire("Reveille", R.raw.reveille, 0, true);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bugle Call: Reveille", shadowOf(dialog).getTitle());
        assertTrue(activity.song.isPlaying());
        // The sound comes from the package's android.resource URI built from the raw resource id.
        assertEquals(DataSource.toDataSource("android.resource://com.norsanix.buglealarm/" + R.raw.reveille),
            shadowOf(activity.song).getDataSource());

        dialog.findViewById(R.id.dismiss_id).performClick();
        // END is the state that follows release(), so dismissing frees the player and does not
        // merely pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.song).getState());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void AnAlarmForAnotherMinuteOrDayStaysSilent() throws Exception
    {
        // One minute off, or the right minute on an unticked day, and the activity finishes
        // without ringing.
        assertTrue(Fire("Assembly", R.raw.assembly, 1, true).isFinishing());
        assertTrue(Fire("Retreat", R.raw.retreat, 0, false).isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ARebootSetsTheEnabledAlarmsAgainAtTheirStoredTimes()
    {
        AlarmsDB db = new AlarmsDB(context);
        // Reveille is stored off and Assembly is stored on at 8:15, not at the 7:00 that
        // MainActivity gives it.
        db.SetAlarmData(Row("Reveille", R.raw.reveille, 6, 30, false));
        db.SetAlarmData(Row("Assembly", R.raw.assembly, 8, 15, true));

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        // Two alarms in all: Assembly at its stored time and Retreat at 17:00, which has no row
        // here, while Reveille, stored off, is not scheduled.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        AssertDaily(Scheduled("Assembly"), 8, 15);
        AssertDaily(Scheduled("Retreat"), 17, 0);
    }
}

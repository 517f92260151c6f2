/*
 * Drives the main screen through its list rows as a user would. Open starts MainActivity through
 * the launcher intent and forces a measure and layout so the ListView has child rows. Control
 * finds a view inside a row, and Tap clicks it and idles the main looper so posted work finishes
 * before anything is asserted. Each test then checks three results together: the row's images, the
 * row in AlarmsDB, and the alarms held by the AlarmManager. Open must run before Control or Tap,
 * since both read the list field it sets.
 */
package com.norsanix.buglealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends BugleTest
{
    private ListView list;

    /** Launches the app as the phone's launcher does and lays out its list. */
    private void Open()
    {
        // Asserting the launch intent's class confirms that the manifest makes MainActivity the
        // launcher screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        list = (ListView) activity.findViewById(R.id.list_view);
        // A ListView creates no child rows until it is measured and laid out; without this,
        // getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private View Control(int row, int id)
    {
        // The row is a child index, which equals the adapter position here because all three rows
        // fit on screen.
        return list.getChildAt(row).findViewById(id);
    }

    private void Tap(int row, int id)
    {
        Control(row, id).performClick();
        // Idling runs whatever the click posted to the main thread, such as dialogs and database
        // writes.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void TheAppOpensOnItsThreeAlarms()
    {
        // Only Retreat's loop is switched on, and only through this stored row, so its row must
        // show it.
        ContentValues retreat = Row("Retreat", R.raw.retreat, 17, 0, true);
        retreat.put(AlarmsDB.LOOP, true);
        new AlarmsDB(context).SetAlarmData(retreat);
        Open();

        assertEquals(3, list.getChildCount());
        String[] names = { "Reveille", "Assembly", "Retreat" };
        // These follow the on or off flags that MainActivity passes: Reveille and Retreat on,
        // Assembly off.
        int[] enabled = { R.drawable.btn_check_buttonless_on, R.drawable.btn_check_buttonless_off, R.drawable.btn_check_buttonless_on };
        int[] looped = { R.drawable.ic_popup_sync_2, R.drawable.ic_popup_sync_2, R.drawable.ic_popup_sync_2_on };
        for (int row = 0; row < 3; row++)
        {
            assertEquals(names[row], ((TextView) Control(row, R.id.text_id)).getText().toString());
            assertEquals(enabled[row], Picture(Control(row, R.id.enable_id)));
            assertEquals(looped[row], Picture(Control(row, R.id.repeat_id)));
            assertEquals(R.drawable.button_bugle_play, Picture(Control(row, R.id.playbutton_id)));
        }
        // Only the two alarms that are on are scheduled.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        AssertDaily(Scheduled("Reveille"), 6, 30);
        AssertDaily(Scheduled("Retreat"), 17, 0);
    }

    @Test
    public void SwitchingAnAlarmOnOrOffStoresAndSchedulesIt()
    {
        Open();
        // Row 1 is Assembly, which starts off; one tap must change its image, store it and
        // schedule it at 7:00.
        Tap(1, R.id.enable_id);
        assertEquals(R.drawable.btn_check_buttonless_on, Picture(Control(1, R.id.enable_id)));
        assertTrue(Stored("Assembly").getAsBoolean(AlarmsDB.ENABLE));
        AssertDaily(Scheduled("Assembly"), 7, 0);

        Tap(0, R.id.enable_id);
        assertEquals(R.drawable.btn_check_buttonless_off, Picture(Control(0, R.id.enable_id)));
        assertFalse(Stored("Reveille").getAsBoolean(AlarmsDB.ENABLE));
        // Switching off cancels the alarm, so none remains under that name.
        assertNull(Scheduled("Reveille"));
    }

    @Test
    public void SwitchingLoopingStoresItAndTheAlarmCarriesIt()
    {
        Open();
        Tap(0, R.id.repeat_id);
        assertEquals(R.drawable.ic_popup_sync_2_on, Picture(Control(0, R.id.repeat_id)));
        assertTrue(Stored("Reveille").getAsBoolean(AlarmsDB.LOOP));
        // The alarm left scheduled carries the new loop flag in its extra, not the value from
        // before the tap.
        assertTrue(Data(Scheduled("Reveille")).getAsBoolean(AlarmsDB.LOOP));

        Tap(0, R.id.repeat_id);
        assertEquals(R.drawable.ic_popup_sync_2, Picture(Control(0, R.id.repeat_id)));
        assertFalse(Stored("Reveille").getAsBoolean(AlarmsDB.LOOP));
    }

    /** Picks a time in the alarm's time picker and answers with the day dialog that follows. */
    private AlertDialog PickTime(int row, int hour, int minute)
    {
        // Tapping the name opens a TimePickerDialog; confirming it leads on to the day dialog.
        Tap(row, R.id.text_id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void SettingTheTimeAndDaysStoresAndSchedulesThem()
    {
        Open();
        Tap(0, R.id.text_id);
        // The picker opens on the stored 6:30.
        assertEquals(6, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        assertEquals(30, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getMinute());

        AlertDialog days = PickTime(0, 8, 45);
        // Items run from 0 for Sunday to 6 for Saturday; the stored Monday to Friday shows as
        // items 1 to 5 checked.
        for (int day = 0; day < 7; day++)
            assertEquals(day >= 1 && day <= 5, days.getListView().isItemChecked(day));
        // Item 1 unticks Monday and item 6 ticks Saturday.
        shadowOf(days).clickOnItem(1);
        shadowOf(days).clickOnItem(6);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ContentValues set = Row("Reveille", R.raw.reveille, 8, 45, true);
        set.put(AlarmsDB.MONDAY, false);
        set.put(AlarmsDB.SATURDAY, true);
        assertEquals(set, Stored("Reveille"));
        AssertDaily(Scheduled("Reveille"), 8, 45);

        // Picking 9:00 and ticking Sunday, then cancelling the day dialog, must leave the stored
        // row at 8:45; nothing is saved until the day dialog is confirmed.
        days = PickTime(0, 9, 0);
        shadowOf(days).clickOnItem(0);
        days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(set, Stored("Reveille"));
    }

    private ShadowMediaPlayer.State Player(int row)
    {
        // The play button's tag is its row's CustomAlarm, whose song player the shadow reports on.
        return shadowOf(((CustomAlarm) Control(row, R.id.playbutton_id).getTag()).song).getState();
    }

    @Test
    public void PlayPreviewsOneBugleCallAtATime()
    {
        Open();
        Tap(0, R.id.playbutton_id);
        assertEquals(ShadowMediaPlayer.State.STARTED, Player(0));
        assertEquals(R.drawable.button_bugle_stop, Picture(Control(0, R.id.playbutton_id)));

        // Starting a second call releases the first player, shown as END, and gives its button
        // back the play image.
        Tap(1, R.id.playbutton_id);
        assertEquals(ShadowMediaPlayer.State.END, Player(0));
        assertEquals(R.drawable.button_bugle_play, Picture(Control(0, R.id.playbutton_id)));
        assertEquals(ShadowMediaPlayer.State.STARTED, Player(1));
        assertEquals(R.drawable.button_bugle_stop, Picture(Control(1, R.id.playbutton_id)));

        // Tapping a playing button again stops and releases it.
        Tap(1, R.id.playbutton_id);
        assertEquals(ShadowMediaPlayer.State.END, Player(1));
        assertEquals(R.drawable.button_bugle_play, Picture(Control(1, R.id.playbutton_id)));
    }
}

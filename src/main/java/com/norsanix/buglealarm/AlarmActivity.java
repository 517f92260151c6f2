/*
 * Shows the alarm screen when an alarm fires. The alarm's values arrive as a ContentValues extra
 * and are checked against the current weekday, hour and minute. If they match, a dialog with a
 * dismiss button is shown and the alarm's raw sound resource plays on the alarm stream. The screen
 * finishes when the sound ends or when dismiss is pressed. If the check fails, the activity
 * finishes at once without showing anything.
 */
package com.norsanix.buglealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.util.Calendar;

public class AlarmActivity extends Activity
{
    MediaPlayer song;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);
        
        Intent intent = getIntent();
        // The key is the package name plus ".bugle", the same key AlarmReceiver forwards the
        // values under.
        ContentValues AlarmData = intent.getParcelableExtra(getApplicationContext().getPackageName() + ".bugle");
        // An alarm set for 7:30 on Monday and delivered at 7:31, or on a Tuesday, fails this check
        // and the activity closes silently.
        if(ValidateAlarm(AlarmData))
        {
	        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.alert_dialog_id));
	        Button dismissButton = (Button) layout.findViewById(R.id.dismiss_id);
	        
	        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	        // With cancel off, the back key cannot close the dialog, so only the dismiss button or
	        // the end of the sound closes it.
	        alertBuilder.setCancelable(false);
	        alertBuilder.setTitle("Bugle Call: " + AlarmData.getAsString("name"));
	        alertBuilder.setView(layout);
	        
	        final AlertDialog alert = alertBuilder.create();
	        // While the dialog has focus, the volume keys change the alarm stream, which is the
	        // stream the sound plays on.
	        alert.setVolumeControlStream(AudioManager.STREAM_ALARM);

	        song = new MediaPlayer();
	        // A looping MediaPlayer does not report completion, so a looping alarm ends only
	        // through the dismiss button.
	        song.setLooping(AlarmData.getAsBoolean("loop"));
	        // If preparation fails, the dialog is still shown but no sound plays.
	        if(InitAlarmSong(song, AlarmData.getAsInteger("resource")))
	        {
	            song.start();
	            // When a non-looping sound ends, the player is released, the dialog is closed and
	            // the activity finishes.
	            song.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	            {
	                @Override
	                public void onCompletion(MediaPlayer mp)
	                {
	                    mp.release();
	                    
	                    alert.dismiss();
	                    AlarmActivity.this.finish();
	                }
	            });
	        }
	        
	        // start the dialog and display it on screen
	        alert.show();

	        // dismiss the dialog 
	        dismissButton.setOnClickListener(new View.OnClickListener()
	        {

	            @Override

	            public void onClick(View v)
	            {
	                if(song != null && song.isPlaying())
	                {
	                    song.stop();
	                }	                
	                song.release();
	                alert.dismiss();
	                AlarmActivity.this.finish();
	            }
	        });
        }
        else
            this.finish();
    }
    
    /**
     * Compares the current local time with the alarm's HOUR and MINUTE values, to the minute, and
     * also requires the current weekday to be enabled.
     */
    private boolean ValidateAlarm(ContentValues alarmData)
    {
        Calendar rightNow = Calendar.getInstance();
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int minute = rightNow.get(Calendar.MINUTE);
        int alarmHour = alarmData.getAsInteger(AlarmsDB.HOUR);
        int alarmMinute = alarmData.getAsInteger(AlarmsDB.MINUTE);
        
        return ValidateDay(alarmData, rightNow.get(Calendar.DAY_OF_WEEK)) && (hour == alarmHour) && (minute == alarmMinute);
    }
    
    /**
     * Maps a Calendar.DAY_OF_WEEK value to the alarm's matching day flag, for example
     * Calendar.MONDAY to the MONDAY value. Any other value leaves the result false.
     */
    private boolean ValidateDay(ContentValues alarmData, int DayInt)
    {
        boolean dayRet = false;
        switch(DayInt)
        {
            case Calendar.SUNDAY:
                dayRet = alarmData.getAsBoolean(AlarmsDB.SUNDAY);
                break;
            case Calendar.MONDAY:
                dayRet = alarmData.getAsBoolean(AlarmsDB.MONDAY);
                break;
            case Calendar.TUESDAY:
                dayRet = alarmData.getAsBoolean(AlarmsDB.TUESDAY);
                break;
            case Calendar.WEDNESDAY:
                dayRet = alarmData.getAsBoolean(AlarmsDB.WEDNESDAY);
                break;
            case Calendar.THURSDAY:
                dayRet = alarmData.getAsBoolean(AlarmsDB.THURSDAY);
                break;
            case Calendar.FRIDAY:
                dayRet = alarmData.getAsBoolean(AlarmsDB.FRIDAY);
                break;
            case Calendar.SATURDAY:
                dayRet = alarmData.getAsBoolean(AlarmsDB.SATURDAY);
                break;
        }
        
        return dayRet;
    }

	/***** Setting the alarm sound song *****/
	private boolean InitAlarmSong(MediaPlayer song, int resource)
	{
	    boolean retVal = false;
		Uri alarmSound = Uri.parse("android.resource://" +  this.getPackageName() + "/" + resource);
		try
		{
			song.setDataSource(getBaseContext(), alarmSound);
			// The stream type is set before prepare(), because MediaPlayer applies the stream type
			// when it is prepared.
			song.setAudioStreamType(AudioManager.STREAM_ALARM);
			// Preparation is synchronous. Any of the caught exceptions makes the method return
			// false, and the caller then skips start().
			song.prepare();
			retVal = true;
		}
		catch (IllegalArgumentException e)
        {
		    retVal = false;
        }
        catch (IllegalStateException e)
        {
            retVal = false;
        }
        catch (Resources.NotFoundException e)
        {
            retVal = false;
        }
        catch (IOException e)
        {
            retVal = false;
        }
		return retVal;
	}
}

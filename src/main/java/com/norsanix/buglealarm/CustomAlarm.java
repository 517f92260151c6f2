/*
 * Builds an alarm-editing dialog whose settings live in one ContentValues record, loaded from
 * AlarmsDB by name or created with defaults and saved on first use. The constructor must run
 * first: it fills contentValues, which every getter, setter and the scheduling path read.
 * Scheduling runs SetReceiver, which wraps the record in a broadcast PendingIntent, and then
 * SetAlarm, which registers it with AlarmManager to repeat daily. The time picker, the weekday
 * checkboxes and the Set button all write into the same contentValues, and only Save,
 * SetEnableStatus and SetLoopStatus persist it.
 */
package com.norsanix.buglealarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

public class CustomAlarm extends AlertDialog.Builder
{
	private AlarmsDB db;
	
	private Context context;
	
	private Intent intent;
	
	private PendingIntent pendingIntent;
	
	private AlarmManager alarmManager;
	
	private ContentValues contentValues;
	
	/**
	 * Indexed Sunday=0 through Saturday=6, and handed to setMultiChoiceItems as the checked state,
	 * so it must stay in step with the day keys in contentValues.
	 */
	private boolean[] weekdays = new boolean[DAYSINWEEK];
	
	private TimePickerDialog timePicker;
	
	protected MediaPlayer song;  
	
	protected Button playButtonView;
	
	protected boolean isPlaying;
	
	static final int DAYSINWEEK = 7;
	/**
	 * One day in milliseconds.
	 */
	static final long ONEDAY = AlarmManager.INTERVAL_DAY;
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
			new TimePickerDialog.OnTimeSetListener() {
	    // Stores the picked time and then re-shows a dialog built from this builder, so the user
	    // returns to the alarm editor; nothing is persisted until Set.
	    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
	        SetHour(selectedHour);
	        SetMinute(selectedMinute);
	        CustomAlarm.this.create().show();
	    }
	};

	
	public CustomAlarm(Context context,				
			String name,			
			int ResourceId, 
			int hour, 
			int minute,
			boolean Enabled)
	{
		super(context);
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		isPlaying = false;
		
		db = new AlarmsDB(this.context);
		contentValues = db.GetAlarmData(name);
		// An existing record wins over the arguments: its stored "enable" flag replaces Enabled,
		// and the hour, minute and resource arguments are ignored.
		if(contentValues.size() > 0)
		{
			this.setTitle(name);
			
			weekdays[0] = contentValues.getAsBoolean("sunday");
			weekdays[1] = contentValues.getAsBoolean("monday");
			weekdays[2] = contentValues.getAsBoolean("tuesday");
			weekdays[3] = contentValues.getAsBoolean("wednesday");
			weekdays[4] = contentValues.getAsBoolean("thursday");
			weekdays[5] = contentValues.getAsBoolean("friday");
			weekdays[6] = contentValues.getAsBoolean("saturday");
			
			Enabled = contentValues.getAsBoolean("enable");			
			
		}
		else
		{			
			//Properties
			SetName(name);
			// This also creates a MediaPlayer for the resource, so a new alarm already holds a
			// player before any playback is requested.
			SetResourceId(ResourceId);
		
			contentValues.put("resource", ResourceId);
			// The modulo keeps the stored values in range for positive input, for example hour 30
			// becomes 6; a negative argument stays negative.
			contentValues.put("hour", hour % 24);
			contentValues.put("minute", minute % 60);
			
			//Monday through Friday
			SetDay("sunday", false);
			SetDay("monday", true);
			SetDay("tuesday", true);
			SetDay("wednesday", true);
			SetDay("thursday", true);
			SetDay("friday", true);
			SetDay("saturday", false);
			
			contentValues.put("enable", Enabled);
			
			// The record is reread after saving so that contentValues holds exactly what the
			// database returns.
			Save();
			contentValues = db.GetAlarmData(name);		
			
		}
		db.close();
		
		
		//TimePicker
		timePicker = new TimePickerDialog(this.context, timePickerListener, GetHour(),GetMinute(),
				true);	
			
		//LoadLayout
		setCancelable(true);
		LoadButtonListeners();
						
		
		//Set alarm
		if(Enabled == true)
		{
			//Will set AlarmReceiver by default
			SetReceiver(AlarmReceiver.class);
			SetAlarm();
		}
	}
		
	public void SetReceiver(Class<?> c)
	{						
		intent = new Intent(context, c);
		// The whole record travels as an extra under a package-prefixed key, so the receiver gets
		// the name, resource and flags as they were at scheduling time.
		intent.putExtra(context.getPackageName() + ".bugle", contentValues);

		//Request code is the resource id
		//FLAG_UPDATE_CURRENT = replace the extras of an existing pending intent
		pendingIntent = PendingIntent.getBroadcast(context, 
				contentValues.getAsInteger("resource"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Requires SetReceiver to have run so that pendingIntent is set.
	 */
	public void SetAlarm()
	{		
	    Calendar calendar = Calendar.getInstance();
	    
	    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
	    int currentMinute= calendar.get(Calendar.MINUTE);

	    int hour = contentValues.getAsInteger("hour");
	    int minute = contentValues.getAsInteger("minute");
	    
	    //Set params
	    calendar.set(Calendar.HOUR_OF_DAY, hour);
	    calendar.set(Calendar.MINUTE, minute);
	    calendar.set(Calendar.SECOND, 0);
	    
	    //If in minutes, OR < hour - add 1 Day to calendar
        if( ((hour == currentHour) && (minute <= currentMinute))
        		|| (hour < currentHour) )
        {
        	calendar.add(Calendar.HOUR, 24);
        }
        
	    // Only the hour and minute decide the first trigger, which then repeats every ONEDAY.
	    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 
	    		ONEDAY, pendingIntent);
	}	
	
	public void Save()
	{		
		AlarmsDB db = new AlarmsDB(this.context);
		db.SetAlarmData(contentValues);
		
		db.close();
	}

	/**
	 * Toggles preview playback and returns the new state, which comes from the player itself after
	 * start rather than being assumed true.
	 */
	public boolean PlayStopAlarm()
	{	
		if(isPlaying == true)
		{
			isPlaying = false;
			song.stop();
			song.release();		
		}
		else
		{
			// Any earlier player is released before a new one replaces it.
			if(song != null)
			{
				song.release();
			}
			song = MediaPlayer.create(this.context, GetResourceId());
			song.start();
			isPlaying = song.isPlaying();
		}
		
		return isPlaying;
	}
	
	public boolean IsPlaying()
	{
		return isPlaying;
	}
	
	public void DisplayTimePicker()
	{
		timePicker.show();
	}
	
	public String GetName()
	{
		return contentValues.getAsString("name");		
	}
	
	public void SetName(String name)
	{
		if(name == null)
		{
			name = "unknown";
		}
		this.setTitle(name);
		contentValues.put("name", name);		
	}
	
	public int GetResourceId()
	{
		return contentValues.getAsInteger("resource");		
	}
	
	public void SetResourceId(int resource)
	{
		contentValues.put("resource", resource);
		if(song != null)
		{
			song.release();	
		}
		song = MediaPlayer.create(this.context, resource);
	}
	
	public boolean GetEnableStatus()
	{
		return contentValues.getAsBoolean("enable");		
	}
	
	/**
	 * Persists first, then either re-arms with fresh extras or cancels the pending intent that the
	 * last SetReceiver call stored.
	 */
	public void SetEnableStatus(boolean enabled)
	{
		contentValues.put("enable", enabled);	
		Save();
		
		if(enabled == true)
		{
    		//Will set AlarmReceiver by default
			SetReceiver(AlarmReceiver.class);
			SetAlarm();
		}
		else
		{
			alarmManager.cancel(pendingIntent);
		}
	}
	
	public boolean GetLoopStatus()
	{
		return contentValues.getAsBoolean("loop");		
	}
	
	/**
	 * Re-arms an enabled alarm after saving so the scheduled intent carries the new loop value in
	 * its extras.
	 */
	public void SetLoopStatus(boolean loop)
	{
		contentValues.put("loop", loop);	
		Save();
		
		if(GetEnableStatus() == true)
		{
    		//Will set AlarmReceiver by default
			SetReceiver(AlarmReceiver.class);
			SetAlarm();
		}		
	}
	
	public int GetHour()
	{
		return contentValues.getAsInteger("hour");	
	}

	public void SetHour(int hour)
	{
		contentValues.put("hour", hour % 24);		
	}

	public int GetMinute()
	{
		return contentValues.getAsInteger("minute");	
	}
	
	public void SetMinute(int minute)
	{
		contentValues.put("minute", minute % 60);		
	}

	public boolean GetDay(String weekday)
	{
		// Keys are lower case, so "Monday" and "monday" match; for a name that is not stored,
		// ContentValues returns null and the unboxing to boolean throws.
		String day = weekday.toLowerCase();
		return contentValues.getAsBoolean(day);		
	}
	
	/**
	 * The day must be 0 to 6, because it indexes weekdays directly; any other value throws there.
	 */
	private void SetDay(int day, boolean enabled)
	{
		switch(day)
		{
		case 0:
			contentValues.put("sunday", enabled);
			break;
		case 1:
			contentValues.put("monday", enabled);
			break;
		case 2:
			contentValues.put("tuesday", enabled);
			break;
		case 3:
			contentValues.put("wednesday", enabled);
			break;
		case 4:
			contentValues.put("thursday", enabled);
			break;
		case 5:
			contentValues.put("friday", enabled);
			break;
		case 6:
			contentValues.put("saturday", enabled);
			break;
		}
		weekdays[day] = enabled;
	}
	
	/**
	 * An unrecognised name matches no branch and changes nothing.
	 */
	public void SetDay(String weekday, boolean enabled)
	{
		String day = weekday.toLowerCase();
		
		if(day.equals("sunday"))
		{
			SetDay(0,enabled);
		}
		else if (day.equals("monday"))
		{
			SetDay(1,enabled);
		}
		else if (day.equals("tuesday"))
		{
			SetDay(2,enabled);
		}
		else if (day.equals("wednesday"))
		{
			SetDay(3,enabled);
		}
		else if (day.equals("thursday"))
		{
			SetDay(4,enabled);
		}
		else if (day.equals("friday"))
		{
			SetDay(5,enabled);
		}
		else if (day.equals("saturday"))
		{
			SetDay(6,enabled);
		}
	}	
	
	private void LoadButtonListeners()
	{
		// These labels must keep the same Sunday-first order as the weekdays array and the
		// numbering of SetDay(int).
		String[] WEEKDAYS =  { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

        this.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			/**
			 * Saves the alarm and reschedules it when enabled
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Save();
				
				if(GetEnableStatus())
				{
		    		//Will set AlarmReceiver by default
					SetReceiver(AlarmReceiver.class);
					SetAlarm();
				}
			}
		});
        
        this.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			/**
			 * Closes the dialog without saving
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});

        this.setMultiChoiceItems(WEEKDAYS, weekdays, new DialogInterface.OnMultiChoiceClickListener() 
        {
		   @Override
		   public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) 
		   {
			   // Updates both contentValues and weekdays; the change stays in memory until Save.
			   SetDay(which,isChecked);
		   }
        });
        
	}

}

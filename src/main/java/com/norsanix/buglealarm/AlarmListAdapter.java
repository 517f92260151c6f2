/*
 * Binds a list of CustomAlarm objects to list rows, each with an enable toggle, a loop toggle, a
 * name and a play/stop button. Each row's views are cached in a RowItem stored as the row's tag,
 * so a recycled row is found again without lookups. Each control's tag holds the alarm it
 * currently shows, and the click listeners read the alarm from that tag rather than from the
 * position. Each alarm keeps a reference to the play button of its latest row. Together with
 * lastPlayIndex, this lets starting one sound stop the previous one and reset that row's icon.
 */
package com.norsanix.buglealarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmListAdapter extends BaseAdapter
{
    /**
     * Caches one row's child views. The lookups by id run only when the row is first inflated.
     */
    static class RowItem
    {
       Button enableButton, loopButton, playButton;
       TextView name;
    }
    public RowItem alarmItem;
    private LayoutInflater xmlInflater;
    // Use this to keep track of last song played, so we can stop it if another is started.
    public int lastPlayIndex;
    
    private Context context;
    /**
     * The list is held by reference, so items the caller adds or removes show up in getCount and
     * getView.
     */
    private ArrayList<CustomAlarm> alarms;

    public AlarmListAdapter(Context context, ArrayList<CustomAlarm> alarms)
    {
        this.context = context;  
        this.alarms = alarms;
        
        xmlInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() // Return number of items in this collection
    {
        // A null list gives an empty list view instead of an exception.
        if(alarms == null) 
            return 0;
        return alarms.size();
    }
    
    @Override
    public Object getItem(int position) // Return the item specified by the position
    {
        return alarms.get(position);
    }
    
    @Override
    public long getItemId(int position) // Return the id for this item to use in other operations
    {
        // The id is just the position, so it changes when items before it are removed.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        RowItem alarmItem;
        if (convertView == null)
        {
            // The layout is inflated with no parent. The list view attaches the returned row
            // itself.
            convertView = xmlInflater.inflate(R.layout.alarm_layout, null);
            
            alarmItem = new RowItem();
            alarmItem.enableButton = (Button) convertView.findViewById(R.id.enable_id);
            alarmItem.loopButton = (Button) convertView.findViewById(R.id.repeat_id);
            alarmItem.name = (TextView) convertView.findViewById(R.id.text_id);
            alarmItem.playButton = (Button) convertView.findViewById(R.id.playbutton_id);
            convertView.setTag(alarmItem);
        }
        else
            alarmItem = (RowItem) convertView.getTag();
        
        // Every state is set again on each bind, because a recycled row may still show another
        // alarm's icons.
        if (alarms.get(position).GetEnableStatus())
            alarmItem.enableButton.setBackgroundResource(R.drawable.btn_check_buttonless_on);
        else
            alarmItem.enableButton.setBackgroundResource(R.drawable.btn_check_buttonless_off);
        
        // The tags are reset on each bind so that the listeners act on the alarm now shown in this
        // row, not the one it was first built for.
        alarmItem.enableButton.setTag(alarms.get(position));
        
        if (alarms.get(position).GetLoopStatus())
            alarmItem.loopButton.setBackgroundResource(R.drawable.ic_popup_sync_2_on);
        else
            alarmItem.loopButton.setBackgroundResource(R.drawable.ic_popup_sync_2);
        
        alarmItem.loopButton.setTag(alarms.get(position));
        
        alarmItem.name.setText(alarms.get(position).GetName());
        alarmItem.name.setFocusable(true);
        alarmItem.name.setClickable(true);
        alarmItem.name.setTag(alarms.get(position));
        
        // During binding, a row whose alarm is playing becomes the tracked last-played row.
        if (alarms.get(position).IsPlaying())
        {
            lastPlayIndex = position;
            alarmItem.playButton.setBackgroundResource(R.drawable.button_bugle_stop);
        }
        else
            alarmItem.playButton.setBackgroundResource(R.drawable.button_bugle_play);
        
        alarmItem.playButton.setTag(alarms.get(position));
        // This keeps a reference to this button to change the play graphic
        alarms.get(position).playButtonView = alarmItem.playButton;

        // The listeners are replaced on every bind. Each toggle flips both the icon and the
        // alarm's flag, so the two stay in step.
        alarmItem.enableButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomAlarm tempAlarm = (CustomAlarm)v.getTag();
                if (tempAlarm.GetEnableStatus())
                {
                    v.setBackgroundResource(R.drawable.btn_check_buttonless_off);
                    tempAlarm.SetEnableStatus(false);
                }
                else
                {
                    v.setBackgroundResource(R.drawable.btn_check_buttonless_on);                           
                    tempAlarm.SetEnableStatus(true);
                }
            }
        });
        
        alarmItem.loopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomAlarm tempAlarm = (CustomAlarm)v.getTag();
                if (tempAlarm.GetLoopStatus())
                {
                    v.setBackgroundResource(R.drawable.ic_popup_sync_2);
                    tempAlarm.SetLoopStatus(false);
                }
                else
                {
                    v.setBackgroundResource(R.drawable.ic_popup_sync_2_on);
                    tempAlarm.SetLoopStatus(true);
                }
            }
        });
        
        // Tapping the name opens the alarm's time picker.
        alarmItem.name.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomAlarm tempAlarm = (CustomAlarm)v.getTag();    
                tempAlarm.DisplayTimePicker();
            }
        });

        alarmItem.playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final CustomAlarm alarm = (CustomAlarm)v.getTag();
                // A true result is treated as "now playing": the button shows the stop icon, and
                // any other alarm that was playing is stopped.
                if(alarm.PlayStopAlarm())
                {
                    v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bugle_stop));
                    
                    // For example, if lastPlayIndex is 0 and the alarm at index 2 starts, alarm 0
                    // is stopped if it is still playing, its icon is reset, and lastPlayIndex
                    // becomes 2.
                    if(lastPlayIndex != alarms.indexOf(alarm))  // Is this playing the same song that might already be playing?
                    {
                        // If there is a song playing stop it from playing and change its playButton graphic
                        if(alarms.get(lastPlayIndex).IsPlaying())
                        {
                            alarms.get(lastPlayIndex).PlayStopAlarm();
                        }
                        // The previous row's icon is reset even if its song had already stopped on
                        // its own, unless its row has been recycled for another alarm since.
                        if(alarms.get(lastPlayIndex).playButtonView.getTag() == alarms.get(lastPlayIndex))
                            alarms.get(lastPlayIndex).playButtonView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bugle_play));
                    }
                    // This is recorded only when a sound starts. Stopping a sound leaves the last
                    // index unchanged.
                    lastPlayIndex = alarms.indexOf(alarm);
                }
                else
                {
                    v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bugle_play));
                }
                
                // alarm.song is read after PlayStopAlarm, and the completion listener is
                // registered again on every play or stop press.
                alarm.song.setOnCompletionListener(new MediaPlayer.OnCompletionListener()  // Want to know when MP is done playing so we can change graphic back to "Play"
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // A row recycled for another alarm since shows that alarm's icon.
                        if(alarm.playButtonView.getTag() == alarm)
                            alarm.playButtonView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_bugle_play));
                        // Clearing the flag makes the next bind of this alarm show the play icon.
                        alarm.isPlaying = false;
                    }
                });
            } // onClick
        });
        
        return convertView;
    }
}

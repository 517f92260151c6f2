/*
 * Opens and upgrades the bugle_alarm.db SQLite database, which holds one table of alarms keyed by
 * a unique name. Each alarm row stores the sound resource id, the hour and minute, one 0/1 flag
 * for each weekday, and enable and loop flags. GetAlarmData reads one row into a ContentValues and
 * turns the flags into Booleans, the form AlarmActivity checks. SetAlarmData replaces the row with
 * the same name. Each of these calls opens the database and closes it again before returning.
 */
package com.norsanix.buglealarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class AlarmsDB extends SQLiteOpenHelper
{
	private static final String TABLE_NAME = "alarm";
	private static final String DATABASE_NAME = "bugle_alarm.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 3;
	private final Context context;
	
	/**
	 * These column names double as the ContentValues keys passed between this class, the receiver
	 * and AlarmActivity.
	 */
	static final String NAME = "name";
	static final String RESOURCE = "resource";
	static final String HOUR = "hour";
	static final String MINUTE = "minute";
	static final String SUNDAY = "sunday";
	static final String MONDAY = "monday";
	static final String TUESDAY = "tuesday";
	static final String WEDNESDAY = "wednesday";
	static final String THURSDAY = "thursday";
	static final String FRIDAY = "friday";
	static final String SATURDAY = "saturday";
	static final String ENABLE = "enable";
	static final String LOOP = "loop";
	
	AlarmsDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	    CreateTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws SQLException
	{
	    // The context is kept so this toast can be shown during an upgrade.
	    Toast.makeText(context, "Upgrading " + DATABASE_NAME + " from version " + oldVersion + " to version " + newVersion + ".", Toast.LENGTH_LONG).show();
	    try
        {
	        // An upgrade from version 1 to version 2 or later adds the enable and loop columns;
	        // a version 2 table has them already and is kept as it is.
	        if(newVersion >= 2)
	        {
	            if(oldVersion < 2)
	            {
	                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + ENABLE + " INTEGER(1);");
	                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + LOOP + " INTEGER(1);");
	            }
	        }
	        else
	        {
	            // This branch runs only for a target version below 2. The table is rebuilt, and
	            // all stored alarms are lost.
	            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
	            CreateTable(db);
	        }
        }
        catch(SQLException e)
        {
            // Any SQL error during the upgrade falls back to dropping the table and recreating it,
            // which loses all rows.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            CreateTable(db);
        }
	}

/**********************************************************************
* CreateTable function
* 
* Handles creating the tables needed for database operations if they
* have not already been created.
**********************************************************************/
	private void CreateTable(SQLiteDatabase db) throws SQLException
	{
	    try
	    {
	        // The UNIQUE name column is what lets the replace in SetAlarmData overwrite an alarm
	        // with the same name.
	        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(name TEXT UNIQUE, resource INTEGER, hour INTEGER(1), minute INTEGER(1), sunday INTEGER(1), monday INTEGER(1), tuesday INTEGER(1), wednesday INTEGER(1), thursday INTEGER(1), friday INTEGER(1), saturday INTEGER(1), enable INTEGER(1), loop INTEGER(1));");
	    }
	    catch(SQLException e)
	    {
	        // A failed create closes the database and returns without rethrowing.
	        db.close();
	    }
	}
	
/*************************************************************************
* GetAlarmData function
* @param  alarmName
* @return ContentValues
* To get all the alarm data from the database based on its name.
*************************************************************************/
    public ContentValues GetAlarmData(String alarmName)
    {
    	ContentValues alarmData = new ContentValues();
    	SQLiteDatabase mDB = this.getReadableDatabase();
    	// The name is passed as a bound argument, not joined into the SQL.
    	Cursor rs = mDB.rawQuery("SELECT name, resource, hour, minute, sunday, monday, tuesday, wednesday, thursday, friday, saturday, enable, loop FROM " + TABLE_NAME + " WHERE name = ?" , new String[]{alarmName});
    	// When no row has this name, an empty ContentValues is returned.
    	if (rs.getCount() > 0)
    	{
    		rs.moveToFirst();
    		alarmData.put(NAME, rs.getString(rs.getColumnIndex(NAME)));
    		alarmData.put(RESOURCE, rs.getInt(rs.getColumnIndex(RESOURCE)));
    		alarmData.put(HOUR, rs.getInt(rs.getColumnIndex(HOUR)));
    		alarmData.put(MINUTE, rs.getInt(rs.getColumnIndex(MINUTE)));
    		// Stored flags are 0 or 1 integers. Any nonzero value, such as 1, becomes true.
    		alarmData.put(SUNDAY, (rs.getInt(rs.getColumnIndex(SUNDAY)) != 0));
    		alarmData.put(MONDAY, (rs.getInt(rs.getColumnIndex(MONDAY)) != 0));
    		alarmData.put(TUESDAY, (rs.getInt(rs.getColumnIndex(TUESDAY)) != 0));
    		alarmData.put(WEDNESDAY, (rs.getInt(rs.getColumnIndex(WEDNESDAY)) != 0));
    		alarmData.put(THURSDAY, (rs.getInt(rs.getColumnIndex(THURSDAY)) != 0));
    		alarmData.put(FRIDAY, (rs.getInt(rs.getColumnIndex(FRIDAY)) != 0));
    		alarmData.put(SATURDAY, (rs.getInt(rs.getColumnIndex(SATURDAY)) != 0));
            alarmData.put(ENABLE, (rs.getInt(rs.getColumnIndex(ENABLE)) != 0));
            alarmData.put(LOOP, (rs.getInt(rs.getColumnIndex(LOOP)) != 0));
    	}
    	rs.close();
    	mDB.close();
    	return alarmData;
    }
    
/*************************************************************************
* SetAlarmData function
* @param  alarmData
* To set all the alarm data to the database based on its name.
* Any previous data with the same name will be removed.
*************************************************************************/
    public void SetAlarmData(ContentValues alarmData) throws SQLException
    {
    	SQLiteDatabase mDB = this.getWritableDatabase();
    	try
    	{
    		// On a name conflict, replace removes the old row and inserts the new values as a
    		// fresh row.
    		mDB.replaceOrThrow(TABLE_NAME, null, alarmData);
    	}
    	catch(SQLException e)
    	{
    	}
    	// The replace error is caught above, so the database is closed even when the write fails.
    	mDB.close();
    }
}

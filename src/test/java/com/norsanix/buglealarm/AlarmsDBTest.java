/*
 * Checks AlarmsDB's storage. A row written with SetAlarmData reads back equal through
 * GetAlarmData, a second write under the same name replaces the first, and an unknown name gives
 * an empty result. Databases left by older schema versions must keep their rows. OldDatabase
 * writes such a file directly before any AlarmsDB opens it, so the conversion happens on the first
 * Stored call.
 */
package com.norsanix.buglealarm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class AlarmsDBTest extends BugleTest
{
    @Test
    public void AnAlarmIsStoredAndReplacedByName()
    {
        AlarmsDB db = new AlarmsDB(context);
        db.SetAlarmData(Row("Reveille", R.raw.reveille, 6, 30, true));
        assertEquals(Row("Reveille", R.raw.reveille, 6, 30, true), db.GetAlarmData("Reveille"));

        db.SetAlarmData(Row("Reveille", R.raw.reveille, 7, 45, false));
        assertEquals(Row("Reveille", R.raw.reveille, 7, 45, false), db.GetAlarmData("Reveille"));

        // A name never stored gives a ContentValues of size 0 rather than null.
        assertEquals(0, db.GetAlarmData("Taps").size());
    }

    @Test
    public void AVersionOneDatabaseKeepsItsRowsAndGainsEnableAndLoop()
    {
        // The version one table has eleven columns: hour 17, minute 0, then Sunday to Saturday as
        // 0,1,1,1,1,1,0; enable and loop must be added and read back as false.
        OldDatabase(1, "", "17, 0, 0, 1, 1, 1, 1, 1, 0", "Retreat", R.raw.retreat);
        assertEquals(Row("Retreat", R.raw.retreat, 17, 0, false), Stored("Retreat"));
    }

    @Test
    public void AVersionTwoDatabaseKeepsItsRows()
    {
        // Version two already has enable and loop, here 1 and 0, which must survive as true and
        // false.
        OldDatabase(2, ", enable INTEGER(1), loop INTEGER(1)", "6, 30, 0, 1, 1, 1, 1, 1, 0, 1, 0", "Reveille", R.raw.reveille);
        assertEquals(Row("Reveille", R.raw.reveille, 6, 30, true), Stored("Reveille"));
    }

    /** Leaves the database that an older install made, holding one alarm. */
    private void OldDatabase(int version, String newerColumns, String values, String name, int resource)
    {
        // The same file name that AlarmsDB opens, or the old rows would never be seen.
        SQLiteDatabase old = context.openOrCreateDatabase("bugle_alarm.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE alarm(name TEXT UNIQUE, resource INTEGER, hour INTEGER(1), minute INTEGER(1), sunday INTEGER(1), monday INTEGER(1), tuesday INTEGER(1), wednesday INTEGER(1), thursday INTEGER(1), friday INTEGER(1), saturday INTEGER(1)" + newerColumns + ")");
        // Name and resource are bound as arguments; the other values are spliced into the
        // statement text.
        old.execSQL("INSERT INTO alarm VALUES(?, ?, " + values + ")", new Object[] { name, resource });
        // The version written into the file is the number that any conversion of it starts from.
        old.setVersion(version);
        // Closing releases the file so AlarmsDB opens it fresh.
        old.close();
    }
}

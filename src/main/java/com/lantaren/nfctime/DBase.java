/*
 * Opens the SQLite database events.db at version 1 and defines the events and gpsdata tables,
 * their column names and the statements that create them. onCreate builds both tables on first
 * open. onUpgrade drops both and calls onCreate again, so a version change removes all stored
 * rows.
 */
package com.lantaren.nfctime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBase extends SQLiteOpenHelper 
{
	//TABLES
	public static final String TABLE_EVENTS = "events";
	public static final String TABLE_GPSDATA = "gpsdata";
	
	//DATE
	public static final String COLUMN_ID = "primix";
	public static final String COLUMN_ACTION_ID = "actionid";
	/**
	 * Events keep their time twice: as a text timestamp and as separate integer year, month, day,
	 * hour and minute columns, all not null.
	 */
	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_YEAR = "year";
	public static final String COLUMN_MONTH = "month";
	public static final String COLUMN_DAY = "day";
	public static final String COLUMN_HOUR = "hour";
	public static final String COLUMN_MINUTE = "minute";

	public static final String COLUMN_SECOND = "second";
	public static final String COLUMN_DOORNAME = "doorname";
	public static final String COLUMN_KEY = "key";
	/**
	 * Constant names and column text differ here: COLUMN_ERASE is userdelete and COLUMN_ADD is
	 * userappend.
	 */
	public static final String COLUMN_ERASE = "userdelete";
	public static final String COLUMN_ADD = "userappend";
	/**
	 * The three flag columns default to 0 when an insert omits them.
	 */
	public static final String COLUMN_SYNC = "sync";
	
	/**
	 * An integer primary key in SQLite aliases the rowid, so an insert without gpsix still gets a
	 * key.
	 */
	public static final String COLUMN_GPSID = "gpsix";
	/**
	 * The three real columns default to -1.0, but every text column is not null, so an insert must
	 * supply all address strings, even empty ones.
	 */
	public static final String COLUMN_GPSLATITUDE = "gpslatitude";
	public static final String COLUMN_GPSLONGITUDE = "gpslongitude";
	public static final String COLUMN_GPSDISTANCE = "gpsdistance";
	public static final String COLUMN_COUNTRY = "country";
	public static final String COLUMN_POSTALCODE = "postalcode";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_STREET = "street";
	public static final String COLUMN_NO = "no";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_PHONE = "phone";

	////////////////////////////////////////////////////////////////////////
	private static final String DATABASE_NAME = "events.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// Database creation sql statement
	private static final String EVENT_CREATE = "create table " 
			+ TABLE_EVENTS 
			+ "("
		    + COLUMN_ID + " integer primary key autoincrement, "
		    + COLUMN_ACTION_ID + " integer not null, "
		    + COLUMN_TIMESTAMP + " text not null, " 

			+ COLUMN_YEAR + " integer not null, "
			+ COLUMN_MONTH + " integer not null, "
			+ COLUMN_DAY + " integer not null, "

			+ COLUMN_HOUR + " integer not null, "
			+ COLUMN_MINUTE + " integer not null, "
			+ COLUMN_DOORNAME + " text not null,"
			
			+ COLUMN_KEY + " text not null,"

			+ COLUMN_ERASE + " integer default 0,"
			+ COLUMN_ADD + " integer default 0,"
			+ COLUMN_SYNC + " integer default 0"

			+ ")";

	// Database creation sql statement
	private static final String GPSDATA_CREATE = "create table " 
			+ TABLE_GPSDATA
			+ "("
			+ COLUMN_GPSID + " integer primary key,"
		    + COLUMN_GPSLATITUDE + " real default -1.0,"
		    + COLUMN_GPSLONGITUDE + " real default -1.0,"
		    + COLUMN_GPSDISTANCE + " real default -1.0,"
		    + COLUMN_COUNTRY + " text not null,"
		    + COLUMN_POSTALCODE + " text not null,"
			+ COLUMN_CITY + " text not null," 
			+ COLUMN_STREET + " text not null,"
			+ COLUMN_NO + " text not null,"
			+ COLUMN_URL + " text not null,"
			+ COLUMN_PHONE + " text not null"
			+ ")";

	//CONSTRUCTOR
	public DBase(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) 
	{
		// A failure is logged and thrown on, so the version is not recorded and the next open
		// creates both tables again.
		try
		{
			// SQLiteOpenHelper runs onCreate inside a transaction, so if the second statement
			// fails the first table is rolled back too.
			database.execSQL(EVENT_CREATE);
			database.execSQL(GPSDATA_CREATE);
		} catch (Exception e)
		{
			Log.e("NFCTime/SQLITE DBCREATE", e.toString());
			throw e;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.w(DBase.class.getName(),
		    "Upgrading database from version " + oldVersion + " to "
		        + newVersion + ", which will destroy all old data");
		// Both tables are dropped first so that the plain create statements in onCreate do not
		// fail on tables that still exist.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPSDATA);
		onCreate(db);
	}
}

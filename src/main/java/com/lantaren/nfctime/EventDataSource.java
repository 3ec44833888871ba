/*
 * Keeps app events and their GPS records in two SQLite tables through the DBase helper, and
 * mirrors them in two in-memory sorted maps. Events are keyed by a minute-resolution
 * "yyyyMMddHHmm" string, and GPS records by the id of the event they belong to. open() must run
 * before any query or write, since the database field stays null until then. getAllEvents fills
 * both maps from the tables, and the create and delete methods change table and map together.
 * Deleting a single event only flags its row as erased, while DelAllEvents and clearAll remove
 * rows.
 */
package com.lantaren.nfctime;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TreeMap;

public class EventDataSource {

    private DBase dbHelper;
    /**
     * Column order here fixes the indexes read by cursorToEvent; the timestamp at index 2 is not
     * read back, as the map key is rebuilt from the year to minute fields.
     */
    private String[] allEventColumns = { DBase.COLUMN_ID, DBase.COLUMN_ACTION_ID, DBase.COLUMN_TIMESTAMP, DBase.COLUMN_YEAR, DBase.COLUMN_MONTH, DBase.COLUMN_DAY, DBase.COLUMN_HOUR, DBase.COLUMN_MINUTE, DBase.COLUMN_DOORNAME, DBase.COLUMN_KEY, DBase.COLUMN_ERASE, DBase.COLUMN_ADD, DBase.COLUMN_SYNC };
    /**
     * Order must match the indexes read in cursorToGPSData.
     */
    private String[] allGpsColumns = { DBase.COLUMN_GPSID, DBase.COLUMN_GPSLATITUDE, DBase.COLUMN_GPSLONGITUDE, DBase.COLUMN_GPSDISTANCE, DBase.COLUMN_COUNTRY, DBase.COLUMN_POSTALCODE, DBase.COLUMN_CITY, DBase.COLUMN_STREET, DBase.COLUMN_NO, DBase.COLUMN_URL, DBase.COLUMN_PHONE };
    private SQLiteDatabase database;
    /**
     * Sorted by the timestamp key, so iteration runs in time order; only one event per minute can
     * be held, and a later put for the same minute replaces the earlier one.
     */
    private TreeMap<String, BaseEvent> mValues;
    /**
     * Keyed by GPS id, which createEvent sets to the owning event's id.
     */
    private TreeMap<Long, BaseGPSData> mGPSData;

    public EventDataSource(Context context) {
        dbHelper = new DBase(context);
        mValues = new TreeMap<>();
        mGPSData = new TreeMap<>();
    }

    private void addEvent(BaseEvent evt) {
        String ts = DateToString(evt.getDateTime().getYear(), evt.getDateTime().getMonth(), evt.getDateTime().getDay(), evt.getDateTime().getHour(), evt.getDateTime().getMinute());
        mValues.put(ts, evt);
    }

    private void delEvent(BaseEvent evt) {
        // Removal only hits the entry whose key matches the event's minute; an event that was
        // never loaded into the map, such as an erased one, is just logged.
        String ts = DateToString(evt.getDateTime().getYear(), evt.getDateTime().getMonth(), evt.getDateTime().getDay(), evt.getDateTime().getHour(), evt.getDateTime().getMinute());
        if (mValues.remove(ts) == null) {
            Log.e("NFCTime/delEvent", "remove EVENT failed");
        }
    }

    private void addGPSData(BaseGPSData gps) {
        mGPSData.put(gps.getId(), gps);
    }

    private void delGPSData(Long key) {
        if (mGPSData.remove(key) == null) {
            Log.e("NFCTime/delGPSData", "remove GPSDATA failed");
        }
    }

    public boolean hasGPSData(Long key) {
        return mGPSData.get(key) != null;
    }

    public BaseGPSData getGPSData(Long key) {
        return mGPSData.get(key);
    }

    /**
     * Must be called before any other method that touches the database.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * GregorianCalendar counts months from 0, so m=0 formats as month 01, and it is lenient by
     * default, so mm=60 rolls into the next hour. The key ends in hour and minute, e.g. hh=8, mm=5
     * gives ...0805.
     */
    private String DateToString(int y, int m, int d, int hh, int mm) {
        Date dTime = new GregorianCalendar(y, m, d, hh, mm, 0).getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        return formatter.format(dTime);
    }

    /**
     * Returns null without writing anything when an event already exists for the same minute key.
     * Otherwise it inserts the row, reads it back by its new id to get a BaseEvent carrying that
     * id, stores any GPS data under the same id, and adds the event to the map. Booleans are
     * stored as 1 or 0.
     */
    public BaseEvent createEvent(ActionTyp t, int y, int m, int d, int hh, int mm, String dName, String Key, boolean mDelete, boolean mAdd, boolean mSync, BaseGPSData gps) {
        BaseEvent newEvent = null;
        String timestamp = DateToString(y, m, d, hh, mm);
        if (!mValues.containsKey(timestamp)) {
            ContentValues values = new ContentValues();
            values.put(DBase.COLUMN_ACTION_ID, t.ordinal());
            values.put(DBase.COLUMN_TIMESTAMP, timestamp);
            values.put(DBase.COLUMN_YEAR, y);
            values.put(DBase.COLUMN_MONTH, m);
            values.put(DBase.COLUMN_DAY, d);
            values.put(DBase.COLUMN_HOUR, hh);
            values.put(DBase.COLUMN_MINUTE, mm);
            values.put(DBase.COLUMN_DOORNAME, dName);
            values.put(DBase.COLUMN_KEY, Key);
            values.put(DBase.COLUMN_ERASE, BoolVal(mDelete));
            values.put(DBase.COLUMN_ADD, BoolVal(mAdd));
            values.put(DBase.COLUMN_SYNC, BoolVal(mSync));
            long insertId = database.insert(DBase.TABLE_EVENTS, null, values);
            // Reading the row back gives the event its database-assigned id, which is needed as
            // the GPS key.
            Cursor cursor = database.query(DBase.TABLE_EVENTS, allEventColumns, DBase.COLUMN_ID + " = " + insertId, null, null, null, null);
            cursor.moveToFirst();
            newEvent = cursorToEvent(cursor);
            cursor.close();
            if (gps != null) {
                // Links the GPS record to the event by sharing the id.
                gps.setId(newEvent.getId());
                createGPSDATA(gps);
            }
            addEvent(newEvent);
        }
        return newEvent;
    }

    /**
     * Soft delete: looks the row up in the table rather than the map, removes it from the map, and
     * sets the erase flag so getAllEvents skips it later. The row and its GPS record stay in the
     * tables. Returns false if no row has this id or the update throws.
     */
    public boolean deleteEvent(long id) {
        BaseEvent event = getEvent(id);
        if (event != null) {
            try {
                delEvent(event);
                ContentValues values = new ContentValues();
                values.put(DBase.COLUMN_ERASE,"1");
                database.update(DBase.TABLE_EVENTS, values,DBase.COLUMN_ID + " = " + id ,null);
                return true;
            } catch (Exception ex) {
                Log.e("NFCTime/deleteEvent", ex.toString());
            }
        }
        return false;
    }

    /**
     * Loads GPS rows before events. The maps are not cleared first, so entries with the same key
     * are overwritten and others remain. Any exception is logged and ends the load partway.
     */
    public void getAllEvents() {
        try {
            Cursor cursorgps = database.query(DBase.TABLE_GPSDATA, allGpsColumns, null, null, null, null, null);
            cursorgps.moveToFirst();
            while (!cursorgps.isAfterLast()) {
                addGPSData(cursorToGPSData(cursorgps));
                cursorgps.moveToNext();
            }
            cursorgps.close();
            // Only rows whose erase flag is 0 are loaded, in timestamp order.
            Cursor cursor = database.query(DBase.TABLE_EVENTS, allEventColumns, DBase.COLUMN_ERASE + " = 0", null, null, null, DBase.COLUMN_TIMESTAMP);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                addEvent(cursorToEvent(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("NFCTime/getAllEvents", ex.toString());
        }
    }

    /**
     * Permanently deletes every event dated before the given day, together with its GPS row, from
     * both table and map. Rows flagged as erased are included, and for them the map removal is
     * only logged.
     */
    public void DelAllEvents(int y, int m, int d) {
        try {
            // Strictly-before test on (year, month, day): with m=3 and d=10, rows of the same year
            // with month 2, or with month 3 and day 9, match, but day 10 does not.
            Cursor cursor = database.query(DBase.TABLE_EVENTS, allEventColumns, "year<? or (year=? and month <?) or (year=? and month=? and day <?)", new String[] {Integer.toString(y), Integer.toString(y), Integer.toString(m), Integer.toString(y), Integer.toString(m), Integer.toString(d) }, null, null, "year,month,day");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BaseEvent event = cursorToEvent(cursor);
                deleteGPSDATA(event.getId());
                database.delete(DBase.TABLE_EVENTS, DBase.COLUMN_ID + "=" + event.getId(),null);
                delEvent(event);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("NFCTime/DelAllEvents", ex.toString());
        }
    }

    /**
     * Reads by id straight from the table, so erased rows are found too; returns null when no row
     * matches or the query throws.
     */
    private BaseEvent getEvent(long id) {
        try {
            String sid = DBase.COLUMN_ID + "=" + Long.valueOf(id).toString();
            Cursor cursor = database.query(DBase.TABLE_EVENTS, allEventColumns, sid, null, null, null, null);
            cursor.moveToFirst();
            BaseEvent newEvent = null;
            if (!cursor.isAfterLast()) {
                newEvent = cursorToEvent(cursor);
            }
            cursor.close();
            return newEvent;
        } catch (Exception ex) {
            Log.e("NFCTime/getEvent", ex.toString());
            return null;
        }
    }

    /**
     * The action column holds the enum ordinal, so reordering ActionTyp changes what stored rows
     * mean.
     */
    private BaseEvent cursorToEvent(Cursor cursor) {
        BaseEvent event = new BaseEvent();
        event.setId(cursor.getLong(0));
        event.setActionId(ActionTyp.values()[cursor.getInt(1)]);
        event.getDateTime().setYear(cursor.getInt(3));
        event.getDateTime().setMonth(cursor.getInt(4));
        event.getDateTime().setDay(cursor.getInt(5));
        event.getDateTime().setHour(cursor.getInt(6));
        event.getDateTime().setMinute(cursor.getInt(7));
        event.setDoorName(cursor.getString(8));
        event.setKey(cursor.getString(9));
        event.setUserdelete(cursor.getInt(10));
        event.setUseradd(cursor.getInt(11));
        event.setSync(cursor.getInt(12));
        return event;
    }

    private BaseGPSData cursorToGPSData(Cursor cursor) {
        BaseGPSData gpsdata = new BaseGPSData();
        gpsdata.setId(cursor.getLong(0));
        gpsdata.setGpsLatitude(cursor.getDouble(1));
        gpsdata.setGpsLongitude(cursor.getDouble(2));
        gpsdata.setGpsDistance(cursor.getDouble(3));
        gpsdata.setCountry(cursor.getString(4));
        gpsdata.setPostalCode(cursor.getString(5));
        gpsdata.setCity(cursor.getString(6));
        gpsdata.setStreet(cursor.getString(7));
        gpsdata.setNo(cursor.getString(8));
        gpsdata.setUrl(cursor.getString(9));
        gpsdata.setPhone(cursor.getString(10));
        return gpsdata;
    }

    /**
     * Puts the record into the map before inserting it, so the map holds it even if the insert
     * throws; returns false only when an exception is caught.
     */
    public boolean createGPSDATA(BaseGPSData gps) {
        boolean ret = true;
        try {
            addGPSData(gps);
            ContentValues values = new ContentValues();
            values.put(DBase.COLUMN_GPSID,gps.getId());
            values.put(DBase.COLUMN_GPSLATITUDE,gps.getGpsLatitude());
            values.put(DBase.COLUMN_GPSLONGITUDE,gps.getGpsLongitude());
            values.put(DBase.COLUMN_GPSDISTANCE,gps.getGpsDistance());
            values.put(DBase.COLUMN_COUNTRY,gps.getCountry());
            values.put(DBase.COLUMN_POSTALCODE,gps.getPostalCode());
            values.put(DBase.COLUMN_CITY,gps.getCity());
            values.put(DBase.COLUMN_STREET,gps.getStreet());
            values.put(DBase.COLUMN_NO,gps.getNo());
            values.put(DBase.COLUMN_URL,gps.getUrl());
            values.put(DBase.COLUMN_PHONE,gps.getPhone());
            database.insert(DBase.TABLE_GPSDATA, null, values);
        } catch (Exception ex) {
            Log.e("NFCTime/createGPSDATA", ex.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Removes the map entry (logging when it is absent) and deletes the table row whose GPS id
     * equals the given event id.
     */
    public boolean deleteGPSDATA(long id) {
        boolean ret = true;
        try {
            delGPSData(id);
            database.delete(DBase.TABLE_GPSDATA, DBase.COLUMN_GPSID + "=" + id, null);
        } catch (Exception ex) {
            Log.e("NFCTime/deleteGPSDATA", ex.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Empties both tables and both maps; if a delete throws, it returns false and the maps are
     * left as they were.
     */
    public boolean clearAll() {
        boolean ret = true;
        try {
            database.delete(DBase.TABLE_EVENTS, null, null);
            database.delete(DBase.TABLE_GPSDATA, null, null);
            mValues.clear();
            mGPSData.clear();
        } catch (Exception ex) {
            Log.e("NFCTime/clearAll", ex.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this source.
     */
    public TreeMap<String, BaseEvent> getMap() {
        return mValues;
    }

    private int BoolVal(boolean f) {
        return f ? 1 : 0;
    }

}

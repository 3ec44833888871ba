/*
 * Drives MainActivity under Robolectric, either seeding events.db before start or scanning tags
 * through Host. It then checks the list rows, the stored data, the popup, toasts, started
 * activities and the menu actions. Each test builds a new activity with setup(), so onCreate loads
 * whatever seed left in the database.
 */
package com.lantaren.nfctime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.list);
    }

    private static List<DisplayEvent> rows(MainActivity activity) {
        // Reads the adapter's row list directly.
        return ((EventAdapter) list(activity).getAdapter()).mDisplay;
    }

    private static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    // stores events in events.db before the app starts: each {action, year, month, day, hour, minute}
    private BaseEvent[] seed(BaseGPSData gps, int[]... events) {
        EventDataSource source = new EventDataSource(app);
        source.open();
        BaseEvent[] stored = new BaseEvent[events.length];
        for (int i = 0; i < events.length; i++) {
            int[] e = events[i];
            stored[i] = source.createEvent(ActionTyp.values()[e[0]], e[1], e[2], e[3], e[4], e[5], "Door", "01", false, false, false, i == 0 ? gps : null);
        }
        source.close();
        return stored;
    }

    // a GPS record as the app makes it from a fix
    private BaseGPSData place(double latitude, double longitude) {
        return new BaseGPSData(fix(latitude, longitude), new Geocoder(app), 0);
    }

    private PopupWindow popup() {
        // Null until any popup has been shown.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static void click(MainActivity activity, int position) {
        ListView list = list(activity);
        // Clicks go through a fresh row view; month, week and day rows come first, so the first
        // event of the only day is at position 3.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Host.idle();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped now, so the activity accepts it as a usable last fix.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private ActivityController<MainActivity> startWithGPS() {
        // The permission is granted before start, so the menu's GPS toggle starts the listener at
        // once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = start();
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.gps));
        return controller;
    }

    @Test
    public void aFailedCreateIsNotRecordedAsDone() {
        SQLiteDatabase db = app.openOrCreateDatabase("events.db", 0, null);
        db.execSQL("create table gpsdata (id integer)");
        db.close();
        // A gpsdata table with another shape makes table creation fail; version 0 afterwards shows
        // the failed creation was not recorded as done.
        assertThrows(SQLException.class, () -> new EventDataSource(app).open());
        db = app.openOrCreateDatabase("events.db", 0, null);
        assertEquals(0, db.getVersion());
        db.close();
    }

    @Test
    public void scanStoresOneEventUnderItsMonthWeekAndDay() {
        ActivityController<MainActivity> controller = start();
        Host.scan(controller, "04A1B2C3", "Front door", ActionTyp.TCOMES);
        List<DisplayEvent> rows = rows(controller.get());
        assertEquals(4, rows.size());
        assertEquals(EntryTyp.TMONTH, rows.get(0).getType());
        assertEquals(EntryTyp.TWEEK, rows.get(1).getType());
        assertEquals(EntryTyp.TDAY, rows.get(2).getType());
        BaseEvent event = rows.get(3).getEvent();
        assertEquals("Front door", event.getDoorName());
        assertEquals("04A1B2C3", event.getKey());
        assertEquals(ActionTyp.TCOMES, event.getActionId());
        assertNull(rows.get(3).getGPS());
        assertNull(ShadowToast.getTextOfLatestToast());

        // a second event in the same minute is refused
        Host.scan(controller, "04A1B2C3", null, ActionTyp.TGOES);
        assertEquals(4, rows(controller.get()).size());
        assertEquals(1, MainActivity.mDataSource.getMap().size());
        assertEquals(app.getString(R.string.eventexists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagWithoutTextIsNamedByItsId() {
        ActivityController<MainActivity> controller = start();
        Host.scan(controller, "0A0B", null, ActionTyp.TBREAK);
        BaseEvent event = rows(controller.get()).get(3).getEvent();
        assertEquals("0A0B", event.getDoorName());
        assertEquals(ActionTyp.TBREAK, event.getActionId());
    }

    @Test
    public void scanTakesAFreshLastKnownFix() {
        ActivityController<MainActivity> controller = startWithGPS();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.37, 4.89));
        Host.scan(controller, "04A1B2C3", "Front door", ActionTyp.TCOMES);
        DisplayEvent row = rows(controller.get()).get(3);
        assertEquals(52.37, row.getGPS().getGpsLatitude(), 1e-9);
        assertEquals(4.89, MainActivity.mDataSource.getGPSData(row.getEvent().getId()).getGpsLongitude(), 1e-9);
        // Besides storing the fix, GPS on holds a partial wake lock.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void scanWithoutAFixTakesTheNextOne() {
        ActivityController<MainActivity> controller = startWithGPS();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location old = fix(1, 1);
        // Ten minutes old is too old, so the event waits; the fix simulated afterwards is stored
        // for it and shows on its row.
        old.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
        Host.scan(controller, "04A1B2C3", "Front door", ActionTyp.TCOMES);
        assertNull(rows(controller.get()).get(3).getGPS());

        shadowOf(manager).simulateLocation(fix(48.85, 2.35));
        Host.idle();
        assertEquals(48.85, rows(controller.get()).get(3).getGPS().getGpsLatitude(), 1e-9);
    }

    @Test
    public void popupOpensOnAnEventRowAndClosesOnSecondClickOrScroll() {
        BaseEvent[] events = seed(null, new int[] { 0, 2026, 2, 10, 8, 0 });
        MainActivity activity = start().get();
        ClickListner listener = (ClickListner) list(activity).getOnItemClickListener();
        // Position 2 is the day row, which opens nothing and leaves the id at -1.
        click(activity, 2);
        assertNull(popup());
        assertEquals(-1, listener.getId());

        click(activity, 3);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(events[0].getId(), listener.getId());
        // A second click on the same row closes the popup and clears the id, as does a touch
        // scroll below.
        click(activity, 3);
        assertFalse(popup.isShowing());
        assertEquals(-1, listener.getId());

        click(activity, 3);
        assertTrue(popup.isShowing());
        shadowOf(list(activity)).getOnScrollListener().onScrollStateChanged(list(activity), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertFalse(popup.isShowing());
        assertEquals(-1, listener.getId());
    }

    @Test
    public void deleteFromPopupDropsTheRowAndKeepsItFlagged() {
        BaseEvent[] events = seed(null, new int[] { 0, 2026, 2, 10, 8, 0 }, new int[] { 1, 2026, 2, 10, 9, 0 });
        MainActivity activity = start().get();
        click(activity, 3);
        // Deletes the first event through the popup; the second moves up to position 3, and the
        // table keeps the first row with userdelete set to 1.
        popup().getContentView().findViewById(R.id.delete).performClick();
        Host.idle();
        List<DisplayEvent> rows = rows(activity);
        assertEquals(4, rows.size());
        assertEquals(events[1].getId(), rows.get(3).getEvent().getId());
        try (Cursor cursor = new DBase(app).getReadableDatabase().rawQuery("select userdelete from events where primix = ?",
                new String[] { Long.toString(events[0].getId()) })) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void mapShowsTheEventsPlaceOrSaysThereIsNone() {
        seed(place(52.37, 4.89), new int[] { 0, 2026, 2, 10, 8, 0 }, new int[] { 1, 2026, 2, 10, 9, 0 });
        MainActivity activity = start().get();
        // Position 4 is the second event, seeded without GPS, so no activity starts and the nogps
        // toast shows; position 3 has the fix and opens the map with its coordinates.
        click(activity, 4);
        popup().getContentView().findViewById(R.id.showmap).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.nogps), ShadowToast.getTextOfLatestToast());

        click(activity, 3);
        popup().getContentView().findViewById(R.id.showmap).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(52.37, intent.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(4.89, intent.getDoubleExtra("Longitude", 0), 1e-9);
        // MapsActivity started from that intent puts a SupportMapFragment in R.id.map.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    @Test
    public void decimalMenuChangesTheDayRow() {
        seed(null, new int[] { 0, 2026, 2, 10, 8, 0 }, new int[] { 1, 2026, 2, 10, 9, 30 });
        MainActivity activity = start().get();
        // 8:00 to 9:30 is 90 minutes, shown as 01:30, and in decimal 1.5 hours, shown as 01.50.
        assertEquals("01:30", rows(activity).get(2).strSaldo());
        shadowOf(activity).clickMenuItem(R.id.decimal);
        assertEquals("01.50", rows(activity).get(2).strSaldo());
    }

    @Test
    public void purgeDropsWhatIsBeforeTheChosenDay() {
        BaseEvent[] events = seed(place(1, 1), new int[] { 0, 2026, 2, 9, 8, 0 }, new int[] { 0, 2026, 2, 10, 8, 0 }, new int[] { 0, 2026, 2, 11, 8, 0 });
        MainActivity activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.purge);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is 0-based like Calendar; picking the 10th drops the 9th, the only event with
        // GPS, so gpsdata ends empty and two events remain.
        dialog.updateDate(2026, 2, 10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(2, MainActivity.mDataSource.getMap().size());
        assertEquals(events[1].getId(), rows(activity).get(3).getEvent().getId());
        assertNull(MainActivity.mDataSource.getGPSData(events[0].getId()));
        try (Cursor cursor = new DBase(app).getReadableDatabase().rawQuery("select count(*) from gpsdata", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
    }

    @Test
    public void deleteAllEmptiesTheList() {
        seed(null, new int[] { 0, 2026, 2, 10, 8, 0 });
        MainActivity activity = start().get();
        assertEquals(4, rows(activity).size());
        // Clearing all leaves no month, week or day rows either.
        shadowOf(activity).clickMenuItem(R.id.clearall);
        assertTrue(rows(activity).isEmpty());
    }
}

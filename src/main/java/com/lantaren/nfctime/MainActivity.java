/*
 * Opens the event store, loads it and hands it, with a Setting read from preferences, to the
 * EventAdapter that fills the list. A tag intent, at launch or later through onNewIntent, goes
 * through onTag to a chooser dialog. The chosen action is stored by record() with the current
 * minute and, when GPS is on, a recent fix. Each change to the store ends in refreshDisplayList.
 * The popup's delete and map buttons act on the id the ClickListner holds from its last row click,
 * and the menu flips decimal and GPS and saves each.
 */
package com.lantaren.nfctime;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The start: opens events.db, shows the list of month, week, day and event rows, records an event
 * for each scanned NFC tag, and joins the popup, the options menu and the GPS listener to them.
 */
public class MainActivity extends AppCompatActivity {

    private static final String PREF_DECIMAL = "decimal";
    private static final String PREF_GPS = "gps";
    private static final int REQUEST_GPS = 1;

    /**
     * Static, so tests reach it as MainActivity.mDataSource; each onCreate replaces it with a
     * newly opened store, and onDestroy closes it.
     */
    static EventDataSource mDataSource;
    private SharedPreferences mPreferences;
    private Setting mSetting;
    private EventAdapter mAdapter;
    private ClickListner mClickListner;
    private PopupWindow mPopupWindow;
    private ListenLocation mListenLocation;
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The store is opened and loaded before the adapter is built, so the first
        // refreshDisplayList below already has the stored events.
        mDataSource = new EventDataSource(this);
        mDataSource.open();
        mDataSource.getAllEvents();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSetting = new Setting();
        // Both flags default to false when never saved.
        mSetting.setDecimal(mPreferences.getBoolean(PREF_DECIMAL, false));
        mSetting.setGPS(mPreferences.getBoolean(PREF_GPS, false));

        mClickListner = new ClickListner();
        mAdapter = new EventAdapter(this, mClickListner, mDataSource, new EvtBitmaps(this), mSetting);
        mList = findViewById(R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mClickListner);

        View popupView = getLayoutInflater().inflate(R.layout.popup, null);
        // Measuring with no limits gives the popup view a measured size before it is first shown.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both buttons read the event id the ClickListner stored on its last row click.
        popupView.findViewById(R.id.delete).setOnClickListener(v -> deleteSelected());
        popupView.findViewById(R.id.showmap).setOnClickListener(v -> showMap());
        mClickListner.setPopupView(popupView);
        mClickListner.setPopupWindow(mPopupWindow);
        mClickListner.setAdapter(mAdapter);
        // The scroll listener shares the popup and click listener, so scrolling can close the
        // popup and clear the selected id, as the tests check.
        ScrollListner scrollListner = new ScrollListner();
        scrollListner.setPopupWindow(mPopupWindow);
        scrollListner.setClickListner(mClickListner);
        mList.setOnScrollListener(scrollListner);

        mListenLocation = new ListenLocation(this);
        mListenLocation.setAdapter(mAdapter);
        mListenLocation.setToolbar(toolbar);
        // GPS starts only when saved as on; startGPS may first ask for the permission.
        if (mSetting.getGPS()) {
            startGPS();
        }

        // The list is filled before showToday, since findBydate looks up today's position among
        // the rows. onTag then handles the launch intent, which does nothing unless it is a tag
        // scan.
        mAdapter.refreshDisplayList();
        showToday();
        onTag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onTag(intent);
    }

    @Override
    protected void onDestroy() {
        // GPS is stopped before the store is closed, so no fix is stored after the store is
        // closed.
        mPopupWindow.dismiss();
        mListenLocation.StopGPS();
        mDataSource.close();
        super.onDestroy();
    }

    private void showToday() {
        DateAndTime today = new DateAndTime();
        // A negative position means no row for today, and the list keeps its place.
        int position = mAdapter.findBydate(today.getYear(), today.getMonth(), today.getDay());
        if (position >= 0) {
            mList.setSelection(position);
        }
    }

    // A scanned tag asks which action to record.
    private void onTag(Intent intent) {
        if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        // Two upper-case hex digits per id byte; Formatter prints a byte as unsigned, so (byte)
        // 0xA1 gives "A1", and bytes {0x04, 0xA1} give "04A1".
        for (byte b : intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)) {
            hex.append(String.format("%02X", b));
        }
        String key = hex.toString();
        String doorName = doorName(intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
        String door = (doorName != null) ? doorName : key;
        new AlertDialog.Builder(this)
                .setTitle(door)
                .setItems(R.array.actions, (dialog, which) -> record(ActionTyp.values()[which], door, key))
                .show();
    }

    // The text of the first NDEF text record: a status byte (bit 7 UTF-16, bits 0 to 5 the
    // length of the language code), the language code, then the text.
    private static String doorName(Parcelable[] messages) {
        // Returns null when the intent has no NDEF messages or none of them holds a text record;
        // only the first text record found is read.
        if (messages != null) {
            for (Parcelable message : messages) {
                for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                    if ((record.getTnf() == NdefRecord.TNF_WELL_KNOWN) && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                        byte[] payload = record.getPayload();
                        // A status byte of 0x02 for "en" gives start 3, so a payload of status,
                        // "en" and "Front door" yields "Front door".
                        int start = 1 + (payload[0] & 0x3F);
                        return new String(payload, start, payload.length - start,
                                (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
                    }
                }
            }
        }
        return null;
    }

    private void record(ActionTyp action, String door, String key) {
        // One DateAndTime supplies both the event's minute and the time the pending GPS fix is
        // keyed by.
        DateAndTime now = new DateAndTime();
        BaseGPSData gps = null;
        if (mSetting.getGPS()) {
            Location last = mListenLocation.LastLocation();
            // The last fix is used only if ValidLocation accepts its age; in the tests a fix
            // stamped now is taken and one ten minutes old is not.
            if ((last != null) && mListenLocation.ValidLocation(System.currentTimeMillis(), last.getTime())) {
                gps = mListenLocation.CreateGPSData(last);
            }
        }
        BaseEvent event = mDataSource.createEvent(action, now.getYear(), now.getMonth(), now.getDay(),
                now.getHour(), now.getMinute(), door, key, false, false, false, gps);
        // A null event is shown as an event already there; the tests get it from a second scan in
        // the same minute.
        if (event == null) {
            Toast.makeText(this, R.string.eventexists, Toast.LENGTH_LONG).show();
            return;
        }
        // With GPS on and no usable fix, the event's id and minute are handed to ListenLocation so
        // a later fix can be stored for it.
        if (mSetting.getGPS() && (gps == null)) {
            // the next fix is stored for it
            mListenLocation.PutGPSData(now.toDate().getTime(), event.getId());
        }
        mAdapter.refreshDisplayList();
        showToday();
    }

    private void startGPS() {
        // Without the permission, the request's answer arrives in onRequestPermissionsResult under
        // REQUEST_GPS.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mListenLocation.StartGPS();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_GPS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled; only one permission is asked for,
        // so only the first result is checked.
        if ((requestCode == REQUEST_GPS) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            mListenLocation.StartGPS();
        }
    }

    private void deleteSelected() {
        // The id is read before clearId resets it; the tests show the event stays in the table,
        // flagged userdelete, and leaves the list.
        mDataSource.deleteEvent(mClickListner.getId());
        mPopupWindow.dismiss();
        mClickListner.clearId();
        mAdapter.refreshDisplayList();
    }

    private void showMap() {
        BaseGPSData gps = mDataSource.getGPSData(mClickListner.getId());
        // With no GPS record for the event, a toast replaces the map.
        if (gps == null) {
            Toast.makeText(this, R.string.nogps, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, MapsActivity.class);
        // The tests read these two extras from the started intent.
        intent.putExtra("Latitude", gps.getGpsLatitude());
        intent.putExtra("Longitude", gps.getGpsLongitude());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The check marks mirror the Setting loaded in onCreate.
        menu.findItem(R.id.decimal).setChecked(mSetting.getDecimal());
        menu.findItem(R.id.gps).setChecked(mSetting.getGPS());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.decimal) {
            mSetting.setDecimal(!mSetting.getDecimal());
            item.setChecked(mSetting.getDecimal());
            // Saved with apply, which writes in the background; the list is refreshed because the
            // saldo text follows the decimal flag.
            mPreferences.edit().putBoolean(PREF_DECIMAL, mSetting.getDecimal()).apply();
            mAdapter.refreshDisplayList();
        } else if (id == R.id.gps) {
            mSetting.setGPS(!mSetting.getGPS());
            item.setChecked(mSetting.getGPS());
            mPreferences.edit().putBoolean(PREF_GPS, mSetting.getGPS()).apply();
            // Turning GPS on goes through the permission check; turning it off stops the listener,
            // and the list is left as it is.
            if (mSetting.getGPS()) {
                startGPS();
            } else {
                mListenLocation.StopGPS();
            }
        } else if (id == R.id.purge) {
            DateAndTime today = new DateAndTime();
            // The picker's month is 0-based like DateAndTime's, so its values go to DelAllEvents
            // unchanged; the tests show events before the picked day, and their GPS records,
            // dropped.
            new DatePickerDialog(this, (view, year, month, day) -> {
                mDataSource.DelAllEvents(year, month, day);
                mAdapter.refreshDisplayList();
            }, today.getYear(), today.getMonth(), today.getDay()).show();
        } else if (id == R.id.clearall) {
            mDataSource.clearAll();
            mAdapter.refreshDisplayList();
        } else {
            // Items not handled here go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

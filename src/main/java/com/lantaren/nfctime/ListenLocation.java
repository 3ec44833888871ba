/*
 * Receives GPS fixes, adds up the distance travelled between them for display in the toolbar
 * subtitle, and turns a fix into a saved GPS record for each event queued through PutGPSData.
 * StartGPS registers for updates and takes a timed wake lock, and StopGPS undoes both. A fix that
 * fulfils a queued request resets the distance, so each saved record carries the distance covered
 * since the last reset, in kilometres. Saving goes through MainActivity.mDataSource, which must be
 * open.
 */
package com.lantaren.nfctime;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

class ListenLocation implements LocationListener {

    private LocationManager mLocationManager;
    /**
     * Pending requests: request time in ms, mapped to the event id the GPS record will be stored
     * under.
     */
    private TreeMap<Long, Long> mGPSWaitFor;
    private Geocoder mGeocoder;
    private Context mContext;
    private PowerManager.WakeLock mLock;
    /**
     * Previous fix, used for the distance increment; it is updated on every fix.
     */
    private Location mPrevLocation = null;
    /**
     * Distance in metres.
     */
    private double mDistance = 0;
    /**
     * Set when a distance segment was skipped because the previous fix was too old; shown as a "
     * !" suffix.
     */
    private boolean mLocationError = false;
    private boolean mLogging = true;
    private EventAdapter mAdapter = null;
    private Toolbar mToolbar = null;

    public ListenLocation(Context context) {
        mContext = context;
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(mContext);
        mGPSWaitFor = new TreeMap<>();
        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, mContext.getString(R.string.app_name) + ":WakeLock");
    }

    public void setAdapter(EventAdapter adapter) {
        mAdapter = adapter;
    }

    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    @Override
    public void onLocationChanged(Location location) {
        Iterator<Map.Entry<Long, Long>> it=mGPSWaitFor.entrySet().iterator();
        boolean gotOne = false;
        Log.i("GPS","Location " +  location.toString() );
        if (mLogging) {
            if (mPrevLocation != null) {
                // Adds the segment only if the previous fix is at most three minutes old by the
                // wall clock; otherwise the gap is flagged and that segment is not counted.
                if (ValidLocation(System.currentTimeMillis(), mPrevLocation.getTime())) {
                    mDistance += mPrevLocation.distanceTo(location);
                    ShowDistance();
                } else {
                    mLocationError = true;
                }
            }
        } else {
            Log.i("NFCT","No logging");
        }
        // Every queued request is answered by this fix or dropped, because the map is cleared
        // after the loop whether or not any entry matched.
        if (!mGPSWaitFor.isEmpty()) {
            while (it.hasNext()) {
                Map.Entry<Long, Long> pair = it.next();
                // Matches when the fix is no more than three minutes newer than the request time.
                if (ValidLocation(location.getTime(), pair.getKey())) {
                    BaseGPSData gpsData = CreateGPSData(location);
                    gpsData.setId(pair.getValue());
                    MainActivity.mDataSource.createGPSDATA(gpsData);
                    gotOne = true;
                }
            }
            mGPSWaitFor.clear();
            // After saving, the distance restarts from zero and the list is redrawn to show the
            // new GPS data.
            if (gotOne) {
                EnableLogging();
                ClearDistance();
                if (mAdapter != null) {
                    mAdapter.refreshDisplayList();
                }
            }
        }
        mPrevLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("NFCT","Provider disabled " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("NFCT","Provider enabled " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Toast.makeText(mContext, R.string.gpstatusoutofservice, Toast.LENGTH_SHORT).show();
                break;
            case LocationProvider.AVAILABLE:
                Toast.makeText(mContext, R.string.gpstatusavailable, Toast.LENGTH_SHORT).show();
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Toast.makeText(mContext, R.string.gpstatusunavailable, Toast.LENGTH_SHORT).show();
                break;
        }
        Log.i("NFCT","Status changed " + provider);
    }

    public Location LastLocation() {
        if ((mLocationManager != null) && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Only the GPS provider is asked. Returns null without either location permission, or
            // after StartGPS failed.
            return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    /**
     * Queueing the same timestamp twice keeps only the later event id.
     */
    public void PutGPSData(Long timestamp, Long eventId) {
        mGPSWaitFor.put(timestamp, eventId);
    }

    public void ClearDistance() {
        mDistance = 0;
        mLocationError = false;
        ShowDistance();
    }

    public BaseGPSData CreateGPSData(Location location) {
        return new BaseGPSData(location, mGeocoder, mDistance / 1000);
    }

    /**
     * Requests GPS fixes at most every 1000 ms and 10 m, and holds a partial wake lock for at most
     * 600000 ms (10 minutes). Without either location permission it only shows a toast.
     */
    public void StartGPS(){
        try {
            if (mLocationManager != null) {
                int permiss1 = PackageManager.PERMISSION_DENIED;
                int permiss2 = PackageManager.PERMISSION_DENIED;
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    permiss1 = PackageManager.PERMISSION_GRANTED;
                }
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    permiss2 = PackageManager.PERMISSION_GRANTED;
                }
                if (permiss1 == PackageManager.PERMISSION_GRANTED || permiss2 == PackageManager.PERMISSION_GRANTED) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
                    if (mLock != null) {
                        mLock.acquire(600000);
                    }
                } else {
                    Toast.makeText(mContext, "GPS NO Permission", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            // After a failure both are dropped, so StopGPS later does nothing.
            mLocationManager = null;
            mLock = null;
            Log.e("NFCTime/StartGPS", ex.toString());
        }
    }

    public void StopGPS(){
        try {
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }
            if (mLock != null) {
                // The timed lock may already have expired, so it is released only while held.
                if (mLock.isHeld()) {
                    mLock.release();
                }
            }
        } catch (Exception ex) {
            Log.e("NFCTime/StopGPS", ex.toString());
        }
    }

    public void EnableLogging() {
        mLogging = true;
    }

    /**
     * Below 500 m the subtitle is cleared; from 500 m it shows kilometres to two places, e.g.
     * 1234.5 m gives 1.23 KM, using the default locale's decimal mark.
     */
    private void ShowDistance() {
        String strShow = "";
        if (mDistance >= 500) {
            strShow = String.format("%.2f", mDistance / 1000) + " KM";
            if (mLocationError) {
                strShow += " !";
            }
        }
        if (mToolbar != null) {
            mToolbar.setSubtitle(strShow);
        }
    }

    // a location counts as valid if it is at most three minutes newer than the reference time
    public boolean ValidLocation(long now, long lastlocation) {
        // Negative differences also pass; the limit works out to 180000 ms.
        return (now - lastlocation <= 1000 * 60 * 3);
    }
}

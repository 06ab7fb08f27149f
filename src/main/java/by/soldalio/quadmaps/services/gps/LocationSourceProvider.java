/*
 * Wraps Android's LocationManager as one shared listener that registers for updates on a single
 * provider and forwards each fix to every registered SimpleLocationListener. Callers add listeners
 * and then call startFindLocations, which cancels the previous registration before requesting
 * updates. stopFindLocations cancels the registration, and getStatus reports whether a request is
 * active. getLastLocation separately picks the newest cached fix among enabled providers and
 * stores its coordinates in Settings, whose saved coordinates serve as the fallback. Calls that
 * read a fix or change the registration first check that fine or coarse location permission is
 * granted.
 */
package by.soldalio.quadmaps.services.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import by.soldalio.quadmaps.model.Settings;

import java.util.HashSet;
import java.util.Set;

public class LocationSourceProvider implements LocationListener{

    public enum Status{
        RUNNING, STOP
    }

    /**
     * The context passed on the first getInstance call is kept for the singleton's lifetime;
     * contexts passed on later calls are ignored.
     */
    private Context mContext;
    private LocationManager mLocationManager;

    /**
     * RUNNING only after requestLocationUpdates has been called; STOP at creation and after
     * stopFindLocations gets past its permission check.
     */
    private Status mStatus;

    /**
     * Both values are zero, so updates are requested with no minimum distance or interval between
     * them.
     */
    private float mMinDistanceChangeForUpdates;
    private long mMinTimeBwUpdates;
    /**
     * This is a set, so adding the same listener twice still delivers each fix once, and the
     * notification order is not defined.
     */
    private Set<SimpleLocationListener> listenersGPS = new HashSet<>();

    private final Settings mSettings;

    private static LocationSourceProvider instance;

    public static LocationSourceProvider getInstance(Context context){
        if (instance == null){
            synchronized (LocationSourceProvider.class){
                if (instance == null){
                    instance = new LocationSourceProvider(context);
                }
            }
        }
        return instance;
    }

    private LocationSourceProvider(Context context){
        mContext = context;
        mStatus = Status.STOP;
        mMinDistanceChangeForUpdates = 0f; // 0 m
        mMinTimeBwUpdates = 0; // 0 ms
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        mSettings = Settings.getInstance();
    }

    public Status getStatus() {
        return mStatus;
    }

    private void notifyListeners(Location location) {
        for (SimpleLocationListener listener : listenersGPS) {
            listener.onLocationChanged(location);
        }
    }

    public void addLocationListener(SimpleLocationListener listener){
        listenersGPS.add(listener);
    }

    public void removeLocationListener(SimpleLocationListener listener) {
        listenersGPS.remove(listener);
    }

    public boolean isEnabledProvider(String provider){
        // A null manager, meaning the system service was not available, counts as a disabled
        // provider.
        if (mLocationManager==null){
            return false;
        }
        return mLocationManager.isProviderEnabled(provider);
    }

    public boolean isEnabledGPSProvider(){
        return isEnabledProvider(LocationManager.GPS_PROVIDER);
    }

    public boolean isEnabledNetworkProvider(){
        return isEnabledProvider(LocationManager.NETWORK_PROVIDER);
    }

    // --------------- Method for last known location ------------------------

    private Location getLastLocation(String ... providers){
        // Starts from the coordinates saved in Settings, and lastLocationTime begins at 0, so any
        // cached fix with a positive time replaces them.
        Location retLocation = new Location("");
        retLocation.setLatitude(mSettings.getLastLatitude());
        retLocation.setLongitude(mSettings.getLastLongitude());
        long lastLocationTime = 0;
        for (String provider: providers) {
            if (isEnabledProvider(provider)) {
                // Without either location permission, the saved coordinates are returned at once
                // and Settings is not rewritten.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return retLocation;
                }
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null) {
                    // Keeps the newest fix: a GPS fix at time 100 and a network fix at time 200
                    // yield the network fix.
                    if (location.getTime() > lastLocationTime) {
                        lastLocationTime = location.getTime();
                        retLocation = location;
                    }
                }
            }
        }
        // Whichever location won is saved, so the next call falls back to it.
        mSettings.setLastLatitude (retLocation.getLatitude());
        mSettings.setLastLongitude (retLocation.getLongitude());
        mSettings.save();
        return retLocation;
    }

    public Location getLastLocation(){
        return getLastLocation(getDefaultProviders());
    }



    public void startFindLocations(String ... providers){
        if (mLocationManager==null){
            return;
        }
        // Any previous registration is cleared first, so at most one provider feeds this listener.
        stopFindLocations();
        for(String provider : providers){
            if (isEnabledProvider(provider)){
                startFindLocations(provider);
                // Only the first enabled provider in the given order is used, so with the
                // defaults, network is used only when GPS is disabled.
                break;
            }
        }
    }

    public void startFindLocations(String provider){
        if (mLocationManager==null || provider == null){
            return;
        }
        if (!isEnabledProvider(provider)){
            return;
        }
        // A disabled provider or a missing permission makes the method return silently, leaving
        // the status as it was.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mLocationManager.requestLocationUpdates(provider, mMinTimeBwUpdates, mMinDistanceChangeForUpdates, this);
        mStatus = Status.RUNNING;
    }

    public void stopFindLocations(){
        if (mLocationManager != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // When permission has been revoked, removeUpdates is not called and the status
                // stays unchanged.
                return;
            }
            mLocationManager.removeUpdates(LocationSourceProvider.this);
        }
        mStatus = Status.STOP;
    }



    public String[] getDefaultProviders() {
        // Returns a new array on each call with GPS first, which gives GPS priority in both
        // startFindLocations and getLastLocation.
        return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    }

    // ---------------- Implement LocationListener ----------------------
    @Override
    public void onLocationChanged(Location location) {
        notifyListeners(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public interface SimpleLocationListener{
        void onLocationChanged(Location location);
    }
}

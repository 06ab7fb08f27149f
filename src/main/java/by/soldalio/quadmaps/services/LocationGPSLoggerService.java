/*
 * Watches GPS fixes and posts a PlaceVisitedEvent when the device stands near a stored place of
 * the current user that qualifies for a visit prompt. onCreate reads the user id, subscribes to
 * GPS updates and gets the place DB service. For each fix, onLocationChanged decides whether to
 * reload places, updatePointList copies the fix, and isValidPlace with isValidLoc picks the first
 * matching place into mPointPlace, which the event carries. The cached place list and the last
 * handled fix are the state shared between calls.
 */
package by.soldalio.quadmaps.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

import by.soldalio.quadmaps.dao.model.PointPlace;
import by.soldalio.quadmaps.events.PlaceVisitedEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlacePointDBService;
import by.soldalio.quadmaps.util.LocationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationGPSLoggerService extends Service implements LocationListener {

    /**
     * Measured in seconds, 1800, to match the seconds-based clock in isValidPlace.
     */
    public static final long THIRTY_MINUTES = 30 * 60L;
    public static final int CIRCLE_RADIUS   = 50;

    private List<PointPlace> mPointPlaceList = new ArrayList<>();
    private PlacePointDBService mPlacePointDBService;
    private LocationManager lm;
    private PointPlace mPointPlace;
    private String mUserId;
    /**
     * Last fix handled; it starts as a blank Location whose coordinates are 0, 0, so the first fix
     * at any other point is processed.
     */
    private Location mLocation;

    @Override
    public void onCreate() {
        mUserId = Settings.getInstance().getCurrentUserId();
        subscribeToLocationUpdates();
        mLocation = new Location(LocationGPSLoggerService.class.getSimpleName());
        mPlacePointDBService = DaoServiceFactory.getInstance().getService(PlacePointDBService.class);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        lm.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Places are reloaded whenever the DB holds more of them than the cache, even at an
        // unchanged position. Otherwise a fix with exactly the same latitude and longitude as the
        // last handled one is ignored.
        if (mPlacePointDBService.readAll().size() > mPointPlaceList.size()) updatePointList(location);
        else {
            if (mLocation.getLatitude() == location.getLatitude() && mLocation.getLongitude() == location.getLongitude())
                return;
            else updatePointList(location);
        }
    }

    private void updatePointList(Location location) {
        mPointPlaceList = mPlacePointDBService.readAll();
        mLocation = new Location(location);
        if (!isValidPlace()) EventBus.getDefault().post(new PlaceVisitedEvent(mPointPlace));
    }

    // Returns false and remembers the place when the user stands inside a place not visited for thirty minutes
    private boolean isValidPlace() {
        // Seconds since the epoch; a place visited at 1000 qualifies only once now exceeds 2800.
        long now = new Date().getTime() / 1000L;
        for (PointPlace place : mPointPlaceList) {
            // A place with no visited time is skipped, and the places after it are still checked.
            if (place.getVisitedTime() == null) continue;
            if (isValidLoc(place) && place.getVisitedTime() + THIRTY_MINUTES < now && place.getUserId().equals(mUserId)) {
                mPointPlace = place;
                return false;
            }
        }
        return true;
    }

    private boolean isValidLoc(PointPlace place) {
        // A place counts only if it is not yet visited, not created by this user, within
        // CIRCLE_RADIUS of the last fix, and cancelled at most twice, so a clickCancel of 3
        // excludes it.
        return !place.getVisited() && !place.getCreateByMy()
                && LocationUtil.pointInCircle(mLocation, place.getGpsLat(), place.getGpsLot(), CIRCLE_RADIUS)
                && place.getClickCancel().intValue() <= 2;
    }

    public void subscribeToLocationUpdates() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Zero time and zero distance ask for every GPS fix. Without either location permission
        // nothing is requested, but lm is already set, so onDestroy can still call removeUpdates.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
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

}

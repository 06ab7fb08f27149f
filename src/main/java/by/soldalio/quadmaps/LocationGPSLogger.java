/*
 * Listens to GPS fixes and posts a PlaceVisitedEvent on the EventBus when the device is within
 * CIRCLE_RADIUS of a qualifying stored place. A place qualifies if it is unvisited, not created by
 * the user, dismissed at most twice, belongs to the current user id, and has a visited time more
 * than THIRTY_MINUTES seconds in the past. Each relevant fix reloads every place from the DB
 * service into mPointPlaceList and copies the fix into mLocation. startTask has to run first,
 * because onLocationChanged uses the mLocation and DB service it sets.
 */
package by.soldalio.quadmaps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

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

public class LocationGPSLogger implements LocationListener {

    public static final int CIRCLE_RADIUS = 50;
    /**
     * In seconds, because isValidPlace compares it with epoch-second timestamps.
     */
    public static final long THIRTY_MINUTES = 1800;
    private Context context;
    private PlacePointDBService mPlacePointDBService;
    private LocationManager lm;
    private Location mLocation;
    private List<PointPlace> mPointPlaceList = new ArrayList<>();
    private PointPlace mPointPlace;

    public LocationGPSLogger(Context context) {
        this.context = context;
    }

    void startTask() {
        subscribeToLocationUpdates();
        // Starts as a Location with latitude and longitude 0, so the first fix at any other
        // position passes the same-position check.
        mLocation = new Location(LocationGPSLogger.class.getSimpleName());
        mPlacePointDBService = DaoServiceFactory.getInstance().getService(PlacePointDBService.class);
    }


    @Override
    public void onLocationChanged(Location location) {
        // If the DB holds more places than the cached list, the list is reloaded even when the
        // position is unchanged, so newly added places are checked at once.
        if (mPlacePointDBService.readAll().size() > mPointPlaceList.size()) {
            updatePointList(location);
        } else
            if (mLocation.getLatitude() == location.getLatitude() && mLocation.getLongitude() == location.getLongitude()) {
                // same position as last time, nothing to check
            } else {
                updatePointList(location);
            }
    }

    private void updatePointList(Location location) {
        mPointPlaceList = mPlacePointDBService.readAll();
        // A copy is stored so later changes to the caller's Location do not affect the next
        // same-position comparison.
        mLocation = new Location(location);
        if (!isValidPlace()) {
            EventBus.getDefault().post(new PlaceVisitedEvent(mPointPlace));
        }
    }

    private boolean isValidPlace() {
        // Epoch seconds. For example, a place visited at 1000 qualifies only once t exceeds 1000 +
        // 1800 = 2800.
        long t = (new Date().getTime() / 1000);
        for (PointPlace pointPlace : mPointPlaceList) {
            // A place with no visited time is skipped, and later places in the list are still
            // checked on this update.
            if (pointPlace.getVisitedTime() == null) {
                continue;
            } else {
                if (isValidLoc(pointPlace) && ((pointPlace.getVisitedTime() + THIRTY_MINUTES) < t && pointPlace.getUserId().equals(Settings.getInstance().getCurrentUserId()))) {
                    // The first qualifying place in list order wins and is kept for the posted
                    // event.
                    mPointPlace = pointPlace;
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isValidLoc(PointPlace pointPlace) {
        // getClickCancel values 0, 1 and 2 pass; 3 or more excludes the place.
        return !pointPlace.getVisited() && !pointPlace.getCreateByMy() && LocationUtil.pointInCircle(mLocation, pointPlace.getGpsLat(), pointPlace.getGpsLot(), CIRCLE_RADIUS) && pointPlace.getClickCancel() <= 2;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public void subscribeToLocationUpdates() {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without either permission no listener is registered; MainActivity calls this again once
        // location is permitted.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A minimum time of 0 and a minimum distance of 0 request every GPS fix the provider
        // delivers.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
    }

}

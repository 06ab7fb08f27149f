/*
 * Connects the app's shared location source to osmdroid's location provider interface.
 * startLocationProvider stores the consumer and registers this object with the
 * LocationSourceProvider singleton, and each update it then receives is forwarded to that
 * consumer. stopLocationProvider unregisters and clears the consumer. getLastKnownLocation reads
 * the last location from the singleton.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import by.soldalio.quadmaps.services.gps.LocationSourceProvider;

import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

public class OSMMyLocationProvider implements IMyLocationProvider,
        LocationSourceProvider.SimpleLocationListener {

    protected Context mContext;

    protected IMyLocationConsumer mMyLocationConsumer;

    public OSMMyLocationProvider(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean startLocationProvider(IMyLocationConsumer myLocationConsumer) {
        mMyLocationConsumer = myLocationConsumer;
        LocationSourceProvider.getInstance(mContext).addLocationListener(this);
        Log.i(OSMMyLocationProvider.class.getSimpleName(), "Add location listener");
        // Always reports success; no permission or availability check happens here.
        return true;
    }

    @Override
    public void stopLocationProvider() {

        LocationSourceProvider.getInstance(mContext).removeLocationListener(this);
        Log.i(OSMMyLocationProvider.class.getSimpleName(), "Remove location listener");

        // Cleared after unregistering, so an update that arrives later is skipped by the null
        // check in onLocationChanged.
        mMyLocationConsumer = null;
    }

    @Override
    public Location getLastKnownLocation() {
        return LocationSourceProvider.getInstance(mContext).getLastLocation();
    }


    @Override
    public void destroy() {

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(OSMMyLocationProvider.class.getSimpleName(), "On location changed");
        if (mMyLocationConsumer != null) {
            mMyLocationConsumer.onLocationChanged(location, this);
        }
    }
}

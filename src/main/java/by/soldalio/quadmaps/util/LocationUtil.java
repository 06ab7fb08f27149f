/*
 * Computes great-circle distances in meters with the haversine formula and tests whether a
 * location lies within a circle of a given center and radius.
 */
package by.soldalio.quadmaps.util;

import android.location.Location;

public class LocationUtil {

    private LocationUtil() {
    }

    public static boolean pointInCircle(final Location firstLocation, double centerLat, double centerLon, double radius) {
        final float distFrom = distFrom(firstLocation.getLatitude(), firstLocation.getLongitude(), centerLat, centerLon);
        // Both values are in meters, and a point exactly on the edge counts as inside.
        return (distFrom - radius) <= 0;
    }

    public static float distFrom(final double lat1, final double lng1, final double lat2, final double lng2) {
        final double earthRadius = 6371000; //meters
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLng = Math.toRadians(lng2 - lng1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: from (0,0) to (0,1), a ≈ 7.6e-5 and c ≈ 0.017453 rad, which gives about 111,195
        // m.
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (float) (earthRadius * c);
    }

}

// Stand-in for osmbonuspack's KmlPoint: a small working replacement written for this project; only the members the app calls.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

public class KmlPoint extends KmlGeometry {

    public GeoPoint getPosition() {
        return mCoordinates.get(0);
    }

    @Override
    public Overlay buildOverlay(MapView map, KmlFeature.Styler styler, KmlPlacemark placemark) {
        Marker marker = new Marker(map);
        marker.setPosition(getPosition());
        marker.setTitle(placemark.mName);
        if (styler != null) {
            styler.onPoint(marker, placemark, this);
        }
        return marker;
    }
}

// Stand-in for osmbonuspack's KmlTrack (gx:Track): a small working replacement written for this project; only the members the app calls.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public class KmlTrack extends KmlGeometry {

    @Override
    public Overlay buildOverlay(MapView map, KmlFeature.Styler styler, KmlPlacemark placemark) {
        Polyline polyline = new Polyline();
        polyline.setPoints(mCoordinates);
        if (styler != null) {
            styler.onTrack(polyline, placemark, this);
        }
        return polyline;
    }
}

// Stand-in for osmbonuspack's KmlPolygon: a small working replacement written for this project; only the members the app calls.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;

import java.util.ArrayList;

public class KmlPolygon extends KmlGeometry {
    public ArrayList<ArrayList<GeoPoint>> mHoles = new ArrayList<>();

    @Override
    public Overlay buildOverlay(MapView map, KmlFeature.Styler styler, KmlPlacemark placemark) {
        Polygon polygon = new Polygon();
        polygon.setPoints(mCoordinates);
        polygon.setHoles(mHoles);
        if (styler != null) {
            styler.onPolygon(polygon, placemark, this);
        }
        return polygon;
    }
}

// Stand-in for osmbonuspack's KmlGeometry: a small working replacement written for this project; only the members the app calls.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

public abstract class KmlGeometry {
    public ArrayList<GeoPoint> mCoordinates = new ArrayList<>();

    public abstract Overlay buildOverlay(MapView map, KmlFeature.Styler styler, KmlPlacemark placemark);
}

// Stand-in for osmbonuspack's KmlPlacemark: a small working replacement written for this project; only the members the app calls.
// A placemark holds its geometries (several for a MultiGeometry or gx:MultiTrack).
package org.osmdroid.bonuspack.kml;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

public class KmlPlacemark extends KmlFeature {
    public ArrayList<KmlGeometry> mGeometries = new ArrayList<>();

    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        if (mGeometries.size() == 1) {
            return mGeometries.get(0).buildOverlay(map, styler, this);
        }
        FolderOverlay folder = new FolderOverlay();
        folder.setName(mName);
        for (KmlGeometry geometry : mGeometries) {
            folder.add(geometry.buildOverlay(map, styler, this));
        }
        return folder;
    }
}

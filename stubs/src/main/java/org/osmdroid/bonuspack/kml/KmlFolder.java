// Stand-in for osmbonuspack's KmlFolder: a small working replacement written for this project; only the members the app calls.
package org.osmdroid.bonuspack.kml;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;

public class KmlFolder extends KmlFeature {
    public ArrayList<KmlFeature> mItems = new ArrayList<>();

    @Override
    public Overlay buildOverlay(MapView map, Style defaultStyle, Styler styler, KmlDocument kmlDocument) {
        FolderOverlay folder = new FolderOverlay();
        folder.setName(mName);
        for (KmlFeature item : mItems) {
            folder.add(item.buildOverlay(map, defaultStyle, styler, kmlDocument));
        }
        if (styler != null) {
            styler.onFeature(folder, this);
        }
        return folder;
    }
}

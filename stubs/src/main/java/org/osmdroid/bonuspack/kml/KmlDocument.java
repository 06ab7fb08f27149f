// Stand-in for osmbonuspack's KmlDocument: a small working replacement written for this project; only the members
// the app calls. Reads Folder, Placemark, name, Point, LineString, Polygon (with inner rings) and gx:Track.
package org.osmdroid.bonuspack.kml;

import android.util.Log;
import android.util.Xml;

import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;

public class KmlDocument {
    public KmlFolder mKmlRoot = new KmlFolder();

    public boolean parseKMLFile(File file) {
        try {
            return parse(new FileInputStream(file));
        } catch (Exception e) {
            Log.e("KmlDocument", "cannot read " + file, e);
            return false;
        }
    }

    public boolean parseKMLUrl(String url) {
        try {
            return parse(new URL(url).openStream());
        } catch (Exception e) {
            Log.e("KmlDocument", "cannot fetch " + url, e);
            return false;
        }
    }

    private boolean parse(InputStream stream) {
        try (InputStream in = stream) {
            XmlPullParser p = Xml.newPullParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(in, null);
            ArrayDeque<KmlFolder> folders = new ArrayDeque<>();
            folders.push(mKmlRoot);
            KmlPlacemark placemark = null;
            KmlGeometry geometry = null;
            boolean inner = false;
            for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
                String tag = p.getName();
                if (event == XmlPullParser.END_TAG) {
                    if (tag.equals("Folder")) {
                        folders.pop();
                    } else if (tag.equals("Placemark")) {
                        placemark = null;
                    } else if (tag.equals("innerBoundaryIs")) {
                        inner = false;
                    }
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (tag) {
                    case "Folder":
                        KmlFolder folder = new KmlFolder();
                        folders.peek().mItems.add(folder);
                        folders.push(folder);
                        break;
                    case "Placemark":
                        placemark = new KmlPlacemark();
                        folders.peek().mItems.add(placemark);
                        break;
                    case "name":
                        String name = p.nextText().trim();
                        if (placemark != null) {
                            placemark.mName = name;
                        } else {
                            folders.peek().mName = name;
                        }
                        break;
                    case "Point":
                    case "LineString":
                    case "Polygon":
                    case "Track":
                        geometry = tag.equals("Point") ? new KmlPoint() : tag.equals("LineString") ? new KmlLineString()
                                : tag.equals("Polygon") ? new KmlPolygon() : new KmlTrack();
                        placemark.mGeometries.add(geometry);
                        break;
                    case "innerBoundaryIs":
                        inner = true;
                        break;
                    case "coordinates":
                        ArrayList<GeoPoint> points = parseCoordinates(p.nextText());
                        if (inner) {
                            ((KmlPolygon) geometry).mHoles.add(points);
                        } else {
                            geometry.mCoordinates.addAll(points);
                        }
                        break;
                    // gx:when timestamps are not read, so a track keeps only positions, whereas
                    // osmbonuspack's KmlTrack also stores a time for each point.
                    case "coord":
                        geometry.mCoordinates.addAll(parseCoordinates(p.nextText().trim().replaceAll("\\s+", ",")));
                        break;
                    // Other elements, including Style, styleUrl, description and ExtendedData, are
                    // skipped here, so features carry no KML styling or extra data; osmbonuspack's
                    // KmlDocument reads styles into the document and extended data into the
                    // features.
                    default:
                        break;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("KmlDocument", "invalid KML", e);
            return false;
        }
    }

    private static ArrayList<GeoPoint> parseCoordinates(String text) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            String[] c = tuple.split(",");
            if (c.length >= 2) {
                double lon = Double.parseDouble(c[0]);
                double lat = Double.parseDouble(c[1]);
                points.add(c.length > 2 ? new GeoPoint(lat, lon, Double.parseDouble(c[2])) : new GeoPoint(lat, lon));
            }
        }
        return points;
    }
}

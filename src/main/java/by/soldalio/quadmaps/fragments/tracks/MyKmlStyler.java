/*
 * Styles the shapes that the osmdroid bonus pack builds while turning a KML document into map
 * overlays. Point placemarks become bottom-anchored red markers whose visibility comes from the
 * constructor flag. Line strings and polygons get a 10-pixel outline, coloured primary on the
 * "MapBox" source and route green on any other. The most recently styled line string and polygon
 * are kept in the public fields, where callers read them after building, for example to fit the
 * map to the track.
 */
package by.soldalio.quadmaps.fragments.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.map.PositionBitmapDrawable;

import org.osmdroid.bonuspack.kml.KmlFeature;
import org.osmdroid.bonuspack.kml.KmlLineString;
import org.osmdroid.bonuspack.kml.KmlPlacemark;
import org.osmdroid.bonuspack.kml.KmlPoint;
import org.osmdroid.bonuspack.kml.KmlPolygon;
import org.osmdroid.bonuspack.kml.KmlTrack;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

public class MyKmlStyler implements KmlFeature.Styler {

    protected static final String TILE_SOURCE_SATELLITE = "MapBox";
    protected static final String TILE_SOURCE_NORMAL = "Mapnik";
    /**
     * Starts as an empty shape and is replaced by onLineString, so after a document with several
     * line strings only the last one is kept here.
     */
    public Polyline polyline = new Polyline();
    /**
     * Starts as an empty shape and is replaced by onPolygon in the same last-one-wins way.
     */
    public Polygon polygon = new Polygon();
    private Context context;
    /**
     * Fixed at construction and read by onLineString and onPolygon; setColor does not change it.
     */
    private String mCurrentTileSource;
    private Boolean isMarkerVisible;

    public MyKmlStyler(Context context, String tileSource, Boolean markerVisible) {
        this.context = context;
        this.mCurrentTileSource = tileSource;
        this.isMarkerVisible = markerVisible;
    }

    /**
     * Adds whatever shapes are held now, so before any KML is styled it adds the two empty initial
     * shapes, and calling it twice adds them twice.
     */
    public void setOverlayEnable(MapView mMapView) {

        polyline.setEnabled(true);
        polygon.setEnabled(true);
        mMapView.getOverlays().add(polyline);
        mMapView.getOverlays().add(polygon);

    }

    /**
     * Tests its parameter, not the stored source, so it recolours only the shapes held now; e.g.
     * setColor("MapBox") on a styler built with "Mapnik" turns the held shapes primary, but later
     * onLineString calls still use green.
     */
    public void setColor(String mCurrentTileSource) {
        // track color
        if (mCurrentTileSource.equals(TILE_SOURCE_SATELLITE)) {
            polyline.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.primary));
            polygon.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.primary));
        } else {
            polyline.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.color_route_green));
            polygon.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.color_route_green));
        }
    }

    @Override
    public void onTrack(Polyline polyline, KmlPlacemark kmlPlacemark, KmlTrack kmlTrack) {

    }

    @Override
    public void onFeature(Overlay overlay, KmlFeature kmlFeature) {

    }

    @Override
    public void onPoint(Marker marker, KmlPlacemark kmlPlacemark, KmlPoint kmlPoint) {
        // Decodes the bitmap again for every point placemark.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_red_marker);

        PositionBitmapDrawable icon = new PositionBitmapDrawable(context.getResources(), bitmap);
        marker.setPosition(kmlPoint.getPosition());
        marker.setIcon(icon);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setTitle(kmlPlacemark.mName);
        // The Boolean is unboxed here, so the constructor flag must not be null.
        marker.setVisible(isMarkerVisible);

    }

    @Override
    public void onLineString(Polyline polyline, KmlPlacemark kmlPlacemark, KmlLineString kmlLineString) {
        // Keeps this line for callers such as the track screen, which zooms to its points after
        // loading.
        this.polyline = polyline;
        polyline.getOutlinePaint().setStrokeWidth(10);
        polyline.setInfoWindow(null);
        // track color
        if (mCurrentTileSource.equals(TILE_SOURCE_SATELLITE)) {
            polyline.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.primary));
        } else {
            polyline.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.color_route_green));
        }
    }

    @Override
    public void onPolygon(Polygon polygon, KmlPlacemark kmlPlacemark, KmlPolygon kmlPolygon) {
        // Kept the same way as the line string, so only the last polygon survives.
        this.polygon = polygon;
        polygon.getOutlinePaint().setStrokeWidth(10);
        polygon.setInfoWindow(null);
        // track color
        if (mCurrentTileSource.equals(TILE_SOURCE_SATELLITE)) {
            polygon.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.primary));
        } else {
            polygon.getOutlinePaint().setColor(ContextCompat.getColor(context, R.color.color_route_green));
        }
    }
}

// Stand-in for osmbonuspack's RadiusMarkerClusterer: a small working replacement written for this project; only the
// members the app calls. Markers closer than a screen radius join one cluster, only up to the maximum clustering zoom
// level (above it each marker is its own cluster); clusters are rebuilt when the zoom changes or after invalidate().
// A one-marker cluster shows its own marker, larger ones the subclass's cluster marker.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class RadiusMarkerClusterer extends Overlay {
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mAnchorU = Marker.ANCHOR_CENTER;
    protected float mAnchorV = Marker.ANCHOR_CENTER;
    protected float mTextAnchorU = Marker.ANCHOR_CENTER;
    protected float mTextAnchorV = Marker.ANCHOR_CENTER;
    protected Bitmap mClusterIcon;
    protected ArrayList<StaticCluster> mClusters = new ArrayList<>();
    protected ArrayList<Marker> mItems = new ArrayList<>();
    /**
     * The radius is fixed at 100 pixels here, whereas osmbonuspack's RadiusMarkerClusterer lets
     * setRadius change it.
     */
    private final int mRadiusInPixels = 100;
    protected int mMaxClusteringZoomLevel = 17;
    private double mLastZoom = -1;

    public RadiusMarkerClusterer(Context context) {
        super();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIcon(Bitmap icon) {
        mClusterIcon = icon;
    }

    public void add(Marker marker) {
        mItems.add(marker);
    }

    public void invalidate() {
        mLastZoom = -1;
    }

    public abstract Marker buildClusterMarker(StaticCluster cluster, MapView mapView);

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Projection projection = mapView.getProjection();
        if (mapView.getZoomLevelDouble() != mLastZoom) {
            mLastZoom = mapView.getZoomLevelDouble();
            mClusters.clear();
            ArrayList<Marker> rest = new ArrayList<>(mItems);
            while (!rest.isEmpty()) {
                Marker first = rest.remove(0);
                StaticCluster cluster = new StaticCluster(first.getPosition());
                cluster.add(first);
                Point center = projection.toPixels(first.getPosition(), null);
                for (Iterator<Marker> it = rest.iterator(); mLastZoom <= mMaxClusteringZoomLevel && it.hasNext(); ) {
                    Marker marker = it.next();
                    Point p = projection.toPixels(marker.getPosition(), null);
                    if (Math.hypot(p.x - center.x, p.y - center.y) <= mRadiusInPixels) {
                        cluster.add(marker);
                        it.remove();
                    }
                }
                mClusters.add(cluster);
            }
            for (StaticCluster cluster : mClusters) {
                cluster.setMarker(cluster.getSize() == 1 ? cluster.getItem(0) : buildClusterMarker(cluster, mapView));
            }
        }
        for (StaticCluster cluster : mClusters) {
            cluster.getMarker().draw(canvas, projection);
        }
    }
}

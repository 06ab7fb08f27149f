/*
 * Base clusterer that turns GeoJSON features into osmdroid markers and groups them with
 * RadiusMarkerClusterer. updateData replaces the item list with markers from the subclass
 * createMarker, skipping null results, and then redraws. buildClusterMarker draws each group as
 * the shared composed icon with a count on it. A tap on a group of several markers zooms to fit
 * them; taps on single-item groups are collected and passed to the listener with the subclass
 * point type. The detached flag is set on detach for subclasses to check.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.services.net.MapService;

import com.cocoahero.android.geojson.Feature;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public abstract class BaseMapDataCluster extends RadiusMarkerClusterer {
    protected Context mContext;
    protected MapView mMapView;
    private Bitmap clusterStatus;
    private Bitmap clusterIcon;
    private Bitmap cluster;
    protected OnMarkerClickListener mOnMarkerClickListener;
    protected boolean detached = false;

    public interface OnMarkerClickListener {
        void onMarkerClick(ArrayList<StaticCluster> markers, MapService.GeoPointType pointType);
    }

    public BaseMapDataCluster(Context context, MapView mapView) {
        super(context);
        this.mContext = context;
        this.mMapView = mapView;

        // The composed bitmap becomes the base icon that buildClusterMarker copies for every
        // group.
        setIcon(createClusterIcon());
        mTextPaint.setColor(context.getResources().getColor(R.color.primary));
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.map_cluster_text);
        mTextPaint.setTextSize(textSize);
        mAnchorV = Marker.ANCHOR_BOTTOM;
        // Places the count text at 35% of the icon height from its top, to go with the bottom
        // anchor set just above.
        mTextAnchorV = 0.35f;

    }

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        mOnMarkerClickListener = onMarkerClickListener;
    }

    protected Bitmap createClusterIcon() {
        clusterStatus = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_status_i_am);
        clusterIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_icon_cluster);
        PositionBitmapDrawable largeIcon = new PositionBitmapDrawable(mContext.getResources(), clusterStatus);
        largeIcon.setIconBitmap(clusterIcon);
        // A mutable copy of the status bitmap is needed because a Canvas can only draw into
        // mutable bitmaps; the drawable then paints the cluster icon over it.
        cluster = clusterStatus.copy(clusterStatus.getConfig(), true);
        largeIcon.draw(new Canvas(cluster));
        return cluster;
    }

    @Override
    public void onDetach(MapView mapView) {
        detached = true;
        super.onDetach(mapView);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        if (!isEnabled()) {
            return false;
        }

        ArrayList<StaticCluster> markers = new ArrayList<>();

        for (StaticCluster cluster : mClusters) {
            if (cluster.getMarker().onSingleTapConfirmed(event, mapView)) {
                // Stops at the first group hit that holds more than one item: the zoom consumes
                // the tap and the listener is not called.
                if (cluster.getSize() > 1) {
                    zoomToClusterArea(cluster, mapView);
                    return true;
                } else {
                    markers.add(cluster);
                }
            }
        }
        // The listener is called even when no marker was hit, with an empty list. The tap is
        // reported as not consumed, so other overlays still receive it.
        if (mOnMarkerClickListener != null) {
            mOnMarkerClickListener.onMarkerClick(markers, getGeoPointType());
        }
        return false;
    }

    protected abstract MapService.GeoPointType getGeoPointType();

    protected void zoomToClusterArea(StaticCluster cluster, MapView mapView) {
        // Min starts at the largest double and max at the most negative one, so the first marker
        // sets all four. For markers at (10, 20) and (12, 18) the box is north 12, east 20, south
        // 10, west 18.
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;
        for (int i = 0; i < cluster.getSize(); i++) {
            Marker marker = cluster.getItem(i);
            GeoPoint position = marker.getPosition();
            if (position.getLatitude() < minLat) {
                minLat = position.getLatitude();
            }
            if (position.getLatitude() > maxLat) {
                maxLat = position.getLatitude();
            }
            if (position.getLongitude() < minLon) {
                minLon = position.getLongitude();
            }
            if (position.getLongitude() > maxLon) {
                maxLon = position.getLongitude();
            }
        }

        BoundingBox bb = new BoundingBox(maxLat, maxLon, minLat, minLon);
        final int paddingPx = 3;
        final double maximumZoom = 22;
        final Long animationSpeed = 2L;
        mapView.zoomToBoundingBox(bb, true, paddingPx, maximumZoom, animationSpeed);
    }


    public void updateData(List<Feature> data) {
        // Clearing first means that a call with an empty list removes every marker.
        mItems.clear();
        mItems.addAll(createMarkers(data));
        mMapView.invalidate();
        // Invalidating the clusterer makes it recompute the grouping for the new items.
        invalidate();

    }

    protected List<Marker> createMarkers(List<Feature> data) {
        List<Marker> markers = new ArrayList<>(data.size());
        for (Feature feature : data) {
            Marker marker = createMarker(feature);
            if (marker == null) {
                continue;
            }
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            markers.add(marker);
        }
        return markers;
    }

    protected abstract Marker createMarker(Feature feature);

    @Override
    public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
        Marker m = new Marker(mapView);
        m.setPosition(cluster.getPosition());
        m.setInfoWindow(null);
        m.setAnchor(mAnchorU, mAnchorV);

        Bitmap bitmap = Bitmap.createBitmap(mClusterIcon.getWidth(), mClusterIcon.getHeight(), mClusterIcon.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(mClusterIcon, 0, 0, null);
        // Counts above 99 are capped, so a group of 150 shows "99+".
        String text = cluster.getSize() > 99 ? "99+" : Integer.toString(cluster.getSize());
        // Ascent is negative, so with ascent -30 and descent 8 this is -22. Subtracting half of it
        // moves the baseline down 11 pixels, which centres the text on the anchor line.
        int textHeight = (int) (mTextPaint.descent() + mTextPaint.ascent());
        canvas.drawText(text, mTextAnchorU * bitmap.getWidth(), mTextAnchorV * bitmap.getHeight() - textHeight / 2, mTextPaint);
        m.setIcon(new BitmapDrawable(mapView.getContext().getResources(), bitmap));
        return m;
    }
}

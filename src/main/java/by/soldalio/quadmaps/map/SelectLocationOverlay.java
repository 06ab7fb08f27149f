/*
 * An overlay that moves a composed pin to wherever the map is tapped and reports each new position
 * to an optional listener. The constructor builds the pin by drawing the select-location icon onto
 * a copy of the status bitmap. Given a start point, it installs that pin as the overlay's icon
 * with its bottom centre as the hotspot. While selection is disabled, taps are ignored and passed
 * on.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import by.soldalio.quadmaps.R;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.mylocation.SimpleLocationOverlay;

public class SelectLocationOverlay extends SimpleLocationOverlay {

    protected Bitmap mSelectLocationIcon;
    private final Point mTmpPoint1 = new Point();
    private final PointL mTmpPoint = new PointL();
    protected OnLocationSelectListener mOnLocationSelectListener;
    protected boolean mEnableSelectLocation = true;

    public SelectLocationOverlay(Context context, MapView mapView, GeoPoint geoPoint) {
        super(context);
        initIcon(context, mapView, geoPoint);
    }

    protected void initIcon(Context context, MapView mapView, GeoPoint geoPoint) {
        mSelectLocationIcon = createSelectPlaceIcon(context, mapView);
        if (geoPoint != null) {
            mapView.getProjection().toProjectedPixels(geoPoint, mTmpPoint);

            final int width = mSelectLocationIcon.getWidth();
            final int height = mSelectLocationIcon.getHeight();
            final Rect bitmapFrame = new Rect(0, 0, width, height);
            final float bitmapXOffset = 0.5f;
            final float bitmapYOffset = 1f;
            // Offsetting the frame by half the width and the full height makes its top-left the
            // bottom-centre point: a 40 by 60 icon gives the hotspot (20, 60).
            bitmapFrame.offset((int) (width * bitmapXOffset), (int) (height * bitmapYOffset));

            Canvas canvas = new Canvas();
            canvas.drawBitmap(mSelectLocationIcon, mTmpPoint.x - bitmapFrame.left, mTmpPoint.y
                    - bitmapFrame.top, mPaint);

            // Only runs with a non-null point; otherwise the overlay keeps the parent's default
            // icon. The hotspot is the pin's bottom centre, the pixel that stands on the location.
            mTmpPoint1.set(bitmapFrame.left, bitmapFrame.top);
            setPersonIcon(mSelectLocationIcon, mTmpPoint1);
        }
    }

    protected Bitmap createSelectPlaceIcon(Context context, MapView mapView) {
        Bitmap markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_status_i_am);
        Bitmap selectLocationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_select_location);
        PositionBitmapDrawable bitmap =
                new PositionBitmapDrawable(context.getResources(), markerBitmap);
        bitmap.setIconBitmap(selectLocationIcon);

        // A Canvas needs a mutable bitmap and decoded resources may be immutable, so the drawable
        // paints onto a mutable copy, which is what gets returned.
        markerBitmap = markerBitmap.copy(markerBitmap.getConfig(), true);
        Canvas canvas = new Canvas(markerBitmap);
        bitmap.draw(canvas);

        return markerBitmap;
    }

    public void setOnLocationSelectListener(OnLocationSelectListener onLocationSelectListener) {
        this.mOnLocationSelectListener = onLocationSelectListener;
    }

    public void setEnableSelectLocation(boolean enableSelectLocation) {
        this.mEnableSelectLocation = enableSelectLocation;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        // Returning false leaves the tap for other overlays while selection is off.
        if (!mEnableSelectLocation) {
            return false;
        }
        Projection pj = mapView.getProjection();
        final int x = (int) e.getX();
        final int y = (int) e.getY();
        final IGeoPoint pos = pj.fromPixels(x, y);
        // This keeps the tap's Mercator pixel position in mTmpPoint, the same field initIcon fills
        // from the start location.
        pj.toMercatorPixels(x, y, mTmpPoint);
        setLocation((GeoPoint) pos);
        // The map is redrawn so the pin moves at once, and returning true consumes the tap.
        mapView.invalidate();
        return true;
    }

    @Override
    public void setLocation(GeoPoint location) {
        super.setLocation(location);
        if (mOnLocationSelectListener != null) {
            mOnLocationSelectListener.onLocationSelect(location);
        }
    }

    public interface OnLocationSelectListener {

        void onLocationSelect(IGeoPoint location);
    }
}

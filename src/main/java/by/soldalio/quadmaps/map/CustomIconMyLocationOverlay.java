/*
 * My-location overlay for osmdroid that draws a custom person icon, hides the bearing arrow and
 * accuracy circle, and reports taps on the icon. The constructor builds the icon from two drawable
 * resources and puts it into the parent overlay through reflection. It also sets the hotspot to
 * the bottom centre, so the icon's lower edge sits on the location. On a tap, the location is
 * projected to screen pixels and boundToHotspot builds the icon rectangle around that point; a hit
 * calls the listener before the parent handles the tap as usual. These steps share mRect.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import by.soldalio.quadmaps.R;

import java.lang.reflect.Field;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class CustomIconMyLocationOverlay extends MyLocationNewOverlay {
    protected static final float ICON_TOP_OFFSET_FACTOR = 0.3F;
    protected Bitmap mCustomPersonBitmap;
    protected OnMyLocationClickListener mOnMyLocationClickListener;

    protected Point mTmpPoint = new Point();
    protected Rect mRect = new Rect();

    public interface OnMyLocationClickListener {
        void onMyLocationClick();
    }

    @SuppressWarnings("unused")
    public CustomIconMyLocationOverlay(final Context context, final MapView mapView) {
        this(context, new GpsMyLocationProvider(context), mapView);
    }

    @SuppressWarnings("unused")
    public CustomIconMyLocationOverlay(final Context context, final IMyLocationProvider myLocationProvider, final MapView mapView) {

        this(myLocationProvider, mapView);
    }

    @SuppressWarnings("unused")
    public CustomIconMyLocationOverlay(final IMyLocationProvider myLocationProvider, final MapView mapView) {
        super(myLocationProvider, mapView);
        Context context = mapView.getContext();
        Bitmap snippedCustomBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_status_i_am);
        // Copied to a mutable bitmap so the person icon can be drawn on top of it.
        this.mCustomPersonBitmap = snippedCustomBitmap.copy(snippedCustomBitmap.getConfig(), true);
        Bitmap personIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_icon_i_am);
        Canvas canvas = new Canvas(mCustomPersonBitmap);
        // Centres the person icon horizontally. For a status bitmap 80 wide and an icon 40 wide,
        // left is 20 and top is 20 * 0.3 / 2 = 3.
        float left = (mCustomPersonBitmap.getWidth() - personIconBitmap.getWidth()) / 2.0f;
        float top = left * ICON_TOP_OFFSET_FACTOR / 2;
        canvas.drawBitmap(personIconBitmap, left, top, mPaint);

        // Replace the private person icon of the parent overlay
        try {
            // If the field lookup or assignment fails, the error is logged and the parent keeps
            // its own icon, while the hotspot below still uses the custom bitmap's size.
            Field field = MyLocationNewOverlay.class.getDeclaredField("mPersonBitmap");
            field.setAccessible(true);
            field.set(this, this.mCustomPersonBitmap);
        } catch (Exception ex) {
            Log.e(CustomIconMyLocationOverlay.class.getSimpleName(), ex.getMessage(), ex);
        }
        mPersonHotspot.set(mCustomPersonBitmap.getWidth() / 2, +mCustomPersonBitmap.getHeight());
        // Turns off drawing of the accuracy circle around the location.
        this.mDrawAccuracyEnabled = false;
    }


    public void setOnMyLocationClickListener(OnMyLocationClickListener onMyLocationClickListener) {
        this.mOnMyLocationClickListener = onMyLocationClickListener;
    }

    @Override
    protected void drawMyLocation(Canvas canvas, Projection pj, Location lastFix) {
        // Removing the bearing from the fix makes the parent draw the person icon instead of a
        // direction arrow; this changes the Location object it was given.
        lastFix.removeBearing();
        super.drawMyLocation(canvas, pj, lastFix);
    }


    @Override
    public void onLocationChanged(final Location location, final IMyLocationProvider source) {
        if (location == null) return;
        // A fix delivered on the main thread is applied directly with setLocation; a fix from any
        // other thread goes through the parent's handling.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            super.onLocationChanged(location, source);
        } else {
            this.setLocation(location);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e, final MapView mapView) {
        final Projection pj = mapView.getProjection();

        // With no known location there is nothing to hit-test, so the parent handles the tap
        // alone.
        final GeoPoint me = getMyLocation();
        if (me == null)
            return super.onSingleTapConfirmed(e, mapView);
        pj.toPixels(me, mTmpPoint);
        // boundToHotspot returns mRect itself, so this assignment and the offset below both act on
        // the same shared rectangle.
        mRect = boundToHotspot(mCustomPersonBitmap, OverlayItem.HotspotPlace.BOTTOM_CENTER);
        mRect.offset(mTmpPoint.x, mTmpPoint.y);
        // The listener runs on a hit, but the return value still comes from the parent, so a hit
        // does not by itself consume the event.
        if (hitTest(mRect, (int) e.getX(), (int) e.getY())) {
            if(mOnMyLocationClickListener != null) {
                mOnMyLocationClickListener.onMyLocationClick();
            }
        }
        return super.onSingleTapConfirmed(e, mapView);
    }

    /**
     * Builds a rectangle the size of the bitmap at the origin and shifts it so the hotspot lands
     * on (0, 0). For a 40 by 60 bitmap with BOTTOM_CENTER it becomes left -20, top -60, right 20,
     * bottom 0. Synchronized because it rewrites the shared mRect.
     */
    synchronized protected Rect boundToHotspot(final Bitmap pMarkerBitmap,
                                               final OverlayItem.HotspotPlace pHotspot) {
        final int width = pMarkerBitmap.getWidth();
        final int height = pMarkerBitmap.getHeight();
        final int offsetX = 0;
        final int offsetY = 0;
        mRect.set(offsetX, offsetY, offsetX + width, offsetY + height);

        switch (pHotspot) {
            case CENTER:
                mRect.offset(-width / 2, -height / 2);
                break;
            case BOTTOM_CENTER:
                mRect.offset(-width / 2, -height);
                break;
            case TOP_CENTER:
                mRect.offset(-width / 2, 0);
                break;
            case RIGHT_CENTER:
                mRect.offset(-width, -height / 2);
                break;
            case LEFT_CENTER:
                mRect.offset(0, -height / 2);
                break;
            case UPPER_RIGHT_CORNER:
                mRect.offset(-width, 0);
                break;
            case LOWER_RIGHT_CORNER:
                mRect.offset(-width, -height);
                break;
            case UPPER_LEFT_CORNER:
                mRect.offset(0, 0);
                break;
            case LOWER_LEFT_CORNER:
                mRect.offset(0, -height);
                break;
            // Any other place leaves the rectangle with its top-left corner at the origin.
            default:
                break;
        }

        return mRect;
    }

    protected boolean hitTest(Rect rect, int x, int y) {
        return rect.contains(x, y);
    }
}

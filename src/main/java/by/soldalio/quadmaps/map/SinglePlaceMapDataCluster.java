/*
 * Shows only the place whose feature id equals mPlaceId, drawn as a composed pin, and keeps
 * re-requesting data until that place's avatar is cached. After each finished update, failed or
 * not, and after each avatar load, checkUpdate schedules mRequest one second later and replaces
 * any pending run, so bursts collapse into one request. mRequest clears the avatar flag and
 * requests the last bounds again.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import by.soldalio.quadmaps.R;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Position;

import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class SinglePlaceMapDataCluster extends PlacesMapDataCluster {

    protected String mPlaceId;
    protected String mAvatarId;
    protected Handler mHandler = new Handler();
    protected boolean mNeedUpdateAvatars;
    protected Runnable mRequest = new Runnable() {
        @Override
        public void run() {
            mNeedUpdateAvatars = false;
            requestUpdate(mLastBounds);
        }
    };

    public SinglePlaceMapDataCluster(Context context, MapView mapView) {
        super(context, mapView);
        mPlaceBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_red_marker_two);
        mIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_red_marker_two);
    }

    /**
     * Set this before updates; while it is null, every feature yields no marker.
     */
    public void setPlaceId(String placeId) {
        this.mPlaceId = placeId;
    }

    @Override
    protected Marker createMarker(Feature feature) {
        String id = null;
        String pictureId = null;
        try {
            id = feature.getProperties().getString("id");
        } catch (JSONException e) {
            Log.e(SinglePlaceMapDataCluster.class.getSimpleName(), e.getMessage(), e);
        }

        // Features other than the chosen place yield null instead of a marker.
        if (id == null || !id.equals(mPlaceId)) {
            return null;
        }

        try {
            feature.getProperties().getString("id");
            if (!feature.getProperties().isNull("pictureId")) {
                pictureId = feature.getProperties().getString("pictureId");
            }
        } catch (JSONException e) {
            Log.e(PlacesMapDataCluster.class.getSimpleName(), e.getMessage(), e);
        }

        Position position = ((Point) feature.getGeometry()).getPosition();

        final Marker marker = new Marker(mMapView);

        marker.setInfoWindow(null);
        marker.setPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
        marker.setInfoWindow(null);
        marker.setTitle(String.valueOf(feature.getProperties()));
        marker.setSnippet(pictureId);
        ComposedMarkerBitmap composedBitmap = new ComposedMarkerBitmap(mContext, mPlaceBitmap, mIconBitmap);
        marker.setIcon(composedBitmap.getDrawable());
        marker.setImage(composedBitmap.getDrawable());

        // The picture id is kept so checkUpdate can test the avatar cache; it stays null when the
        // place has no picture, and then no retries are scheduled.
        mAvatarId = marker.getSnippet();

        return marker;
    }

    @Override
    protected void onUpdateDataFinish() {
        super.onUpdateDataFinish();
        checkUpdate();
    }

    @Override
    protected void onAvatarLoaded(String id, Bitmap bitmap) {
        super.onAvatarLoaded(id, bitmap);
        // This forces one more request even though the avatar is now cached.
        mNeedUpdateAvatars = true;
        checkUpdate();
    }

    protected void checkUpdate() {
        if (mAvatarId == null) {
            return;
        }
        // While the avatar is missing, this reposts after every update, so requests repeat about
        // once a second plus request time until the avatar is cached.
        if (!mAvatarMap.containsKey(mAvatarId) || mNeedUpdateAvatars) {
            mHandler.removeCallbacks(mRequest);
            mHandler.postDelayed(mRequest, 1000);
        }
    }

    @Override
    public void onDetach(MapView mapView) {
        // Pending requests are cancelled first, so none runs after detaching.
        mHandler.removeCallbacks(mRequest);
        super.onDetach(mapView);
    }
}

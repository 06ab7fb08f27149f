/*
 * Builds osmdroid markers for tracks from GeoJSON features; each is a PositionBitmapDrawable on a
 * public or private track icon chosen from the feature's properties. createMarkers clears the id
 * set, builds the batch, then recycles and removes every cached bitmap whose id was not recorded
 * during that pass. onDetach recycles all cached bitmaps.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.net.MapService;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Position;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class TracksMapDataCluster extends BaseDynamicMapDataCluster {

    protected Bitmap mPublicTrackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_public_track);
    protected Bitmap mPrivateTrackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_private_track);
    protected Map<String, Bitmap> mAvatarMap = new ConcurrentHashMap<>();
    protected Set<String> mTempIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public TracksMapDataCluster(Context context, MapView mapView) {
        super(context, mapView);
    }

    @Override
    protected MapService.GeoPointType getGeoPointType() {
        return MapService.GeoPointType.TRACK;
    }

    @Override
    protected List<Marker> createMarkers(List<Feature> featureList) {
        // The ids are cleared first, so only ids recorded during this pass protect cache entries
        // from eviction.
        mTempIds.clear();
        List<Marker> markers = super.createMarkers(featureList);

        Set<String> ids = mAvatarMap.keySet();
        for (String id : ids) {
            if (!mTempIds.contains(id)) {
                mAvatarMap.get(id).recycle();
                mAvatarMap.remove(id);
            }
        }
        return markers;
    }

    @Override
    public void onDetach(MapView mapView) {
        super.onDetach(mapView);
        Set<String> ids = mAvatarMap.keySet();
        for (String id : ids) {
            mAvatarMap.get(id).recycle();
            mAvatarMap.remove(id);
        }
    }

    @Override
    protected void onErrorRequestUpdate() {
        // A failed request is handled as a finished one.
        onUpdateDataFinish();
    }

    protected Marker createMarker(PlaceAddFormDB place) {
        Marker marker = new Marker(mMapView);
        // The bottom-centre anchor puts the icon's tip on the stored coordinates.
        marker.setAnchor(0.5f, 1.0f);
        marker.setInfoWindow(null);

        String placeId = place.getId().toString();
        String pictureId = place.getPhotoFileUri();

        PositionBitmapDrawable bitmap =
                new PositionBitmapDrawable(mContext.getResources(), mPublicTrackBitmap);
        bitmap.setTag(pictureId);


        marker.setPosition(new GeoPoint(place.getGpsLat(), place.getGpsLon()));
        marker.setIcon(bitmap);
        marker.setImage(bitmap);
        // Unlike on the feature markers, the title here is only the id.
        marker.setTitle(placeId);
        marker.setSnippet(pictureId);

        return marker;
    }

    @Override
    protected Marker createMarker(Feature feature) {
        String pictureId = null;
        Bitmap markerBitmap = null;
        try {
            // The result is unused, but a missing id throws and skips the rest of this block.
            feature.getProperties().getString("id");
            if (!feature.getProperties().isNull("pictureId")) {
                pictureId = feature.getProperties().getString("pictureId");
            }

            // Public tracks, and tracks owned by the current user, get the public icon; the owner
            // is read only when public is false. Otherwise an ACCEPTED trackStatus also gives the
            // public icon, while a null or other status, such as PENDING, gives the private one.
            if (feature.getProperties().getBoolean("public")
                    || feature.getProperties().getString("trackOwnerId")
                    .equals(Settings.getInstance().getCurrentUserId())) {
                markerBitmap = mPublicTrackBitmap;
            } else {
                if (!feature.getProperties().isNull("trackStatus")
                        && feature.getProperties().getString("trackStatus").equals("ACCEPTED")) {
                    markerBitmap = mPublicTrackBitmap;
                } else {
                    markerBitmap = mPrivateTrackBitmap;
                }
            }

        } catch (JSONException e) {
            // A throw before the icon is chosen leaves markerBitmap null.
            Log.e(TracksMapDataCluster.class.getSimpleName(), e.getMessage(), e);
        }

        // This assumes a Point geometry; other geometries fail the cast.
        Position position = ((Point) feature.getGeometry()).getPosition();

        final Marker marker = new Marker(mMapView);
        marker.setInfoWindow(null);

        PositionBitmapDrawable bitmap =
                new PositionBitmapDrawable(mContext.getResources(), markerBitmap);
        bitmap.setTag(pictureId);

        marker.setPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
        marker.setIcon(bitmap);
        marker.setImage(bitmap);
        marker.setInfoWindow(null);
        // The title carries all feature properties as JSON text.
        marker.setTitle(String.valueOf(feature.getProperties()));
        marker.setSnippet(pictureId);

        return marker;
    }
}

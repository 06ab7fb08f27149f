/*
 * Builds osmdroid place markers from GeoJSON features and from locally stored unsynced place
 * forms, drawing each on a red pin through PositionBitmapDrawable with an optional status badge
 * and a cached round avatar. Avatars live in mAvatarMap, keyed by picture id and filled by
 * TargetHandler after cropping. Each createMarker that sees a picture id records it in mTempIds.
 * createMarkers clears mTempIds, builds the batch, then recycles and drops every cached avatar
 * whose id the batch did not record, so the cache holds only avatars that the latest batch refers
 * to.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.services.net.MapService;
import by.soldalio.quadmaps.util.BitmapUtil;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Position;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class PlacesMapDataCluster extends BaseDynamicMapDataCluster {

    protected Bitmap mIconBitmap;
    protected Bitmap mStatusIconBitmap;
    protected Bitmap mNoAvatarIcon = BitmapFactory.decodeResource(mContext.getResources(),
            R.drawable.ic_icon_place_no_photo);
    protected Bitmap mPlaceBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_red_marker);
    protected Bitmap mPlaceYellowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_map_place);
    protected Bitmap mPlaceBlackBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_status_i_am);
    protected Bitmap mPlaceSyncBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_status_place_sync);
    protected Bitmap mPlaceSyncFailBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_status_place_sync_fail);
    /**
     * A concurrent map, so entries can be removed while the eviction loops iterate its key set.
     */
    protected Map<String, Bitmap> mAvatarMap = new ConcurrentHashMap<>();
    protected Set<String> mTempIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    protected PlaceAddFormDBService mPlaceAddFormDBService = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);

    public PlacesMapDataCluster(Context context, MapView mapView) {
        super(context, mapView);
    }

    @Override
    protected MapService.GeoPointType getGeoPointType() {
        return MapService.GeoPointType.PLACE;
    }

    @Override
    protected List<Marker> createMarkers(List<Feature> featureList) {
        // This must run before any marker is built; otherwise ids from an earlier pass would keep
        // stale avatars alive.
        mTempIds.clear();
        List<Marker> markers = super.createMarkers(featureList);
        // Local unsynced places join the same list, so their picture ids are recorded before the
        // eviction below.
        markers.addAll(loadDirtyMarkers());
        Set<String> ids = mAvatarMap.keySet();
        for (String id : ids) {
            if (!mTempIds.contains(id)) {
                // The bitmap is recycled before removal; drawables still holding it skip it,
                // because PositionBitmapDrawable.draw checks isRecycled.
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

    /**
     * A failed request is treated as finished, so finish handling such as a subclass's retry check
     * still runs.
     */
    @Override
    protected void onErrorRequestUpdate() {
        onUpdateDataFinish();
    }

    protected List<Marker> loadDirtyMarkers() {
        List<Marker> markers = new ArrayList<>();
        List<PlaceAddFormDB> placeList = mPlaceAddFormDBService.getAllDirty(mContext);
        for (PlaceAddFormDB place : placeList) {
            markers.add(createMarker(place));
        }
        return markers;
    }

    protected Marker createMarker(PlaceAddFormDB place) {
        Marker marker = new Marker(mMapView);
        // The bottom-centre anchor puts the pin's tip on the place's coordinates.
        marker.setAnchor(0.5f, 1.0f);
        marker.setInfoWindow(null);

        String placeId = place.getId().toString();
        String pictureId = place.getPhotoFileUri();

        PositionBitmapDrawable bitmap =
                new PositionBitmapDrawable(mContext.getResources(), mPlaceBitmap);
        // The tag holds the picture id while no avatar is cached and is nulled once one is
        // applied, so a non-null tag marks a marker still waiting for its avatar.
        bitmap.setTag(pictureId);

        // DIRTY places get the sync badge and ERROR places the sync-fail badge; any other status
        // draws no badge. The shared mStatusIconBitmap field is overwritten on each call.
        switch (place.getPlaceStatus()) {
            case DIRTY:
                mStatusIconBitmap = mPlaceSyncBitmap;
                bitmap.setStatusIconBitmap(mStatusIconBitmap);
                break;
            case ERROR:
                mStatusIconBitmap = mPlaceSyncFailBitmap;
                bitmap.setStatusIconBitmap(mStatusIconBitmap);
                break;
            default:
                break;
        }

        marker.setPosition(new GeoPoint(place.getGpsLat(), place.getGpsLon()));
        marker.setIcon(bitmap);
        marker.setImage(bitmap);
        // The title is hand-built JSON. For example, place 42 in DIRTY state gives
        // {"id":"42","createdByMe":true,"placeStatus":"DIRTY"}.
        marker.setTitle("{\"id\":\"" + placeId + "\",\"createdByMe\":true,\"placeStatus\":\"" + place.getPlaceStatus() + "\"}");
        marker.setSnippet(pictureId);

        // Only a cache hit shows the avatar now; a miss just logs, and the marker keeps the bare
        // pin.
        if (pictureId != null) {
            mTempIds.add(pictureId);
            if (mAvatarMap.containsKey(pictureId)) {
                bitmap.setIconBitmap(mAvatarMap.get(pictureId));
                bitmap.setTag(null);
            } else {
                Log.e("AVATAR", "Not found");
            }
        }
        return marker;
    }

    @Override
    protected Marker createMarker(Feature feature) {
        String pictureId = null;
        try {
            // The result is unused, but a missing id throws and jumps to the catch, so pictureId
            // stays null.
            feature.getProperties().getString("id");
            if (!feature.getProperties().isNull("pictureId")) {
                pictureId = feature.getProperties().getString("pictureId");
            }
        } catch (JSONException e) {
            Log.e(PlacesMapDataCluster.class.getSimpleName(), e.getMessage(), e);
        }

        // This assumes a Point geometry; any other geometry type fails the cast.
        Position position = ((Point) feature.getGeometry()).getPosition();

        final Marker marker = new Marker(mMapView);
        marker.setInfoWindow(null);

        PositionBitmapDrawable bitmap =
                new PositionBitmapDrawable(mContext.getResources(), mPlaceBitmap);
        bitmap.setTag(pictureId);
        marker.setPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
        marker.setIcon(bitmap);
        marker.setImage(bitmap);
        marker.setInfoWindow(null);
        // The title carries the feature's full properties as JSON text.
        marker.setTitle(String.valueOf(feature.getProperties()));
        marker.setSnippet(pictureId);
        if (pictureId != null) {
            mTempIds.add(pictureId);
            if (mAvatarMap.containsKey(pictureId)) {
                bitmap.setIconBitmap(mAvatarMap.get(pictureId));
                bitmap.setTag(null);
            } else {
                Log.e("AVATAR", "Not found");
            }
        }
        return marker;
    }

    public Marker createMarker(GeoPoint geoPoint, String title) {
        final Marker marker = new Marker(mMapView);
        marker.setPosition(geoPoint);
        marker.setInfoWindow(null);


        Bitmap markerBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_select_location);

        // The select-location icon is composed onto the status base once; no anchor is set on this
        // marker.
        ComposedMarkerBitmap composedBitmap = new ComposedMarkerBitmap(mContext, mPlaceBlackBitmap, markerBitmap);
        marker.setIcon(composedBitmap.getDrawable());
        return marker;
    }

    /**
     * An empty hook called after an avatar is cached; subclasses override it to react.
     */
    protected void onAvatarLoaded(String id, Bitmap bitmap) {

    }

    /**
     * A Picasso target that caches one avatar under the id given at construction.
     */
    protected class TargetHandler implements Target {

        protected String mId;

        public TargetHandler(String id) {
            super();
            mId = id;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Bitmap cropped = BitmapUtil.cropCircle(bitmap);
            // The cache gets the circular crop, while the hook receives the uncropped bitmap.
            mAvatarMap.put(mId, cropped);
            PlacesMapDataCluster.this.onAvatarLoaded(mId, bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failure only logs; nothing is cached, so markers for this id keep the bare pin.
            Log.e("Place Marker", e.getMessage(), e);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    }

}

/*
 * Builds osmdroid map markers for other users from GeoJSON point features, pairing a status badge
 * chosen from each feature's status with that user's avatar. Avatars are fetched asynchronously by
 * picture id, cropped to a circle by TargetHandler and cached in mAvatarMap; until one arrives the
 * default avatar is drawn instead. Each createMarkers pass clears mTempIds, records every picture
 * id used while markers are built, then recycles and drops cached avatars that pass did not use,
 * while onDetach frees them all. The signed-in user's own feature gets no marker.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.net.MapService;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.BitmapUtil;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Position;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class UserMapDataCluster extends BaseDynamicMapDataCluster {

    /**
     * Constant names must match the feature's status property exactly, because createMarker parses
     * that text with valueOf.
     */
    public enum UserStatus {
        OK,
        SEARCH_HITCHER,
        NEED_HELP
    }

    protected Bitmap mIconBitmap;
    protected Bitmap mOkStatusBitmap;
    protected Bitmap mAccidentStatusBitmap;
    protected Bitmap mFindFollowerStatusBitmap;
    /**
     * Decoded once per instance and shared by every marker that needs a placeholder; its width and
     * height also set the size requested for each avatar.
     */
    protected Bitmap mNoAvatarIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_user_rounded);
    /**
     * Circular avatars keyed by pictureId; being a concurrent map, its key view can be iterated
     * while entries are removed.
     */
    protected Map<String, Bitmap> mAvatarMap;
    /**
     * Picture ids referenced during the current createMarkers pass, used to decide which cached
     * avatars to keep.
     */
    protected Set<String> mTempIds;

    @Override
    protected MapService.GeoPointType getGeoPointType() {
        return MapService.GeoPointType.CUSTOMER;
    }

    public UserMapDataCluster(Context context, MapView mapView) {
        super(context, mapView);
        mOkStatusBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_status_ok);
        mAccidentStatusBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_status_accident);
        mFindFollowerStatusBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_status_find_follower);
        mAvatarMap = new ConcurrentHashMap<>();
        mTempIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    @Override
    protected List<Marker> createMarkers(List<Feature> features) {
        // Cleared before the superclass builds markers, so only ids added during this pass protect
        // their avatars from eviction.
        mTempIds.clear();
        List<Marker> markers = super.createMarkers(features);
        Set<String> userIds = mAvatarMap.keySet();
        // ConcurrentHashMap's key view tolerates removal during iteration. Each avatar not
        // referenced in this pass is recycled to free its pixels before it leaves the cache.
        for (String userId : userIds) {
            if (!mTempIds.contains(userId)) {
                mAvatarMap.get(userId).recycle();
                mAvatarMap.remove(userId);
            }
        }
        return markers;
    }

    @Override
    public void onDetach(MapView mapView) {
        super.onDetach(mapView);
        // Frees every cached avatar, so markers built later start with the placeholder and request
        // their avatars again.
        Set<String> userIds = mAvatarMap.keySet();
        for (String userId : userIds) {
            mAvatarMap.get(userId).recycle();
            mAvatarMap.remove(userId);
        }
    }

    /**
     * True only when someone is signed in and their id differs from id; with nobody signed in it
     * returns false, so createMarker then yields no markers at all.
     */
    private boolean isOtherUser(String id) {
        if (Settings.getInstance().getCurrentUser() == null) {
            return false;
        }
        if (Settings.getInstance().getCurrentUser().getId().equals(id)) {
            return false;
        }
        return true;
    }

    @Override
    protected Marker createMarker(Feature feature) {


        String id = null;
        String pictureId = null;
        UserStatus status = UserStatus.OK;
        // A missing or malformed property is logged and leaves the default, id null and status OK;
        // so does a status that is JSON null or no UserStatus name (valueOf throws
        // IllegalArgumentException).
        try {
            id = feature.getProperties().getString("id");
            if (!feature.getProperties().isNull("pictureId")) {
                pictureId = feature.getProperties().getString("pictureId");
            }
            status = UserStatus.valueOf(feature.getProperties().getString("status"));
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(UserMapDataCluster.class.getSimpleName(), e.getMessage(), e);
        }

        /****
         * My marker
         ****/
        if (!isOtherUser(id)) {
            // A null return means this feature gets no marker.
            return null;
        }

        Bitmap markerBitmap = null;
        // status never ends up null here because it starts as OK and valueOf either returns a
        // constant or throws, which leaves OK.
        switch (status) {
            case OK:
                markerBitmap = mOkStatusBitmap;
                break;
            case NEED_HELP:
                markerBitmap = mAccidentStatusBitmap;
                break;
            case SEARCH_HITCHER:
                markerBitmap = mFindFollowerStatusBitmap;
                break;
        }

        return createUserMarker(feature, markerBitmap, id, pictureId);
    }

    private Marker createUserMarker(Feature feature, Bitmap markerBitmap, String id, String pictureId) {
        Marker marker;
        // The geometry must be a GeoJSON Point; any other geometry type makes this cast throw
        // ClassCastException.
        Position position = ((Point) feature.getGeometry()).getPosition();
        marker = new Marker(mMapView);
        marker.setPosition(new GeoPoint(position.getLatitude(), position.getLongitude()));
        marker.setInfoWindow(null);
        // The title is the string form of the whole properties object.
        marker.setTitle(String.valueOf(feature.getProperties()));


        if (pictureId == null) {
            // mIconBitmap is a shared field reassigned on every call, so it only ever holds the
            // avatar of the most recently built marker.
            mIconBitmap = mNoAvatarIcon;
        } else {
            // Recorded before the cache lookup so that both cached and still-loading avatars
            // survive the eviction step in createMarkers.
            mTempIds.add(pictureId);
            if (mAvatarMap.containsKey(pictureId)) {
                mIconBitmap = mAvatarMap.get(pictureId);
            } else {
                Log.e("AVATAR", "Not found");
                mIconBitmap = mNoAvatarIcon;
                // The result only lands in mAvatarMap, so this marker keeps the placeholder and
                // the real avatar appears from the next marker pass on. Each pass that runs before
                // the load completes sends another request.
                AsyncImageLoader.getInstance(mContext).loadBitmapById(pictureId, mNoAvatarIcon.getWidth(), mNoAvatarIcon.getHeight(), new TargetHandler(pictureId));
            }
        }
        ComposedMarkerBitmap composedBitmap =
                new ComposedMarkerBitmap(mContext, markerBitmap, mIconBitmap);
        marker.setIcon(composedBitmap.getDrawable());

        return marker;
    }


    /**
     * Keeps the low 8 bits of opacity (0x1FF becomes 0xFF). Drawing with DST_IN and a color whose
     * alpha is opacity scales each pixel's alpha by opacity/255, so opacity 128 turns an opaque
     * pixel about half transparent. Immutable input is copied first; mutable input is changed in
     * place and returned.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        opacity = opacity & 0xFF;
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(opacity << 24, PorterDuff.Mode.DST_IN);
        return bitmap;
    }

    /**
     * Draws src onto a new, fully transparent ARGB_8888 bitmap of the same size using a paint with
     * alpha value, leaving src untouched: 255 gives an opaque copy and 0 an empty bitmap.
     */
    public Bitmap makeTransparent(Bitmap src, int value) {
        Bitmap transBitmap = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        // config paint
        final Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }

    /**
     * Receives the result of one avatar load for the pictureId passed at construction.
     */
    protected class TargetHandler implements Target {

        protected String mId;

        public TargetHandler(String id) {
            mId = id;
        }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Cropped once here, so cached avatars can be composed into markers without further
            // work.
            mAvatarMap.put(mId, BitmapUtil.cropCircle(bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A failure is only logged and adds no cache entry, so the next marker pass requests
            // the avatar again.
            Log.e("User Markers", e.getMessage(), e);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}

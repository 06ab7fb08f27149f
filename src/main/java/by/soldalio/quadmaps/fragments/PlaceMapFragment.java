/*
 * Shows a single place on the map, taken from the fragment arguments: coordinates, address, avatar
 * id and an optional place id. initActions first reads these arguments, then turns off location
 * picking and adds an overlay. With a place id that overlay loads the place from the server for a
 * tiny box around the point; without one it draws a single marker using the avatar id. The address
 * shown is refreshed by a lookup whose success pins the selected location to the place's point.
 * The toolbar switches between map and satellite tiles, with the map layer gated by a
 * subscription.
 */
package by.soldalio.quadmaps.fragments;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.map.SinglePlaceMapDataCluster;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

public class PlaceMapFragment extends BasePlaceSelectableMapFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener {
    /**
     * Argument keys that updateDescriptionLocation reads; the caller stores coordinates as doubles
     * and the others as strings.
     */
    public static final String PLACE_LAT = "placeLat";
    public static final String PLACE_LON = "placeLon";
    public static final String PLACE_ADDRESS = "placeAddress";
    public static final String PLACE_AVATAR_ID = "placeAvatarId";
    public static final String PLACE_ID = "placeId";

    protected String mPlaceId;
    protected String mPlaceAvatarId;

    protected PlacesMapDataCluster mPlacesOverlay;
    protected SinglePlaceMapDataCluster mSinglePlaceMapDataCluster;

    private GeoPoint mGeoPoint;

    @Override
    protected void initActions() {
        super.initActions();
        // Must come first: it fills mPlaceId, mPlaceAvatarId and mGeoPoint, which the branch below
        // and getMapBounds read.
        updateDescriptionLocation();
        // The map only displays the place, so tapping it cannot pick another location.
        mSelectLocationOverlay.setEnableSelectLocation(false);
        mSelectLocationOverlay.setEnabled(false);
        mSinglePlaceMapDataCluster = new SinglePlaceMapDataCluster(getActivity(), mMapView);
        if (mPlaceId != null) {
            mSinglePlaceMapDataCluster.setPlaceId(mPlaceId);
            mSinglePlaceMapDataCluster.requestUpdate(getMapBounds());
            mMapView.getOverlays().add(mSinglePlaceMapDataCluster);
        } else {
            mPlacesOverlay = new PlacesMapDataCluster(getActivity(), mMapView);
            mPlacesOverlay.add(mPlacesOverlay.createMarker(mGeoPoint, mPlaceAvatarId));
            mMapView.getOverlays().add(mPlacesOverlay);
        }
        moveToLocation(mSelectedLocation, true);
        mMyLocationNewOverlay.disableFollowLocation();
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }

    @Override
    protected RectF getMapBounds() {
        RectF boundingBox = new RectF();
        boundingBox.left = (float) (mGeoPoint.getLongitude() - 0.00001f);
        boundingBox.top = (float) (mGeoPoint.getLatitude() + 0.00001f);
        boundingBox.right = (float) (mGeoPoint.getLongitude() + 0.00001f);
        boundingBox.bottom = (float) (mGeoPoint.getLatitude() - 0.00001f);
        return boundingBox;
    }


    @Override
    public void initToolbar(Toolbar toolBar) {
        super.initToolbar(toolBar);
        mToolbar.inflateMenu(R.menu.menu_map_min);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void onGetAddressSuccess(String address) {
        mAddress = address;
        mTxtAddress.setText(mAddress);
        // The selected location is set to the place's own point rather than any point from the
        // lookup.
        mSelectedLocation.setLatitude(mGeoPoint.getLatitude());
        mSelectedLocation.setLongitude(mGeoPoint.getLongitude());
        mTxtCoordinate.setText(getStringLocation(mSelectedLocation));
        mProcessUpdate = false;
    }

    private void updateDescriptionLocation() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTxtAddress.setText(bundle.getString(PLACE_ADDRESS));
            mPlaceId = bundle.getString(PLACE_ID);
            mPlaceAvatarId = bundle.getString(PLACE_AVATAR_ID);
            // A missing latitude or longitude reads as 0.0, the Bundle default for doubles.
            mGeoPoint = new GeoPoint(bundle.getDouble(PLACE_LAT), bundle.getDouble(PLACE_LON));
            updateDisplayDescription(mGeoPoint);
            runGetAddressTask(mGeoPoint);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Bundle bundle;
        switch (menuItem.getItemId()) {
            case R.id.action_layer_map:
                // The map layer needs a subscription; otherwise the subscription screen is opened
                // and the tiles stay unchanged.
                if (settings.getSubscribed()) {
                    loadTileSource("Mapnik");
                }else {
                    bundle = new Bundle();
                    mNavigationHandler.openFragment(SubscriptionFragment.class, true, bundle);
                }
                break;
            case R.id.action_layer_satellite:
                loadTileSource("MapBox");
                break;
        }
        // Returns false in every case, even after handling a layer switch.
        return false;
    }

    @Override
    public void onLocationSelect(IGeoPoint geoPoint){

    }
}

/*
 * Lets the user pick a point on an osmdroid map and hand its coordinates back to the previous
 * screen. initActions sets the starting point from the device location, or from the lat/lon
 * arguments when they exist. updateLocationSelect then draws a marker there, shows the point's
 * description and starts an address lookup whose result fills the address text. Each finished
 * touch on the map moves the point and repeats that update, and the OK button posts the point as a
 * MessageCoordinateEvent on the EventBus. The toolbar menu switches tile sources and sends
 * unsubscribed users to SubscriptionFragment for the Mapnik layer.
 */
package by.soldalio.quadmaps.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.MessageCoordinateEvent;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.map.SelectLocationOverlay;
import by.soldalio.quadmaps.util.DialogUtil;

import de.greenrobot.event.EventBus;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class SelectesPlaceMapFragment extends BasePlaceSelectableMapFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener {


    /**
     * Argument keys read in initActions; when a bundle exists both are read, and a missing key
     * gives 0.0 from Bundle.getDouble.
     */
    public static final String PLACE_LAT = "placeLat";
    public static final String PLACE_LON = "placeLon";
    protected PlacesMapDataCluster mPlacesOverlay;
    private Button mBtnSave;
    /**
     * Currently selected point, shared by initActions, the touch listener, updateLocationSelect
     * and setCoordinatesBackFragment.
     */
    private IGeoPoint mIGeoPoint;

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);
        mBtnSave = view.findViewById(R.id.okButton);
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);

    }

    @Override
    protected void initActions() {
        super.initActions();
        Location myLocation = getMyLocation();
        // The device location is the default point; the arguments below override it.
        mIGeoPoint = new GeoPoint(myLocation.getLatitude(), myLocation.getLongitude());
        mSelectLocationOverlay.setEnableSelectLocation(false);
        mSelectLocationOverlay.setEnabled(false);
        mBtnSave.setOnClickListener(this);


        mPlacesOverlay = new PlacesMapDataCluster(getActivity(), mMapView);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mIGeoPoint = new GeoPoint(arguments.getDouble(PLACE_LAT), arguments.getDouble(PLACE_LON));
            // Only when arguments exist is a marker drawn and an address lookup started at
            // startup.
            updateLocationSelect();

        }
        initMapView();

        DialogUtil.showInfoDialog(getActivity(), getResources().getString(R.string.selected_place_message));

    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.menu_map_min);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void onGetAddressFail() {
        DialogUtil.cancelProgressDialog();
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    protected void setCoordinatesBackFragment() {
        if (!isAddressTaskRunning()) {

            return;
        }

        // With no selected point, the current device location is posted instead.
        if (mIGeoPoint != null) {
            EventBus.getDefault().post(new MessageCoordinateEvent(mIGeoPoint.getLatitude(), mIGeoPoint.getLongitude()));
            mNavigationHandler.closeFragment(this);
        } else {
            Location myLocation = getMyLocation();
            EventBus.getDefault().post(new MessageCoordinateEvent(myLocation.getLatitude(), myLocation.getLongitude()));
            mNavigationHandler.closeFragment(this);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                setCoordinatesBackFragment();
                break;

        }
    }

    private void initMapView() {
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift is handled, so the end of a drag or pan also moves the
                // selection. The pixel position is turned into map coordinates through the current
                // projection.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Projection proj = mMapView.getProjection();
                    mIGeoPoint = proj.fromPixels(
                            (int) event.getX(),
                            (int) event.getY());
                    updateLocationSelect();


                }
                // Returning false leaves the event unconsumed, so the map view still pans and
                // zooms.
                return false;
            }
        });

    }

    /**
     * Builds a new marker overlay at mIGeoPoint instead of moving the old one. With exactly one
     * overlay on the map the marker is appended at index 1; otherwise the overlay at index 1 is
     * replaced, so repeated taps keep a single marker there.
     */
    public void updateLocationSelect() {
        GeoPoint loc = new GeoPoint(mIGeoPoint.getLatitude(), mIGeoPoint.getLongitude());
        mSelectLocationOverlay = new SelectLocationOverlay(getActivity(), mMapView, loc);
        mSelectLocationOverlay.setOnLocationSelectListener(this);
        mSelectLocationOverlay.setLocation(loc);
        if (mMapView.getOverlays().size() == 1) {
            mMapView.getOverlays().add(mSelectLocationOverlay);
        } else {
            mMapView.getOverlays().set(1, mSelectLocationOverlay);
        }


        updateDisplayDescription(mIGeoPoint);

        runGetAddressTask(mIGeoPoint);
    }

    @Override
    protected void onGetAddressSuccess(String address) {
        // Stores and shows the looked-up address, then clears the mProcessUpdate flag inherited
        // from the base class.
        mAddress = address;
        mTxtAddress.setText(mAddress);
        mProcessUpdate = false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_layer_map:
                // The Mapnik layer needs a subscription; without one the subscription screen opens
                // with an empty bundle, so no track is passed to it.
                if (settings.getSubscribed()) {
                    loadTileSource("Mapnik");
                } else {
                    Bundle bundle = new Bundle();
                    mNavigationHandler.openFragment(SubscriptionFragment.class, true, bundle);
                }

                break;
            case R.id.action_layer_satellite:
                loadTileSource("MapBox");
                break;
        }

        // Returning false reports the item as not handled.
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_selected_map;
    }

    @Override
    protected int getTitleName() {
        return R.string.selected_place_message;
    }
}

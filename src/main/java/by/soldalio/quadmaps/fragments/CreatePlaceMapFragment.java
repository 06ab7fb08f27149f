/*
 * Screen for creating a new place at the current device position. Manual selection is switched
 * off, so every location update re-selects the point and restarts address lookup. The save button
 * first checks stored places within CIRCLE_RADIUS, then decides between GetPlaceCreateAllowedTask,
 * an error dialog, or opening the save screen directly. startFragmentSavePlace passes the
 * coordinates, address and a dirty flag to CreatePlaceFragment and disables the button until
 * onResumeFromBackStack. The toolbar menu switches map tile sources, and one of them is limited to
 * subscribers.
 */
package by.soldalio.quadmaps.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PointPlace;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlacePointDBService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.GetPlaceCreateAllowedTask;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.LocationUtil;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class CreatePlaceMapFragment extends BasePlaceSelectableMapFragment  implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    protected Button mBtnSave;
    /**
     * Radius passed to LocationUtil.pointInCircle; its unit is defined by that method.
     */
    protected static final int CIRCLE_RADIUS = 10;
    protected GetPlaceCreateAllowedTask mPlaceCreateAllowedTask;
    protected boolean mProcessPlaceCreateAllowed = false;

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);
        mBtnSave = view.findViewById(R.id.savePlaceButton);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each location fix becomes a new selection, so the coordinates and address follow the
        // device.
        onLocationSelect(new GeoPoint(location));
    }

    @Override
    protected void initActions() {
        super.initActions();

        // Turns off tap selection, so the point always comes from the device location.
        mSelectLocationOverlay.setEnableSelectLocation(false);
        mSelectLocationOverlay.setEnabled(false);
        mBtnSave.setOnClickListener(this);
        mToolbar.setTitle(getTitleName());

    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
        mBtnSave.setText(getResources().getString(R.string.map_place_save));
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.menu_map_min);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setOnMenuItemClickListener(this);
    }

    protected void onGetAddressFail() {

        // Closes any progress dialog. The base version is not called here.
        DialogUtil.cancelProgressDialog();

    }

    protected void openCreatePlaceFragment(){
        // Without a network a place clear of stored places opens the save screen directly.
        if(!isValidPlace()){
            if(isNetworkConnection()) {
                runGetPlaceCreateAllowedTask();
            }else{
                DialogUtil.showInfoDialog(getActivity(), R.string.map_exist_create_error);
            }
        }else if(!isNetworkConnected()){
            startFragmentSavePlace(true);
        }else{
            runGetPlaceCreateAllowedTask();
        }
    }

    @Override
    public void onResumeFromBackStack() {
        mToolbar.setTitle(getResources().getString(R.string.title_place_new));
        // Re-enables the save button, which startFragmentSavePlace disabled before navigating
        // away.
        mBtnSave.setEnabled(true);
    }

    protected synchronized void runGetPlaceCreateAllowedTask() {
        // mProcessPlaceCreateAllowed guards against starting a second check while one is pending; both
        // callbacks clear it.
        if(mProcessPlaceCreateAllowed){
            return;
        }
        mProcessPlaceCreateAllowed = true;

        mPlaceCreateAllowedTask = new GetPlaceCreateAllowedTask(getActivity(), new BaseTask.OnCallbackHandler<Boolean>() {
            @Override
            public void onSuccess(Boolean isAllowed) {
                mProcessPlaceCreateAllowed = false;
                if(isAllowed){
                    // Passes !isAllowed, which is false in this branch. So a server-approved place
                    // opens with dirty false, while the offline path passes true.
                    startFragmentSavePlace(!isAllowed);
                }else{
                    DialogUtil.showInfoDialog(getActivity(), R.string.map_exist_create_error);
                }
            }

            @Override
            public void onError(Exception error) {
                // An error is only logged with no dialog; clearing the flag lets the next tap try
                // again.
                mProcessPlaceCreateAllowed = false;
                Log.e(CreatePlaceMapFragment.class.getSimpleName(), error.getMessage(), error);
            }

        });

        // Sends the shared mSelectedLocation object as the point to check.
        mPlaceCreateAllowedTask.executeAsyncTask(mSelectedLocation);
    }

    private void startFragmentSavePlace(boolean dirty) {
        if(!isAddressTaskRunning()){
            return;
        }

        // The button is disabled first, so repeated taps can't open the save screen twice.
        mBtnSave.setEnabled(false);

        Bundle bundle = new Bundle();
        bundle.putDouble("placeLat", mSelectedLocation.getLatitude());
        bundle.putDouble("placeLon", mSelectedLocation.getLongitude());
        bundle.putBoolean("placeDirty", dirty);
        // May be null if no address lookup has succeeded yet.
        bundle.putString("placeTextLocation", mAddress);

        // Without a navigation handler nothing opens, and the button stays disabled.
        if(mNavigationHandler != null) {
            mNavigationHandler.openFragment(CreatePlaceFragment.class, true, bundle);
        }
    }

    // A place is invalid if an unvisited stored place lies within CIRCLE_RADIUS of the selected location
    private boolean isValidPlace() {
        // Reads every stored place on each save attempt.
        List<PointPlace> listPlace = DaoServiceFactory.getInstance().getService(PlacePointDBService.class).readAll();
        for(PointPlace place: listPlace){

            if(LocationUtil.pointInCircle(mSelectedLocation, place.getGpsLat(), place.getGpsLot(), CIRCLE_RADIUS)){
                // Visited places nearby do not block creation; only unvisited ones do.
                if(!place.getVisited()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savePlaceButton: {
                openCreatePlaceFragment();
                break;
            }
        }
    }

    @Override
    protected int getTitleName(){
        return R.string.title_place_new;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_layer_map:
                // Subscribers switch to the "Mapnik" tiles; everyone else is sent to the
                // subscription screen with an empty bundle.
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
        // Returns false for every item, which tells the Toolbar the click was not consumed.
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_map_place_create;
    }
}

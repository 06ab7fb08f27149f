/*
 * Lets the user pick a point on the map and shows its coordinates and a reverse-geocoded address.
 * initActions places a SelectLocationOverlay at the device position and immediately selects that
 * point. Each selection goes to onLocationSelect, which updates the coordinate text and starts a
 * background Geocoder lookup. A newer lookup replaces the pending one, and a successful result
 * stores its first address line in mAddress. mProcessUpdate marks a lookup in progress, and
 * subclasses can override onGetAddressFail and isAddressTaskRunning to change the follow-up.
 */
package by.soldalio.quadmaps.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.map.SelectLocationOverlay;
import by.soldalio.quadmaps.tasks.BaseTask;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

public class BasePlaceSelectableMapFragment extends BaseMapFragment  implements SelectLocationOverlay.OnLocationSelectListener {

    private static final String TAG = "tag";

    protected TextView mTxtAddress;
    protected TextView mTxtCoordinate;

    /**
     * Holds the last geocoded address line and stays null until the first successful lookup;
     * onEvent shows wait text while it is null.
     */
    protected String mAddress;

    protected SelectLocationOverlay mSelectLocationOverlay;
    protected boolean mProcessUpdate = false;
    /**
     * A single Location object that is reused; only its latitude and longitude change on each
     * selection.
     */
    protected Location mSelectedLocation = new Location(LocationManager.GPS_PROVIDER);
    private BaseTask<Void, Void, List<Address>> mAddressTask;

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);

        mTxtAddress = view.findViewById(R.id.addressTextView);
        mTxtCoordinate = view.findViewById(R.id.locationTextView);

    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
        mTxtAddress.setText(mAddress == null ? getResources().getString(R.string.map_place_info_address_wait) : mAddress);
        mTxtCoordinate.setText(getResources().getString(R.string.map_place_info_location_wait));
        mTxtCoordinate.setText(getStringLocation(getMyLocation()));
    }

    @Override
    protected void initActions() {
        super.initActions();

        // The overlay starts at the device location. Its listener is set before it joins the map
        // overlays, so no selection is missed.
        mSelectLocationOverlay = new SelectLocationOverlay(getActivity(), mMapView,  new GeoPoint(getMyLocation()));
        mSelectLocationOverlay.setOnLocationSelectListener(this);
        mSelectLocationOverlay.setLocation(new GeoPoint(getMyLocation()));

        mMapView.getOverlays().add(mSelectLocationOverlay);

        // The device position is selected at once, so the coordinates and address fill in without
        // a tap.
        onLocationSelect(new GeoPoint(getMyLocation()));
    }

    protected String getStringLocation(Location location) {
        if(location == null) {
            return "";
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Keeps up to six decimals and drops trailing zeros. For example, latitude 53.9 and
        // longitude 27.5666667 give "53.9, 27.566667".
        DecimalFormat df = new DecimalFormat("#.######");
        // Forces '.' as the separator, so locales that use a comma don't clash with the ", "
        // between the two numbers.
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);

        String outLat = df.format(location.getLatitude());
        String outLon = df.format(location.getLongitude());

        return String.format("%s, %s", outLat, outLon);
    }

    /**
     * The geocoder call runs in a background task, and a newer lookup cancels the one before it;
     * mProcessUpdate stays true when no address is returned, since neither callback runs then.
     */
    protected synchronized void runGetAddressTask(final IGeoPoint geoPoint) {

        mProcessUpdate = true;

        final Geocoder geocoder     = new Geocoder(getActivity(), Locale.getDefault());

        // Cancels any lookup still pending for an earlier point before the new one starts.
        cancelTask(mAddressTask);
        mAddressTask = new BaseTask<Void, Void, List<Address>>(getActivity(), new BaseTask.OnCallbackHandler<List<Address>>() {
            @Override
            public void onSuccess(List<Address> listAddress) {
                StringBuilder builderAdress = new StringBuilder();
                if(listAddress != null && listAddress.size() > 0){
                    // Only the first address line of the first result is used.
                    Address address = listAddress.get(0);
                    builderAdress.append(address.getAddressLine(0));
                    onGetAddressSuccess(builderAdress.toString());
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, e.getMessage(), e);
                onGetAddressFail();
            }
        }) {
            @Override
            protected List<Address> doExecute(Void... params) throws IOException {
                // Asks for at most one result; this blocking call stays on the background task.
                return geocoder.getFromLocation(geoPoint.getLatitude(), geoPoint.getLongitude(), 1);
            }
        };
        mAddressTask.executeAsyncTask();
    }

    protected void onGetAddressSuccess(String strAddress){
        mAddress = strAddress;

        mTxtAddress.setText(mAddress);
        mTxtCoordinate.setText(getStringLocation(getMyLocation()));

        mProcessUpdate = false;
    }

    protected void onGetAddressFail() {

        // Only clears the in-progress flag; the address text keeps its last value.
        mProcessUpdate = false;

    }

    @Override
    public void onDestroyView() {
        cancelTask(mAddressTask);
        super.onDestroyView();
    }

    @Override
    public void onLocationSelect(IGeoPoint geoPoint) {
        // The coordinates update right away, and the address follows later from the lookup.
        updateDisplayDescription(geoPoint);

        runGetAddressTask(geoPoint);
    }

    protected boolean isAddressTaskRunning() {
        // Returns true here; CreatePlaceMapFragment checks this before opening the save screen.
        return true;
    }

    protected void updateDisplayDescription(IGeoPoint geoPoint) {
        mSelectedLocation.setLatitude(geoPoint.getLatitude());
        mSelectedLocation.setLongitude(geoPoint.getLongitude());
        mTxtCoordinate.setText(getStringLocation(mSelectedLocation));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_map_place;
    }
}

/*
 * Base map screen built on osmdroid. mapViews sets osmdroid's user agent and cache paths and finds
 * the map and buttons. initActions then wires the buttons, adds a my-location overlay, loads the
 * tile source stored in settings, centers on the last known position and prompts to enable GPS.
 * Zoom buttons step by three within fixed limits, and switching the tile source keeps the visible
 * center while nudging the zoom. Location updates are subscribed in onResume and dropped in
 * onPause.
 */
package by.soldalio.quadmaps.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.tracks.MyKmlStyler;
import by.soldalio.quadmaps.map.CustomIconMyLocationOverlay;
import by.soldalio.quadmaps.map.OSMMyLocationProvider;
import by.soldalio.quadmaps.services.gps.LocationSourceProvider;
import by.soldalio.quadmaps.util.DialogUtil;

import com.melnykov.fab.FloatingActionButton;

import java.io.File;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

public class BaseMapFragment extends BaseFragment implements View.OnClickListener, LocationSourceProvider.SimpleLocationListener {

    /**
     * Zoom limits reapplied after every tile-source change and used as the bounds for button
     * zooming.
     */
    protected static final double MIN_ZOOM_LEVEL = 5;
    protected static final double MAX_ZOOM_LEVEL = 22;
    /**
     * Values stored in settings to select a tile source; checkForMapType in the base class
     * compares against the normal one.
     */
    public static final String TILE_SOURCE_SATELLITE = "MapBox";
    public static final String TILE_SOURCE_NORMAL = "Mapnik";
    protected static final int MAX_SIZE_MAP = 128;

    /**
     * A single reusable rectangle that getMapBounds overwrites and returns on every call.
     */
    protected final RectF mMapBounds = new RectF();
    protected MapView mMapView;
    protected FloatingActionButton mMyLocationButton;
    protected FloatingActionButton mTrackButton;
    protected FloatingActionButton mZoomOutButton;
    protected FloatingActionButton mZoomInButton;
    protected OSMMyLocationProvider mGpsLocationProvider;
    protected CustomIconMyLocationOverlay mMyLocationNewOverlay;
    protected String mCurrentTileSource;
    protected AppCompatImageView ivExitFullScreen;
    protected AppCompatImageView ivEnterFullScreen;
    protected MyKmlStyler styler;
    /**
     * The zoom that the buttons last set. Each button press steps from the map's current zoom, so
     * a pinch or a tile source change in between is taken into account.
     */
    private double zoomLevel = MIN_ZOOM_LEVEL;
    protected Polyline polyline = new Polyline(mMapView);
    protected Boolean stateForControlPanel = true;

    @Override
    protected void initActions() {
        mMyLocationButton.setOnClickListener(this);
        mTrackButton.setOnClickListener(this);
        mZoomOutButton.setOnClickListener(this);
        mZoomInButton.setOnClickListener(this);
        mGpsLocationProvider = new OSMMyLocationProvider(getActivity());
        mMyLocationNewOverlay = new CustomIconMyLocationOverlay(getActivity(), mMapView);
        mMyLocationNewOverlay.enableMyLocation(mGpsLocationProvider);
        mMapView.getOverlays().add(mMyLocationNewOverlay);
        loadTileSource(settings.getTileSource());
        moveToMyLocation(true);
        checkLocationProvider();
    }

    @Override
    protected void mapViews(View view) {
        // The locale is applied again before the title is set; mToolbar must already have been
        // supplied through initToolbar.
        initLocale();
        mToolbar.setTitle(getTitleName());
        mMyLocationButton = view.findViewById(R.id.myLocationButton);
        mTrackButton = view.findViewById(R.id.trackButton);
        mZoomOutButton = view.findViewById(R.id.zoomOutButton);
        mZoomInButton = view.findViewById(R.id.zoomInButton);
        ivExitFullScreen = view.findViewById(R.id.ivExitFullScreen);
        ivEnterFullScreen = view.findViewById(R.id.ivEnterFullScreen);
        // osmdroid's configuration is set before the map view is used, so tiles are requested with
        // this user agent and cached under the external storage directory.
        Configuration.getInstance().setUserAgentValue("by.soldalio.quadmaps");
        org.osmdroid.config.Configuration.getInstance().setOsmdroidBasePath(new File(Environment.getExternalStorageDirectory(), "osmdroid"));

        org.osmdroid.config.Configuration.getInstance().setOsmdroidTileCache(new File(Environment.getExternalStorageDirectory(), "osmdroid/tiles"));

        mMapView = view.findViewById(R.id.mapView);
        mMapView.setMinZoomLevel(MIN_ZOOM_LEVEL);
        mMapView.setMultiTouchControls(true);
        // The built-in zoom buttons are hidden; zooming goes through the floating buttons and
        // pinch.
        mMapView.getZoomController()
                .setVisibility(CustomZoomButtonsController.Visibility.NEVER);
    }

    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(getTitleName());
    }

    /**
     * Longitudes fill left and right and latitudes fill top and bottom. So top holds the north
     * latitude and is numerically larger than bottom, unlike screen coordinates.
     */
    protected RectF getMapBounds() {
        BoundingBox boundingBox = mMapView.getBoundingBox();
        mMapBounds.left = (float) boundingBox.getLonWest();
        mMapBounds.top = (float) boundingBox.getLatNorth();
        mMapBounds.right = (float) boundingBox.getLonEast();
        mMapBounds.bottom = (float) boundingBox.getLatSouth();
        return mMapBounds;
    }

    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes the same listener.
        LocationSourceProvider.getInstance(requireContext()).addLocationListener(this);
    }

    public void onPause() {
        LocationSourceProvider.getInstance(requireContext()).removeLocationListener(this);
        super.onPause();
    }

    /**
     * Empty hook for subclasses that react to location updates.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    protected void moveToMyLocation(boolean calculateZoom) {

        // With no usable last location it returns without moving and without enabling follow mode;
        // otherwise the overlay keeps following the position after the move.
        if (isEmptyLocation()) {
            return;
        }

        final Location myLocation = getMyLocation();
        moveToLocation(myLocation, calculateZoom);
        mMyLocationNewOverlay.enableFollowLocation();
    }

    protected void moveToLocation(Location location, boolean calculateZoom) {
        if (calculateZoom) {
            // The zoom is set to four below the tile source's maximum before animating to the
            // point; a maximum of 22 gives 18.
            int maxZoomLevel = (int) mMapView.getTileProvider().getTileSource().getMaximumZoomLevel();
            zoomLevel = maxZoomLevel - 4;
            mMapView.getController().setZoom(zoomLevel);
        }

        mMapView.getController().animateTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
    }

    protected Location getMyLocation() {
        Location location = LocationSourceProvider.getInstance(getActivity()).getLastLocation();
        // When the last location counts as empty, fixed fallback coordinates are written into the
        // returned Location.
        if (isEmptyLocation(location)) {
            location.setLatitude(55.193987);
            location.setLongitude(30.203848);
        }
        return location;
    }

    protected boolean isEmptyLocation(Location location) {
        // Each coordinate is truncated toward zero, so any point with both latitude and longitude
        // strictly between -1 and 1 counts as empty; for example, 0.5 and -0.7 both become 0.
        return Double.valueOf(location.getLatitude()).intValue() == 0 && Double.valueOf(location.getLongitude()).intValue() == 0;
    }

    protected boolean isEmptyLocation() {
        Location myLocation = LocationSourceProvider.getInstance(getActivity()).getLastLocation();
        return isEmptyLocation(myLocation);
    }

    @Override
    @LayoutRes
    protected int getLayoutResourceId() {
        return R.layout.fragment_map;
    }

    @Override
    protected int getTitleName() {
        return R.string.title_map;
    }

    public void onClose() {
        mNavigationHandler.closeFragment(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myLocationButton:
                moveToMyLocation(false);
                break;
            case R.id.trackButton:
                Bundle bundle = new Bundle();
                // The stored tracks are handed to the detail screen under the "track" key.
                bundle.putSerializable("track", settings.getTracks());
                mNavigationHandler.openFragment(TrackDetailFragment.class, true, bundle);
                break;
            case R.id.zoomOutButton:
                zoomOut();
                break;
            case R.id.zoomInButton:
                zoomIn();
                break;
        }
    }

    protected void zoomIn() {
        // Steps three levels from the map's current zoom. If that would reach MAX_ZOOM_LEVEL the
        // step is undone and nothing changes, so from 19.5 the target 22.5 is refused, while from
        // 18 the map goes to 21.
        zoomLevel = mMapView.getZoomLevelDouble() + 3;

        if (zoomLevel >= MAX_ZOOM_LEVEL) {
            zoomLevel -= 3;
            return;
        }

        mMapView.getController().setZoom(zoomLevel);
        Log.e("ZOOM IN", String.valueOf(zoomLevel));
    }

    protected void zoomOut() {
        // Mirrors zoomIn downward. A target at or below MIN_ZOOM_LEVEL is refused, so from 8 the
        // target 5 is refused and the buttons never reach the minimum itself.
        zoomLevel = mMapView.getZoomLevelDouble() - 3;

        if (zoomLevel <= MIN_ZOOM_LEVEL) {
            zoomLevel += 3;
            return;
        }

        mMapView.getController().setZoom(zoomLevel);
        Log.e("ZOOM OUT", String.valueOf(zoomLevel));
    }

    protected void loadTileSource(String tileSource) {

        // Does nothing when the requested source is already loaded, which the first call never is
        // because no source is current yet.
        if (tileSource.equals(mCurrentTileSource)) {
            return;
        }

        // The zoom and the geographic point under the view's center pixel are recorded before the
        // switch, so they can be restored afterwards.
        zoomLevel = mMapView.getZoomLevelDouble();
        IGeoPoint center = mMapView.getProjection().fromPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        mCurrentTileSource = tileSource;
        settings.setTileSource(mCurrentTileSource);
        settings.save();
        if (mCurrentTileSource.equals(TILE_SOURCE_SATELLITE)) {
            String[] GOOGLE_SAT_URL = {"http://mt0.google.com/vt/lyrs=y&hl=en"};
            mMapView.setTileSource(new OnlineTileSourceBase("Google", 5, 22, 128, "", GOOGLE_SAT_URL) {
                @Override
                public String getTileURLString(final long pMapTileIndex) {
                    // Builds the tile address by appending the tile's x, y and zoom as query
                    // parameters to the base URL.
                    return getBaseUrl() + "&x=" + MapTileIndex.getX(pMapTileIndex) + "&y=" + MapTileIndex.getY(pMapTileIndex) + "&z=" + MapTileIndex.getZoom(pMapTileIndex) + "&s=Ga";
                }
            });
            // Route lines and KML styling are recoloured to contrast with the new background.
            if (polyline != null) {
                polyline.getOutlinePaint().setColor(ContextCompat.getColor(requireContext(), R.color.primary));
            }
            if (styler != null) {
                styler.setColor(TILE_SOURCE_SATELLITE);
            }
        } else {
            String[] URL = {"http://tile.thunderforest.com/cycle/"};
            final XYTileSource tileXY = new XYTileSource("Open Cycle Map", 5, 22, 128, ".png?apikey=YOUR_THUNDERFOREST_API_KEY", URL, "from open cycle map");
            mMapView.setTileSource(tileXY);
            if (polyline != null) {
                polyline.getOutlinePaint().setColor(ContextCompat.getColor(requireContext(), R.color.color_route_green));
            }
            if (styler != null) {
                styler.setColor(TILE_SOURCE_NORMAL);
            }
        }

        // Limits are applied again after the source change so both sources share the same range.
        mMapView.setMaxZoomLevel(MAX_ZOOM_LEVEL);
        mMapView.setMinZoomLevel(MIN_ZOOM_LEVEL);

        // The recorded zoom moves up one for satellite and down one for normal, so 15 becomes 16
        // or 14. On normal, a result at or above MAX_ZOOM_LEVEL is held at 21.
        mMapView.getController().setZoom(zoomLevel + (mCurrentTileSource.equals(TILE_SOURCE_SATELLITE) ? (1) : (-1)));
        if (!mCurrentTileSource.equals(TILE_SOURCE_SATELLITE)) {
            if (mMapView.getZoomLevelDouble() >= MAX_ZOOM_LEVEL) {
                mMapView.getController().setZoom(21.00);
            }
        }
        // The recorded center is restored only when the previous zoom was above 1.
        if (zoomLevel > 1.0) {
            mMapView.getController().animateTo(center);
            mMapView.getController().setCenter(center);
        }
    }

    protected void checkLocationProvider() {
        // Returns quietly when the GPS provider is enabled; otherwise a question dialog offers to
        // open the system location settings.
        if (LocationSourceProvider.getInstance(getActivity()).isEnabledGPSProvider()) {
            return;
        }

        DialogUtil.showQuestionDialog(getActivity(), R.string.map_dialog_enable_gps_title, R.string.map_dialog_enable_gps_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                startActivity(viewIntent);
            }
        });
    }

}

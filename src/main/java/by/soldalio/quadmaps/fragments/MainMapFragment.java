/*
 * Runs the main map screen: three clustered marker layers (users, places, tracks) sit on an
 * osmdroid map, and only the one picked from the toolbar filter is enabled at a time. Each time it
 * fires, a 3-second loop started in onResume and stopped in onPause feeds the last known location
 * to the map and asks the current layer to reload for the visible bounds. Tapping a marker opens a
 * detail fragment, or a bottom-sheet chooser when several tracks share a cluster. A track passed
 * in the arguments or saved in Settings is drawn as a GPX polyline or as a KML overlay parsed in
 * the background. At view setup the billing client's active subscription is reported through a
 * task, and the reply sets the subscribed flag that gates the street-map tile layer.
 */
package by.soldalio.quadmaps.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.fragments.tracks.LocalGpxFileParser;
import by.soldalio.quadmaps.fragments.tracks.MyKmlStyler;
import by.soldalio.quadmaps.map.BaseDynamicMapDataCluster;
import by.soldalio.quadmaps.map.BaseMapDataCluster;
import by.soldalio.quadmaps.map.CustomIconMyLocationOverlay;
import by.soldalio.quadmaps.map.OSMMyLocationProvider;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.map.TracksMapDataCluster;
import by.soldalio.quadmaps.map.UserMapDataCluster;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Subscription;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.models.net.UpdateSubscription;
import by.soldalio.quadmaps.services.gps.LocationSourceProvider;
import by.soldalio.quadmaps.services.net.MapService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SubscriptionTask;
import by.soldalio.quadmaps.views.BottomSheetDialog;
import by.soldalio.quadmaps.views.ButtonStatus;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public class MainMapFragment
        extends BaseMapFragment
        implements Toolbar.OnMenuItemClickListener,
        BaseMapDataCluster.OnMarkerClickListener,
        PurchasesUpdatedListener, BottomSheetDialog.onItemClicked {

    /**
     * Delay in milliseconds between runs of mUpdateRunnable; 3 * 1000 gives 3000 ms, i.e. a
     * refresh every three seconds.
     */
    protected static final long UPDATE_INTERVAL = 3 * 1000;
    /**
     * 86,400,000 ms is 24 hours, the minimum gap since settings.getTimeShowBanner() before
     * initBanner treats the banner as due again.
     */
    protected static final long TIME_BANNER_INTERVAL = 86400000;
    /**
     * Static, so the chosen filter survives view recreation and back-stack returns; onDestroyView
     * resets it to the users filter.
     */
    protected static int selectedMenuItem = R.id.action_filter_users;

    protected LinearLayout llBlockButton;
    protected Button mCreatePlaceButton;
    protected ButtonStatus mStatusButton;
    protected BaseDynamicMapDataCluster mPlacesOverlay;
    protected BaseDynamicMapDataCluster mUsersOverlay;
    protected BaseDynamicMapDataCluster mTracksOverlay;
    /**
     * Points at whichever of the three cluster layers openOverlay last enabled; it is null until
     * the first openOverlay call and is the layer refreshed on each location change.
     */
    protected BaseDynamicMapDataCluster mCurrentOverlay;

    BottomSheetDialog bottomSheet;

    /**
     * Created in initActions; onResume and onPause use it, so they rely on initActions having run
     * first.
     */
    protected Handler mUpdateHandler;
    protected Runnable mUpdateRunnable;
    protected boolean isShowFull = false;
    /**
     * Holds customer.isAdvertisementDisabled(), so a true value means the banner must stay hidden
     * despite the name.
     */
    protected boolean isShowBanner=false;
    /**
     * Set true whenever this screen navigates to another fragment or is destroyed, so
     * onConfigurationChanged leaves the banner alone; onResumeFromBackStack sets it back to false.
     */
    protected boolean isClose=false;


    protected GestureDetector detector;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_map_main;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_layers_map;
    }

    @Override
    protected void mapViews(View root) {
        super.mapViews(root);
        mCreatePlaceButton = root.findViewById(R.id.createPlaceButton);
        mStatusButton = root.findViewById(R.id.btnStatus);
        llBlockButton = root.findViewById(R.id.llBlockButton);
        Configuration.getInstance().setUserAgentValue("OSMDroid");
        setupBillingClient();
        loadUserInformation();
    }

    @Override
    public void onClick(String idItem, MapService.GeoPointType type) {
        switch (type) {
            case TRACK:
                track(idItem);
                break;
            case CUSTOMER:
                user(idItem);
                break;
            case PLACE:
                place(idItem, false, null);
                break;
        }
        bottomSheet.dismiss();
    }

    /**
     * Slides the view down by its own height while fading it out over 300 ms; at the end it is set
     * GONE and its alpha and translation are restored, so a later slideUpNow starts from the
     * normal resting position.
     */
    public void slideDown(View view){
            view.animate()
                    .translationY(view.getHeight())
                    .setDuration(300) // duration in millis
                    .alpha(0.f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                            view.setAlpha(1f);
                            view.setTranslationY(0f);
                        }
                    });
    }

   /**
    * Animates translation back to 0 and alpha to 1 over 300 ms and makes the view VISIBLE only
    * when the animation ends; since slideDown already restored alpha and translation, a view
    * hidden by it simply reappears after 300 ms.
    */
   private void slideUpNow(View view) {
            view.animate()
                    .translationY(0)
                    .setDuration(300) // duration in millis
                    .alpha(1.f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.VISIBLE);
                            view.setAlpha(1f);
                        }
                    });
    }


    /**
     * Works out whether the daily banner interval has passed and whether ads are disabled for the
     * customer. With no customer loaded, the interval counts as passed and isShowBanner stays
     * false. Example: if getTimeShowBanner() was 25 hours ago, the difference exceeds 86,400,000
     * ms and timeForShowBanner is true. The banner is shown here in any orientation other than
     * landscape.
     */
    private void initBanner(boolean force) {
        boolean timeForShowBanner = true;
        isShowBanner = false;
        if (customer != null) {
            timeForShowBanner = new Date().getTime() - settings.getTimeShowBanner() > TIME_BANNER_INTERVAL ? true : false;
            isShowBanner=customer.isAdvertisementDisabled();
        }
        if (!isShowBanner&&getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            mNavigationHandler.showBanner();
        }
        initBanner(timeForShowBanner, force);
    }

    /**
     * Proceeds only when ads are not disabled and either the interval has elapsed or the caller
     * forces it.
     */
    protected void initBanner(boolean condition, boolean force) {
        if (!isShowBanner && (condition || force)) {
            String adUnitId = getResources().getString(R.string.key_app);
        }
    }


    @Override
    public void onResumeFromBackStack() {
        settings = Settings.getInstance();
        if (settings.getTracks() != null) {
            mTrackButton.setVisibility(View.VISIBLE);
        } else {
            mTrackButton.setVisibility(View.GONE);
        }
        mToolbar.inflateMenu(R.menu.menu_map_1);
        // Restores only the menu highlight; the enabled overlay itself is left as it was before
        // navigating away.
        if (selectedMenuItem == R.id.action_filter_tracks)
            updateMenuItemSelection(TracksMapDataCluster.class);
        else
            if (selectedMenuItem == R.id.action_filter_places)
            updateMenuItemSelection(PlacesMapDataCluster.class);
        else
            updateMenuItemSelection(UserMapDataCluster.class);
        initBanner(false);
        initLocale();
        // stateForControlPanel true means the normal mode with toolbar and button block shown;
        // false means full-screen with only the exit icon visible.
        if(stateForControlPanel){
            ivEnterFullScreen.setVisibility(View.VISIBLE);
            ivExitFullScreen.setVisibility(View.GONE);
            llBlockButton.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.VISIBLE);
        }else{
            ivEnterFullScreen.setVisibility(View.GONE);
            ivExitFullScreen.setVisibility(View.VISIBLE);
            llBlockButton.setVisibility(View.GONE);
            mToolbar.setVisibility(View.GONE);
        }
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);
        isClose=false;
        // Unlike the landscape check in initBanner, this shows the banner only in strict portrait
        // and otherwise hides it.
        if (!isShowBanner&&getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
        {
            mNavigationHandler.showBanner();}
        else
            mNavigationHandler.hideBanner();
        // Re-enables the button that onCreatePlace disabled before opening the place editor.
        mCreatePlaceButton.setEnabled(true);

        mStatusButton.reloadButton();
    }
    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.menu_map_1);
        if(stateForControlPanel){
            mToolbar.setVisibility(View.VISIBLE);
        }else{
            mToolbar.setVisibility(View.GONE);
        }
        mToolbar.setOnMenuItemClickListener(this);
    }

    /**
     * After a language change the place button label and the status button text are reloaded,
     * because they were set from resources in the previous locale.
     */
    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
        mCreatePlaceButton.setText(getResources().getString(R.string.map_place_mark));
        mStatusButton.reloadButton();
    }

    @Override
    protected void initActions() {

        // A banner is forced on first setup only when the fragment was opened with arguments and
        // the device is in portrait.
        if (getArguments()!=null&&getActivity().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            initBanner(true);
        }
        settings = Settings.getInstance();
        if (settings.getTracks() != null) {
            mTrackButton.setVisibility(View.VISIBLE);
        } else {
            mTrackButton.setVisibility(View.GONE);
        }
        // Wires the map: the location overlay is added first, then the three cluster layers. The
        // users layer becomes current through openOverlay, and the runnable refreshes it every
        // UPDATE_INTERVAL.
        checkForInstallationDays();
        mMyLocationButton.setOnClickListener(this);
        mTrackButton.setOnClickListener(this);
        mZoomOutButton.setOnClickListener(this);
        mZoomInButton.setOnClickListener(this);
        mGpsLocationProvider = new OSMMyLocationProvider(getActivity());
        mMyLocationNewOverlay = new CustomIconMyLocationOverlay(getActivity(),mMapView);
        mMyLocationNewOverlay.enableMyLocation(mGpsLocationProvider);
        mMapView.getOverlays().add(mMyLocationNewOverlay);
        Bundle bundle = getArguments();
        loadTileSource(settings.getTileSource());
        checkLocationProvider();
        mCreatePlaceButton.setOnClickListener(this);
        mStatusButton.setOnClickListener(this);
        ivExitFullScreen.setOnClickListener(this);
        ivEnterFullScreen.setOnClickListener(this);
        mUsersOverlay = new UserMapDataCluster(getActivity(), mMapView);
        mPlacesOverlay = new PlacesMapDataCluster(getActivity(), mMapView);
        mTracksOverlay = new TracksMapDataCluster(getActivity(), mMapView);
        // Places and tracks get one initial load for the current bounds; the users layer is loaded
        // by the periodic location update because it is the current layer.
        mPlacesOverlay.requestUpdate(getMapBounds());
        mTracksOverlay.requestUpdate(getMapBounds());
        mUsersOverlay.setOnMarkerClickListener(this);
        mPlacesOverlay.setOnMarkerClickListener(this);
        mTracksOverlay.setOnMarkerClickListener(this);
        mMapView.getOverlays().add(mUsersOverlay);
        mMapView.getOverlays().add(mPlacesOverlay);
        mMapView.getOverlays().add(mTracksOverlay);
        // Enables only the users layer and the location overlay, making it the starting filter.
        openOverlay(UserMapDataCluster.class);
        mUpdateHandler = new Handler();
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run pushes the last known location through onLocationChanged, which reloads
                // the current layer, then re-posts itself, so the loop repeats until onPause
                // removes it.
                onLocationChanged(LocationSourceProvider.getInstance(getActivity()).getLastLocation());
                checkUpdates();
            }
        };
        // Tapping the user's own location icon opens the current user's profile in self mode
        // instead of a marker detail.
        mMyLocationNewOverlay.setOnMyLocationClickListener(new CustomIconMyLocationOverlay.OnMyLocationClickListener() {
            @Override
            public void onMyLocationClick() {
                mNavigationHandler.hideBanner();
                isClose=true;
                Bundle bundle = new Bundle();
                bundle.putString("userId", Settings.getInstance().getCurrentUserId());
                bundle.putBoolean("isForMyUser", true);
                mNavigationHandler.openFragment(MyUserFragment.class, true, bundle);
            }
            });

        // The track to draw is chosen from the arguments: a track opened from its detail screen is
        // loaded by URL, otherwise the track file saved in Settings is used. With no arguments,
        // none of this runs and the map is not moved to the user's location here.
        if (bundle != null) {
            boolean isFromTrackDetail=bundle.getBoolean("isFromTrackDetail",false);
            LocalGpxFileParser gpxFileParser = new LocalGpxFileParser(getActivity(), mMapView, polyline);
            if(isFromTrackDetail){
                // GPX URLs go to the GPX parser; anything else is loaded as a KML URL, type "0"
                // telling KmlLoader to read a URL rather than a local file.
                if(bundle.getBoolean("isGPXFile",false)){
                    gpxFileParser.loadGpxUrl(bundle.getString("URL"),false);
                }else {
                    styler = new MyKmlStyler(requireContext(), settings.getTileSource(), false);
                    loadKml(bundle.getString("URL"), "0");
                }
            }else {
                if (!settings.getTrackFile().isEmpty()) {
                    // The extension is compared case-sensitively, so only a lowercase "gpx" takes
                    // the polyline path; every other file is parsed as KML from local storage
                    // (type "1").
                    String fileExtension = FilenameUtils.getExtension(settings.getTrackFile());
                    if (fileExtension.equals("gpx")) {
                        ArrayList<GeoPoint> coords = new LocalGpxFileParser(getActivity(), mMapView, polyline)
                                .loadGpxFromExternalStorage(settings.getTrackFile());
                        if (coords != null) {
                            polyline = new Polyline(mMapView);
                            polyline.setPoints(coords);
                            // The route colour depends on the tile source: the normal tile source
                            // gets the green route colour, other sources the primary colour.
                            if (!settings.getTileSource().equals(TILE_SOURCE_NORMAL))
                                polyline.getOutlinePaint().setColor(ContextCompat.getColor(getActivity(), by.soldalio.quadmaps.R.color.primary));
                            else
                                polyline.getOutlinePaint().setColor(ContextCompat.getColor(getActivity(), by.soldalio.quadmaps.R.color.color_route_green));
                            polyline.setInfoWindow(null);
                            polyline.getOutlinePaint().setStrokeWidth(10);
                            final Handler handler = new Handler();
                            final long start = SystemClock.uptimeMillis();
                            mMapView.getProjection();
                            final Interpolator interpolator = new LinearInterpolator();
                            final long duration = 500;
                            // Posted to run after the current setup pass; it zooms the map to fit
                            // every point of the polyline, enables it and adds it to the overlays,
                            // then requests a redraw from any thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    long elapsed = SystemClock.uptimeMillis() - start;
                                    float t = interpolator.getInterpolation((float) elapsed
                                            / duration);
                                    BoundingBox boundingBox = BoundingBox.fromGeoPoints(polyline.getActualPoints());
                                    mMapView.zoomToBoundingBox(boundingBox, true);
                                    polyline.setEnabled(true);
                                    mMapView.getOverlays().add(polyline);
                                    mMapView.postInvalidate();
                                }
                            });

                        } else {
                            // If the GPX file yields no coordinates, the map falls back to
                            // centring on the user.
                            moveToMyLocation(true);
                        }
                    } else {
                        styler = new MyKmlStyler(requireContext(), settings.getTileSource(), false);
                        loadKml(settings.getTrackFile(), "1");
                    }
                } else
                    moveToMyLocation(true);
            }
        }
    }
    /**
     * Restarts the periodic refresh; the first run comes UPDATE_INTERVAL after resuming, not
     * immediately.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkUpdates();
    }

    @Override
    public void onPause() {
        // Removing the pending runnable stops the self-reposting loop, so no refresh runs while
        // the fragment is paused.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Only the visible layer is reloaded for the current map bounds; hidden layers keep their
        // last data.
        if (mCurrentOverlay != null) {
            mCurrentOverlay.requestUpdate(getMapBounds());
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_layer_satellite:
                loadTileSource("MapBox");
                break;
            case R.id.action_layer_map:
                if (settings.getSubscribed())
                    loadTileSource("Mapnik");
                else {
                    Bundle bundle = new Bundle();
                    mNavigationHandler.openFragment(SubscriptionFragment.class, true, bundle);
                }
                break;
            case R.id.action_filter_users:
                openOverlay(UserMapDataCluster.class);
                break;
            case R.id.action_filter_tracks:
                openOverlay(TracksMapDataCluster.class);
                break;
            case R.id.action_filter_places:
                openOverlay(PlacesMapDataCluster.class);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnStatus:

                // Status changes need a network connection; without one the click is dropped
                // silently.
                if (!isNetworkConnected())
                    return;

                mStatusButton.clickButton();
                break;
            case R.id.createPlaceButton:
                onCreatePlace();
                break;
            // Entering full-screen hides the button block by sliding and fades the toolbar out;
            // translationY(0) means the toolbar only fades, and the end listener restores its
            // alpha for the next show.
            case R.id.ivEnterFullScreen:
                stateForControlPanel=false;
                ivExitFullScreen.setVisibility(View.VISIBLE);
                ivEnterFullScreen.setVisibility(View.GONE);
                slideDown(llBlockButton);
                mToolbar.animate()
                        .translationY(0)
                        .alpha(0.f)
                        .setDuration(300) // duration in millis
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mToolbar.setVisibility(View.GONE);
                                mToolbar.setAlpha(1f);
                                mToolbar.setTranslationY(0f);
                            }
                        });
                    break;
            // Leaving full-screen slides both the button block and the toolbar back in and records
            // the mode in stateForControlPanel, which onResumeFromBackStack reads.
            case R.id.ivExitFullScreen:
                stateForControlPanel=true;
                ivExitFullScreen.setVisibility(View.GONE);
                ivEnterFullScreen.setVisibility(View.VISIBLE);
                slideUpNow(llBlockButton);
                slideUpNow(mToolbar);
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Disables the button until onResumeFromBackStack, so repeated taps cannot open several
     * editors; the new place starts at the user's current coordinates.
     */
    protected void onCreatePlace() {
        mCreatePlaceButton.setEnabled(false);
        mNavigationHandler.hideBanner();
        isClose=true;
        Bundle bundle = new Bundle();
        bundle.putDouble("placeLat", getMyLocation().getLatitude());
        bundle.putDouble("placeLon", getMyLocation().getLongitude());
        mNavigationHandler.openFragment(CreatePlaceMapFragment.class, true, bundle);
    }

    /**
     * The menu highlight is updated before the early return, so selecting the already-current
     * layer still refreshes the titles without touching the overlays. Otherwise every overlay
     * except the chosen cluster class and the location overlay is disabled, the track polyline is
     * kept enabled, and the styler, when one exists, receives the map view before it is redrawn.
     */
    protected void openOverlay(Class<? extends BaseMapDataCluster> clazz) {
        updateMenuItemSelection(clazz);

        if ((mCurrentOverlay != null) && (mCurrentOverlay.getClass() == clazz)) return;

        for (Overlay overlay : mMapView.getOverlays()) {
            // Exact class equality is used, so a subclass of the requested cluster type would not
            // match.
            boolean isTarget = overlay.getClass() == clazz;
            boolean isLocationOverlay = overlay.getClass() == CustomIconMyLocationOverlay.class;
            overlay.setEnabled(isTarget || isLocationOverlay);
            polyline.setEnabled(true);
            if (isTarget)
                mCurrentOverlay = (BaseDynamicMapDataCluster) overlay;
        }
        if (styler!=null)
            styler.setOverlayEnable(mMapView);
        mMapView.invalidate();
    }

    /**
     * Schedules one run of mUpdateRunnable after UPDATE_INTERVAL; the runnable calls this again to
     * keep the loop going.
     */
    protected void checkUpdates() {
            mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
    }


    @Override
    public void onMarkerClick(ArrayList<StaticCluster> items, MapService.GeoPointType type) {

        if (!isNetworkConnected())
            return;

        Log.e("onMarkerClick", String.valueOf(items.size()));
        openBottomSheet(items, type);
    }

    private void openBottomSheet(ArrayList<StaticCluster> items, MapService.GeoPointType type) {

        // Only a track cluster with more than one item opens the chooser. Any other case uses the
        // first item, whose marker title is a JSON object holding "id" and, for places,
        // "createdByMe" and "placeStatus". An empty list or a title that is not valid JSON throws
        // and is caught here, so nothing opens.
        if (items.size()>1&&type== MapService.GeoPointType.TRACK){
            bottomSheet = new BottomSheetDialog(items, type,this::onClick);
            bottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
        }else{
            try {
                JSONObject obj = new JSONObject(items.get(0).getMarker().getTitle());
                String id = obj.getString("id");
                switch (type) {
                    case TRACK:
                        track(id);
                        break;
                    case CUSTOMER:
                        user(id);
                        break;
                    case PLACE:
                        place(id, obj.optBoolean("createdByMe"), obj.optString("placeStatus", null));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The place id and status are passed on; places created by the current user open the editable
     * variant, others the read-only one.
     */
    protected void place(String id, boolean createdByMe, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("placeId", id);
        bundle.putString("placeStatus", status);
        mNavigationHandler.hideBanner();
        isClose=true;
        if (createdByMe) {
            mNavigationHandler.openFragment(MyPlaceFragment.class, true, bundle);
        } else {
            mNavigationHandler.openFragment(PlaceFragment.class, true, bundle);
        }
    }

    protected void user(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        mNavigationHandler.hideBanner();
        isClose=true;
        mNavigationHandler.openFragment(UserFragment.class, true, bundle);
    }

    /**
     * Only the id is set on the Tracks object; the detail fragment receives it serialized in the
     * bundle.
     */
    protected void track(String id) {
        Bundle bundle = new Bundle();
        Tracks track = new Tracks();
        track.setId(id);
        bundle.putSerializable("track", track);
        mNavigationHandler.hideBanner();
        isClose=true;
        mNavigationHandler.openFragment(TrackDetailFragment.class, true, bundle);
    }

    /**
     * Resets the static filter so a freshly created view starts on users, cancels the status
     * button's pending task, and hides the banner before the base class tears the views down.
     */
    @Override
    public void onDestroyView() {
        selectedMenuItem = R.id.action_filter_users;
        cancelTask(mStatusButton.mChangeStatusFormTask);
        isClose=true;
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped once this screen has navigated away, so rotating on another fragment does not
        // change the banner. In portrait the banner resumes and shows unless ads are disabled; in
        // landscape it resumes and is hidden.
        if (!isClose){
            if (getActivity().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                if (!isShowBanner) {
                    mNavigationHandler.resumeBanner();
                    mNavigationHandler.showBanner();
                }
            } else {
                mNavigationHandler.resumeBanner();
                mNavigationHandler.hideBanner();;
            }
        }
    }

    /**
     * Handles the server's reply to the subscription report. Only an updated subscription of type
     * MONTHLY or FULL_TIME marks the user subscribed; any other reply clears the flag. The map
     * type is checked against the new flag before the settings are saved; errors leave the
     * settings untouched.
     */
    BaseTask.OnCallbackHandler<Subscription> mCallbackHandler = new BaseTask.OnCallbackHandler<Subscription>() {
        @Override
        public void onSuccess(Subscription subscription) {
            if (subscription.getSubscriptionUpdated()) {
                if (subscription.getSubscriptionType().equals("MONTHLY") ||
                    subscription.getSubscriptionType().equals("FULL_TIME"))
                        settings.setSubscribed(true);
                else
                    settings.setSubscribed(false);
                Log.e("IN_APP","Item Purchased Successfully");
            } else {
                settings.setSubscribed(false);
                Log.e("IN_APP","Issue in Purchasing Item");
            }
            checkForMapType();
            settings.save();
        }

        @Override
        public void onError(Exception exception) {
            Log.e("IN_APP","Issue in Purchasing Item");
        }
    };

    /**
     * Builds the form sent to the server from the active purchase. The one-year SKU becomes
     * FULL_TIME with an expiry one year after purchase, the other known SKU becomes MONTHLY with
     * an expiry one month after, and a null or unknown purchase becomes NONE with an empty expiry.
     * If date parsing fails, the type is still set but the expiry is not.
     */
    protected UpdateSubscription getTableViewerPlaceForm(Purchase purchase) {
        UpdateSubscription tracksPlaceForm = new UpdateSubscription();
            if(purchase!=null){
                if(purchase.getSku().equals("by.soldalio.quadmaps.oneyear.purchase")){
                    tracksPlaceForm.setSubscriptionType("FULL_TIME");
                    String date = null;
                    try {
                        date = getMonth(purchase.getPurchaseTime(), 2);
                        tracksPlaceForm.setExpirationDate(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else if (purchase.getSku().equals("by.soldalio.quadmaps.onetime.purchase")){
                    tracksPlaceForm.setSubscriptionType("MONTHLY");
                    String date = null;
                    try {
                        date = getMonth(purchase.getPurchaseTime(), 1);
                        tracksPlaceForm.setExpirationDate(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    tracksPlaceForm.setSubscriptionType("NONE");
                    tracksPlaceForm.setExpirationDate("");
                }
            }else{
                tracksPlaceForm.setSubscriptionType("NONE");
                tracksPlaceForm.setExpirationDate("");
            }
            tracksPlaceForm.setUserId(settings.getCurrentUserId());
        return tracksPlaceForm;
    }
    /**
     * Called from mapViews, so each view setup opens a new billing connection; subscriptions are
     * queried only when setup reports OK.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
        // Connect to Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e("In-App", "Service connected");
                    querySubscriptions();
                } else {
                    Log.e("In-App", "Service connected" + billingResult.getResponseCode() + billingResult.getDebugMessage());

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e("In-App", "Service disconnected");
            }
        });
    }
    /**
     * When several purchases come back, the loop overwrites the variable each time, so only the
     * last one in the list is reported; with none, a NONE form is sent, so the server is told
     * about a missing subscription too.
     */
    private void querySubscriptions() {
        Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Purchase subscription=null;
            if (subscriptionResult.getPurchasesList() != null && subscriptionResult.getPurchasesList().size() > 0) {
                for (int i=0;i<subscriptionResult.getPurchasesList().size();i++){
                    subscription=subscriptionResult.getPurchasesList().get(i);
                }
            }
            UpdateSubscription subscription1 = getTableViewerPlaceForm(subscription);
            mSubscriptionTask = new SubscriptionTask(getActivity(), mCallbackHandler);
            mSubscriptionTask.executeAsyncTask(subscription1);
        }
    }

    // Expiration date: purchase day plus one month (monthCount == 1) or one year otherwise
    private String getMonth(long milliSeconds, int monthCount) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        String datepalestat =formatter.format(new Date(milliSeconds));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Date firstdate=dateFormat.parse(datepalestat);
        Calendar cal = Calendar.getInstance();
        cal.setTime(firstdate);
        if (monthCount==1)
            cal.add(Calendar.MONTH, 1);
        else
            cal.add(Calendar.YEAR, 1);
        return dateFormat.format(cal.getTime());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) { }

    /**
     * Type "1" makes KmlLoader read strPath as a local file, any other value as a URL. The
     * thread-pool executor lets several loads run in parallel instead of queuing on the serial
     * AsyncTask executor.
     */
    public void loadKml(String strPath,String type){
        KmlLoader kmlLoader = new KmlLoader();
        kmlLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strPath, type);
    }

    /**
     * Parses the KML and builds its overlay on a background thread with the current styler, then
     * adds the overlay and zooms on the UI thread. The progress dialog is created with the loader
     * and shown in onPreExecute for the whole load.
     */
    class KmlLoader extends  AsyncTask<String, Void, Void> {
        KmlDocument kmlDocument;
        FolderOverlay kmlOverlay;
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        boolean isOk=false;

        @Override
        protected  Void doInBackground(String... strings) {
            kmlDocument = new KmlDocument();
            if(strings[1].equals("1"))
                isOk = kmlDocument.parseKMLFile(new File(strings[0]));
            else
                isOk = kmlDocument.parseKMLUrl(strings[0]);
            if (!isOk) {
                Log.e("TAG", "onCreate: parsing Failed, is this a valid KML?");
            } else {
                // The styler passed here shapes the built overlay; onPostExecute later reads
                // styler.polyline for the zoom bounds.
                kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mMapView, null, styler, kmlDocument);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // The overlay list is changed only on the UI thread, where the map draws from it.
            if (isOk) {
                mMapView.getOverlays().add(kmlOverlay);
            }
            BoundingBox boundingBox = BoundingBox.fromGeoPoints(styler.polyline.getActualPoints());
            mMapView.zoomToBoundingBox(boundingBox, true);
            mMapView.invalidate();
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Returns without changes, not even to selectedMenuItem, while the toolbar menu is not yet
     * inflated. Otherwise the chosen filter title is wrapped in HTML heading and font markup and
     * the other two titles are reset to plain strings, so exactly one filter appears highlighted.
     */
    private void updateMenuItemSelection(Class<? extends BaseMapDataCluster> clazz ) {

        if((mToolbar.getMenu()==null)||(mToolbar.getMenu().findItem(R.id.action_filter_users)==null))
            return;
        if(clazz==TracksMapDataCluster.class) {

            selectedMenuItem = R.id.action_filter_tracks;

            mToolbar.getMenu().findItem(R.id.action_filter_tracks).setTitle(Html.fromHtml("<h4><font color=\"#fdd835\">"+ getString(R.string.menu_title_filter_tracks) +"</font></h4>"));
            mToolbar.getMenu().findItem(R.id.action_filter_users).setTitle(getString(R.string.menu_title_filter_users));
            mToolbar.getMenu().findItem(R.id.action_filter_places).setTitle(getString(R.string.menu_title_filter_places));
        }else if(clazz==PlacesMapDataCluster.class) {

            selectedMenuItem = R.id.action_filter_places;

            mToolbar.getMenu().findItem(R.id.action_filter_places).setTitle(Html.fromHtml("<h4><font color=\"#fdd835\">"+ getString(R.string.menu_title_filter_places) +"</font></h4>"));
            mToolbar.getMenu().findItem(R.id.action_filter_users).setTitle(getString(R.string.menu_title_filter_users));
            mToolbar.getMenu().findItem(R.id.action_filter_tracks).setTitle(getString(R.string.menu_title_filter_tracks));
        }else if(clazz==UserMapDataCluster.class) {

            selectedMenuItem = R.id.action_filter_users;

            mToolbar.getMenu().findItem(R.id.action_filter_users).setTitle(Html.fromHtml("<h4><font color=\"#fdd835\">"+ getString(R.string.menu_title_filter_users) +"</font></h4>"));
            mToolbar.getMenu().findItem(R.id.action_filter_places).setTitle(getString(R.string.menu_title_filter_places));
            mToolbar.getMenu().findItem(R.id.action_filter_tracks).setTitle(getString(R.string.menu_title_filter_tracks));
        }
    }

    class GestureTap extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            Log.i("onDoubleTap :" , "" + ev.getAction());
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            Log.i("onSingleTap :" , "" + ev.getAction());
            if(llBlockButton.getVisibility()==View.GONE){
                slideUpNow(llBlockButton);
                slideUpNow(mToolbar);
            }else{
                slideDown(llBlockButton);
                mToolbar.animate()
                        .translationY(0)
                        .alpha(0.f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mToolbar.setVisibility(View.GONE);
                                mToolbar.setAlpha(1f);
                                mToolbar.setTranslationY(0f);
                            }
                        });
            }
            return true;
        }
    }


}

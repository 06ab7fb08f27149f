/*
 * Map screen that shows one route file named by the "URL" argument. initActions hands the URL to
 * LocalGpxFileParser when "isGPXFile" is set; otherwise it parses the file as KML on a pool thread
 * through MyKmlStyler and then fits the map to the styled line. Around the map it handles the
 * toolbar menu (overlay filters and tile source), the zoom buttons, a banner and an Appodeal
 * interstitial. Whether ads appear depends on the customer's ad setting and the screen
 * orientation. isClose is set when leaving for another screen or tearing down the view, and it
 * stops configuration changes from showing the banner again.
 */
package by.soldalio.quadmaps.fragments.tracks;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.fragments.BaseMapFragment;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.fragments.PlaceFragment;
import by.soldalio.quadmaps.fragments.SubscriptionFragment;
import by.soldalio.quadmaps.fragments.UserFragment;
import by.soldalio.quadmaps.map.BaseDynamicMapDataCluster;
import by.soldalio.quadmaps.map.BaseMapDataCluster;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.map.UserMapDataCluster;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.net.MapService;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import io.ticofab.androidgpxparser.parser.GPXParser;

import java.util.ArrayList;
import java.util.Date;

import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.bonuspack.kml.KmlDocument;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

public class TrackFragment extends BaseMapFragment implements Toolbar.OnMenuItemClickListener, BaseMapDataCluster.OnMarkerClickListener, View.OnClickListener {

    // ===========================================================
    // Constants
    // ===========================================================
    protected static final long TIME_BANNER_INTERVAL = 24 * 60 * 60 * 1000;
    protected static final long UPDATE_INTERVAL = 3000L;
    GPXParser mParser = new GPXParser();
    // ===========================================================
    // Fields
    // ===========================================================
    protected BaseDynamicMapDataCluster mPlacesOverlay;
    protected BaseDynamicMapDataCluster mUsersOverlay;


    /**
     * Stays null until openOverlay finds an overlay of the chosen class; after that, each location
     * change asks it to refresh for the visible bounds.
     */
    protected BaseDynamicMapDataCluster mCurrentOverlay;

    /**
     * checkUpdates needs both the handler and the runnable set before it runs.
     */
    protected Handler mUpdateHandler;
    protected Runnable mUpdateRunnable;
    /**
     * Set when the first interstitial is shown, so later load callbacks on this fragment show no
     * other.
     */
    protected boolean isShowFull = false;
    /**
     * Holds customer.isAdvertisementDisabled(), so true means the banner and interstitial are
     * skipped.
     */
    protected boolean isShowBanner = false;
    /**
     * True once this screen is being left; onConfigurationChanged then leaves the banner alone,
     * and onResumeFromBackStack clears it.
     */
    protected boolean isClose = false;

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_tracks;
    }


    @Override
    protected void mapViews(View view) {
        super.mapViews(view);

        mMyLocationButton.setVisibility(View.GONE);

    }


    /**
     * With no customer, the update is forced and ads stay allowed. Otherwise an update is due only
     * when more than TIME_BANNER_INTERVAL (86,400,000 ms, one day) has passed since the stored
     * banner time; e.g. a time stored 10 hours ago gives false, so only needReloadBanner can start
     * Appodeal.
     */
    private void initBanner(boolean needReloadBanner) {
        boolean needUpdate = true;
        isShowBanner = false;
        if (customer != null) {
            needUpdate = new Date().getTime() - settings.getTimeShowBanner() > TIME_BANNER_INTERVAL;
            isShowBanner = customer.isAdvertisementDisabled();
        }
        // Any orientation except landscape counts here, whereas onResumeFromBackStack requires
        // portrait exactly.
        if (!isShowBanner && getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mNavigationHandler.showBanner();
        }
        initBanner(needUpdate, needReloadBanner);
    }

    protected void initBanner(boolean needUpdate, boolean needReloadBanner) {

        // Appodeal is set up for interstitials only, and only when ads are allowed and either a
        // day has passed or a reload is asked for.
        if (!isShowBanner && (needUpdate || needReloadBanner)) {
            String appKey = getResources().getString(R.string.key_app);
            Appodeal.initialize(getActivity(), appKey, Appodeal.INTERSTITIAL);
            Appodeal.setInterstitialCallbacks(callbacks);
        }
    }

    /**
     * Only the loaded event acts, showing the interstitial at most once per fragment instance
     * through isShowFull; every other event is ignored.
     */
    private final InterstitialCallbacks callbacks = new InterstitialCallbacks() {
        @Override
        public void onInterstitialLoaded(boolean isPrecache) {

            if (!isShowFull) {

                Appodeal.show(getActivity(), Appodeal.INTERSTITIAL);
                isShowFull = true;

            }
        }

        @Override
        public void onInterstitialFailedToLoad() {
        }

        @Override
        public void onInterstitialShown() {

        }

        @Override
        public void onInterstitialShowFailed() {
        }

        @Override
        public void onInterstitialClicked() {

        }

        @Override
        public void onInterstitialClosed() {
        }

        @Override
        public void onInterstitialExpired() {
        }
    };

    /**
     * Restores the toolbar with menu_map_1 (initToolbar uses menu_map_min) and clears isClose, so
     * later rotations may show the banner again.
     */
    @Override
    public void onResumeFromBackStack() {
        initLocale();
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.inflateMenu(R.menu.menu_map_1);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);
        isClose = false;
        if (!isShowBanner && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNavigationHandler.showBanner();
        } else {
            mNavigationHandler.hideBanner();
        }
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.menu_map_min);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }

    @Override
    protected void initActions() {
        mZoomOutButton.setOnClickListener(this);
        mZoomInButton.setOnClickListener(this);
        loadTileSource(settings.getTileSource());
        Bundle args = getArguments();
        // getArguments() must not be null; a missing "isGPXFile" defaults to false, so the URL is
        // then treated as KML.
        if (args.getBoolean("isGPXFile", false)) {
            LocalGpxFileParser fileParser = new LocalGpxFileParser(getActivity(), mMapView, polyline);
            fileParser.loadGpxUrl(args.getString("URL"), true);
        } else {
            // The styler must be assigned before loadKml, because the task passes it to
            // buildOverlay and onPostExecute reads its polyline; markers are made visible.
            styler = new MyKmlStyler(requireContext(), settings.getTileSource(), true);
            loadKml(args.getString("URL"));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (mCurrentOverlay != null) {
            mCurrentOverlay.requestUpdate(getMapBounds());
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_track_map;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filter_places:

                openOverlay(PlacesMapDataCluster.class);

                break;
            case R.id.action_filter_users:

                openOverlay(UserMapDataCluster.class);

                break;

            case R.id.action_layer_map:

                if (settings.getSubscribed()) {
                    loadTileSource("Mapnik");
                } else {
                    Bundle args = new Bundle();
                    mNavigationHandler.openFragment(SubscriptionFragment.class, true, args);
                }
                break;
            case R.id.action_layer_satellite:
                loadTileSource("MapBox");
                break;
        }
        // Reports every click as unhandled, including the ones acted on above.
        return false;

    }

    /**
     * Matches the exact class, not subclasses. If several overlays match, the last one in the list
     * wins; if none match, the current choice is kept.
     */
    private void openOverlay(Class<? extends BaseMapDataCluster> overlay) {
        if (mCurrentOverlay != null && mCurrentOverlay.getClass() == overlay) return;
        for (Overlay draw : mMapView.getOverlays()) {

            if (draw.getClass() == overlay) {
                mCurrentOverlay = (BaseDynamicMapDataCluster) draw;
            }
        }
        mMapView.invalidate();
    }

    // ===========================================================
    // Methods
    // ===========================================================
    protected void checkUpdates() {
        // Schedules a single run after UPDATE_INTERVAL (3000 ms); repeating needs the runnable to
        // call checkUpdates again.
        mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
    }

    // ===========================================================
    // Listeners, methods for/from Interfaces
    // ===========================================================

    @Override
    public void onMarkerClick(ArrayList<StaticCluster> clusters, MapService.GeoPointType geoPointClass) {
        // Clicks are ignored while there is no network connection.
        if (!isNetworkConnected())
            return;

        Log.e("onMarkerClick", String.valueOf(clusters.size()));
        switch (geoPointClass) {
            case CUSTOMER:
                break;
            case PLACE:
                break;
            case TRACK:
                break;
        }

    }

    /**
     * Hides the banner and sets isClose before navigating. A place id equal to the current user's
     * id opens MyPlaceFragment, any other opens PlaceFragment; getCurrentUserId must not return
     * null.
     */
    protected void place(String placeId) {

        Bundle args = new Bundle();
        args.putString("placeId", placeId);
        mNavigationHandler.hideBanner();
        isClose = true;
        if (Settings.getInstance().getCurrentUserId().equals(placeId)) {
            mNavigationHandler.openFragment(MyPlaceFragment.class, true, args);

        } else {
            mNavigationHandler.openFragment(PlaceFragment.class, true, args);
        }
    }

    protected void user(String userId) {

        Bundle args = new Bundle();
        args.putString("userId", userId);
        mNavigationHandler.hideBanner();
        isClose = true;
        mNavigationHandler.openFragment(UserFragment.class, true, args);
    }


    @Override
    public void onDestroyView() {
        // Set before the base teardown, so a configuration change arriving later does not bring
        // the banner back.
        isClose = true;
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait the banner is resumed and shown unless ads are disabled; in any other
        // orientation it is resumed and then hidden, whatever the ad setting.
        if (!isClose) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!isShowBanner) {
                    mNavigationHandler.resumeBanner();
                    mNavigationHandler.showBanner();
                }


            } else {
                mNavigationHandler.resumeBanner();
                mNavigationHandler.hideBanner();

            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.zoomInButton:
                zoomIn();
                break;
            case R.id.zoomOutButton:
                zoomOut();
                break;
        }
    }

    /**
     * Returns at once and runs on the shared pool, so several loads may overlap; the map is
     * refitted in onPostExecute.
     */
    public void loadKml(String kmlFile) {
        KmlLoader loader = new KmlLoader();
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, kmlFile);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    class KmlLoader extends AsyncTask<String, Void, Void> {
        /**
         * Created when the task is constructed, on the caller's thread, so the fragment must be
         * attached to an activity at that point.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        KmlDocument kmlDocument;

        @Override
        protected Void doInBackground(String... params) {
            kmlDocument = new KmlDocument();
            boolean ok = kmlDocument.parseKMLUrl(params[0]);
            // A failed parse is only logged; onPostExecute still runs and fits the map to whatever
            // line the styler holds, for a fresh styler its empty initial polyline.
            if (!ok) {
                Log.e("TAG", "onCreate: parsing Failed, is this a valid KML?");
            } else {
                // buildOverlay calls the styler for each feature, so when it returns,
                // styler.polyline holds the last line string styled.
                FolderOverlay kmlOverlay = (FolderOverlay) kmlDocument.mKmlRoot.buildOverlay(mMapView, null, styler, kmlDocument);
                mMapView.getOverlays().add(kmlOverlay);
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
        protected void onPostExecute(Void unused) {
            progressDialog.dismiss();
            // Fits the view to the last styled line string only; polygons and markers play no
            // part.
            BoundingBox box = BoundingBox.fromGeoPoints(styler.polyline.getActualPoints());
            mMapView.zoomToBoundingBox(box, true);
            // Redraws the map so the overlay added on the background thread is drawn.
            mMapView.invalidate();
            super.onPostExecute(unused);
        }


    }
}

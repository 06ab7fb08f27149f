/*
 * Drives MainActivity's live map in Robolectric against the in-process server. Each test signs in,
 * seeds other customers, places or tracks on the server, sets the simulated GPS position and only
 * then starts the activity. It then switches layers from the toolbar menu, waits for polled
 * markers, draws the map once so the cluster overlays compute their clusters, and taps pins or
 * buttons. Each test ends by checking which fragment sits on top of the back stack, or what the
 * server now stores. A layer must be picked from the menu before its markers are awaited, and the
 * map must be drawn before cluster sizes are read.
 */
package by.soldalio.quadmaps.map;

import android.Manifest;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import by.soldalio.quadmaps.BaseFragmentNavigatorActivity;
import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.fragments.PlaceFragment;
import by.soldalio.quadmaps.fragments.SubscriptionFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.UserFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live map (MainMapFragment) against the server replacement. */
public class MainMapTest extends MapScreenTest {

    /**
     * Builds a minimal GPX document holding one segment of two points, the second 0.001 degrees
     * north of the first. The tests tap a track's pin at the first point; for example gpx(53.9196,
     * 27.5605) starts at 53.9196 and ends near 53.9206.
     */
    private static byte[] gpx(double lat, double lon) {
        return ("<gpx><trk><trkseg><trkpt lat=\"" + lat + "\" lon=\"" + lon + "\"/><trkpt lat=\"" + (lat + 0.001)
                + "\" lon=\"" + lon + "\"/></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * One other customer is online and owns four places and a track. The places Lake and Ford lie
     * 0.0001 degrees apart, Mill about 0.006 degrees further south, and Far away roughly 0.3
     * degrees off.
     */
    @Test
    public void nearbyUsersPlacesAndTracksAreDrawnInClusters() throws Exception {
        signIn("+375291110001", "secret12", "Ann");
        server.addCustomer("+375291110002", "secret12", "Bob", "Rider");
        server.setOnline("+375291110002", 53.9005, 27.5600);
        server.addPlace("+375291110002", "Lake", 53.9001, 27.5601, false);
        server.addPlace("+375291110002", "Ford", 53.9002, 27.5602, false);
        server.addPlace("+375291110002", "Mill", 53.894, 27.5606, false);
        server.addPlace("+375291110002", "Far away", 54.2, 27.9, false);
        server.addTrack("+375291110002", "Loop", gpx(53.8997, 27.5595), true);
        setPosition(53.9, 27.56);
        startMain();

        // Zooming out three levels lets pins that are close on screen merge into one cluster.
        click(R.id.zoomOutButton);
        awaitMarkers(UserMapDataCluster.class, 1);
        // The single online customer gives one cluster of size one.
        assertEquals(Arrays.asList(1), clusterSizes(drawMap(), UserMapDataCluster.class));
        clickMenu(R.id.action_filter_places);
        // Three markers, not four: the place roughly 0.3 degrees away is never loaded for this
        // position.
        awaitMarkers(PlacesMapDataCluster.class, 3);
        // Lake and Ford, 0.0001 degrees apart, share one cluster; Mill, hundreds of times further
        // off, stands alone, giving [2, 1] largest first.
        assertEquals(Arrays.asList(2, 1), clusterSizes(drawMap(), PlacesMapDataCluster.class));
        clickMenu(R.id.action_filter_tracks);
        awaitMarkers(TracksMapDataCluster.class, 1);
        // The track adds a single cluster of one.
        assertEquals(Arrays.asList(1), clusterSizes(drawMap(), TracksMapDataCluster.class));
    }

    @Test
    public void tapOnPlaceOpensItAndTapOnClusterZoomsIn() throws Exception {
        signIn("+375291110011", "secret12", "Cid");
        server.addCustomer("+375291110012", "secret12", "Dan", "Rider");
        // The signed-in user owns Garage; the other customer owns Lake and Ford, which lie 0.0003
        // degrees apart and so cluster after the zoom-out.
        server.addPlace("+375291110011", "Garage", 53.904, 27.5595, false);
        server.addPlace("+375291110012", "Lake", 53.9103, 27.5603, false);
        server.addPlace("+375291110012", "Ford", 53.9106, 27.5603, false);
        setPosition(53.91, 27.56);
        startMain();
        click(R.id.zoomOutButton);
        clickMenu(R.id.action_filter_places);
        awaitMarkers(PlacesMapDataCluster.class, 3);

        // A tap on the user's own place opens the owner's place screen, which shows the edit icon.
        tapPin(drawMap(), new GeoPoint(53.904, 27.5595));
        waitFor(() -> top() instanceof MyPlaceFragment && visibleTexts(top().getView()).contains("Garage"));
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.imgEdit).getVisibility());
        // Back returns to the map, and the pause lets the pop finish before the map is read again.
        activity.onBackPressed();
        pass(500);

        // The map is fetched from the current top view and drawn again so that its clusters exist
        // before the tap.
        MapView map = drawMap();
        // The tap lands where the Lake and Ford cluster stands, which zooms the map in instead of
        // opening a place.
        tapPin(map, new GeoPoint(53.9103, 27.5603));
        // The pause gives the zoom animation time to finish.
        pass(2000);
        // Zoomed in just so far that the cluster's extent (0.0003 degrees north to south) fits the screen.
        assertTrue(map.getZoomLevelDouble() > 18);
        assertTrue(map.getBoundingBox().getLatitudeSpan() >= 0.0003);
        // The zoom buttons step from the zoom shown, not from the one they last set.
        double zoom = map.getZoomLevelDouble();
        click(R.id.zoomOutButton);
        // One zoom-out step is three levels; from 18.5, for example, it lands at 15.5, and zoom-in
        // brings it back to 18.5.
        assertEquals(zoom - 3, map.getZoomLevelDouble(), 0.001);
        click(R.id.zoomInButton);
        assertEquals(zoom, map.getZoomLevelDouble(), 0.001);
        // At this zoom the two places are drawn apart, so the tap opens Lake alone.
        tapPin(drawMap(), new GeoPoint(53.9103, 27.5603));
        // The exact class is compared, so a subclass of PlaceFragment on top does not count.
        waitFor(() -> top() != null && top().getClass() == PlaceFragment.class
                && visibleTexts(top().getView()).contains("Lake"));
    }

    @Test
    public void tapOnUserOrTrackOpensProfileOrTrackDetails() throws Exception {
        signIn("+375291110021", "secret12", "Eve");
        String finn = server.addCustomer("+375291110022", "secret12", "Finn", "Rider");
        server.setOnline("+375291110022", 53.9204, 27.5600);
        server.addTrack("+375291110022", "Creek", gpx(53.9196, 27.5605), true);
        setPosition(53.92, 27.56);
        startMain();
        // No menu item is clicked first, so the users layer is the one shown on start.
        awaitMarkers(UserMapDataCluster.class, 1);

        tapPin(drawMap(), new GeoPoint(53.9204, 27.5600));
        waitFor(() -> top() instanceof UserFragment);
        // addCustomer returns the server's id for the customer, and the profile screen receives
        // that id as its userId argument.
        assertEquals(finn, top().getArguments().getString("userId"));
        activity.onBackPressed();
        pass(500);

        // The tracks layer is picked before its markers are awaited.
        clickMenu(R.id.action_filter_tracks);
        awaitMarkers(TracksMapDataCluster.class, 1);
        tapPin(drawMap(), new GeoPoint(53.9196, 27.5605));
        waitFor(() -> top() instanceof TrackDetailFragment && visibleTexts(top().getView()).contains("Creek"));
    }

    @Test
    public void tapOnSeveralTracksOpensBottomSheetListThenTrackDetails() throws Exception {
        signIn("+375291110051", "secret12", "Ida");
        server.addCustomer("+375291110052", "secret12", "Jon", "Rider");
        // The two tracks start 0.00001 degrees apart: they are still drawn as separate clusters,
        // but a tap at one start finds both.
        server.addTrack("+375291110052", "Ridge", gpx(53.9506, 27.5606), true);
        server.addTrack("+375291110052", "Brook", gpx(53.95061, 27.56061), true);
        setPosition(53.95, 27.56);
        startMain();
        clickMenu(R.id.action_filter_tracks);
        awaitMarkers(TracksMapDataCluster.class, 2);
        MapView map = drawMap();
        // The default zoom is above 17, high enough that the two tracks are not merged into one
        // cluster.
        assertTrue(map.getZoomLevelDouble() > 17);
        assertEquals(Arrays.asList(1, 1), clusterSizes(map, TracksMapDataCluster.class));

        tapPin(map, new GeoPoint(53.9506, 27.5606));
        // Several tracks under one tap open the list sheet instead of a detail screen.
        assertNotNull(sheet());
        // Turned with the sheet open: the map comes back without the sheet, whose clusters are gone.
        rotate();
        waitFor(() -> top() instanceof MainMapFragment);
        assertNull(sheet());
        // On the recreated screen the tracks layer is picked again before its markers are awaited.
        clickMenu(R.id.action_filter_tracks);
        awaitMarkers(TracksMapDataCluster.class, 2);
        tapPin(drawMap(), new GeoPoint(53.9506, 27.5606));
        // The sheet's list of tracks, with one row per track under the tap.
        RecyclerView list = sheet().getView().findViewById(R.id.rv_track);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("Ridge", "Brook")));
        // Only laid-out rows are scanned; the row that shows Brook is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains("Brook")) {
                list.getChildAt(i).performClick();
            }
        }
        waitFor(() -> top() instanceof TrackDetailFragment && visibleTexts(top().getView()).contains("Brook"));
    }

    /**
     * The sheet is looked up by its tag in the top fragment's child manager, so this returns null
     * once no sheet is open there.
     */
    private DialogFragment sheet() {
        return (DialogFragment) top().getChildFragmentManager().findFragmentByTag("ModalBottomSheet");
    }

    @Test
    public void mapOpensWhenPermissionsDeniedOnceAreGrantedOnTheRetry() throws Exception {
        signIn("+375291110071", "secret12", "Lia");
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // All three permissions the map asks for are denied before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        // The activity is built directly rather than through startMain, so the map does not open
        // at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The denial is fed back on the map's request code; -1 is PackageManager.PERMISSION_DENIED
        // for each permission.
        activity.onRequestPermissionsResult(BaseFragmentNavigatorActivity.PERMISSION_ALL_OPEN_MAP_REQUEST_CODE, asked, new int[]{-1, -1, -1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // After the denial the activity asks again; its last request supplies the code and
        // permission list to answer, this time with 0, PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest retry = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(retry.requestCode, retry.requestedPermissions, new int[]{0, 0, 0});
        waitFor(() -> top() instanceof MainMapFragment);
    }

    @Test
    public void myPositionIsShownAndSentAndStatusButtonChangesStatus() throws Exception {
        signIn("+375291110031", "secret12", "Gil");
        setPosition(53.93, 27.56);
        startMain();
        MapView map = drawMap();
        // The location overlay is found by its exact class and shows the position set before
        // start.
        CustomIconMyLocationOverlay me = (CustomIconMyLocationOverlay) layer(map, CustomIconMyLocationOverlay.class);
        assertEquals(53.93, me.getMyLocation().getLatitude(), 1e-6);

        // Moving the simulated position must update both the overlay and the customer's gpsLat on
        // the server, compared within 1e-6 degrees.
        setPosition(53.9303, 27.5601);
        waitFor(() -> Math.abs(server.customer("+375291110031").get("gpsLat").getAsDouble() - 53.9303) < 1e-6);
        assertEquals(53.9303, me.getMyLocation().getLatitude(), 1e-6);

        // One press on the status button moves the signed-in customer's status to SEARCH_HITCHER
        // on the server and shows its label.
        top().getView().findViewById(R.id.btnStatus).performClick();
        waitFor(() -> "SEARCH_HITCHER".equals(server.customer("+375291110031").get("status").getAsString()));
        waitFor(() -> visibleTexts(top().getView()).contains(activity.getString(R.string.settings_status_search_hitcher)));
    }

    @Test
    public void statusesTheAppHasNoNameForCountAsOk() throws Exception {
        signIn("+375291110061", "secret12", "Kim");
        // The stored current user gets a null status, which is saved before the activity starts
        // and reads it.
        Customer me = Settings.getInstance().getCurrentUser();
        me.setStatus(null);
        Settings.getInstance().setCurrentUser(me);
        Settings.getInstance().save();
        server.addCustomer("+375291110062", "secret12", "Lev", "Rider");
        server.setOnline("+375291110062", 53.96, 27.56);
        // Lev's app is a newer one, with a status this one has no name for.
        asUser("+375291110062", "secret12", "PUT", "/customer/changestatus", "{\"status\":\"RIDING\",\"invisible\":false}");
        setPosition(53.96, 27.56);
        startMain();
        // The other customer's marker must still load despite the unnamed status.
        awaitMarkers(UserMapDataCluster.class, 1);

        // The status button still works from the null status and sets SEARCH_HITCHER.
        top().getView().findViewById(R.id.btnStatus).performClick();
        waitFor(() -> "SEARCH_HITCHER".equals(server.customer("+375291110061").get("status").getAsString()));
    }

    @Test
    public void streetLayerAsksForSubscriptionAndFollowedKmlTrackStaysDrawn() throws Exception {
        signIn("+375291110041", "secret12", "Hal");
        File kml = new File(RuntimeEnvironment.getApplication().getFilesDir(), "followed.kml");
        // The KML holds a three-point line and a single point; routeShown later picks out the line
        // by its three points.
        Files.write(kml.toPath(), ("<kml><Document><Placemark><name>Route</name><LineString><coordinates>27.56,53.94 "
                + "27.561,53.941 27.562,53.942</coordinates></LineString></Placemark><Placemark><name>Spring</name>"
                + "<Point><coordinates>27.561,53.9405</coordinates></Point></Placemark></Document></kml>")
                .getBytes(StandardCharsets.UTF_8));
        // The file is set as the followed track, with an empty Tracks, and saved before startMain
        // so that the activity reads them.
        Settings.getInstance().setTrackFile(kml.getAbsolutePath());
        Settings.getInstance().setTracks(new Tracks());
        Settings.getInstance().save();
        setPosition(53.94, 27.56);
        startMain();
        MapView map = drawMap();
        waitFor(() -> routeShown(map.getOverlays()));

        // The overlay count once the route is drawn serves as a baseline for the redraws.
        int overlays = map.getOverlays().size();
        clickMenu(R.id.action_filter_places);
        clickMenu(R.id.action_filter_tracks);
        clickMenu(R.id.action_filter_users);
        // Each switch redraws the followed line: at most a line and a polygon more, not a copy per overlay.
        assertTrue(map.getOverlays().size() <= overlays + 6);
        assertTrue(routeShown(map.getOverlays()));

        // The map-layer item opens the subscription screen instead of switching; the tile source
        // keeps its name and the server records no subscription.
        clickMenu(R.id.action_layer_map);
        waitFor(() -> top() instanceof SubscriptionFragment);
        assertEquals("Google", map.getTileProvider().getTileSource().name());
        waitFor(() -> "NONE".equals(server.customer("+375291110041").get("subscriptionType").getAsString()));
    }

    /** The KML line (3 points) is on the map and enabled, at the top or in an enabled folder. */
    private static boolean routeShown(List<Overlay> overlays) {
        // Searches depth first through nested folders, descending only into enabled ones, so a
        // line inside a disabled folder counts as hidden.
        for (Overlay overlay : overlays) {
            if (overlay.isEnabled() && (overlay instanceof Polyline && ((Polyline) overlay).getActualPoints().size() == 3
                    || overlay instanceof FolderOverlay && routeShown(((FolderOverlay) overlay).getItems()))) {
                return true;
            }
        }
        return false;
    }
}

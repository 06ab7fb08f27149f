package by.soldalio.quadmaps.tracks;

import android.os.Looper;

import org.junit.Test;
import org.osmdroid.views.MapView;

import java.time.Duration;
import java.util.List;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.tracks.TrackFragment;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Track files without a line: only waypoints or an empty first segment (GPX), or only a point (KML), still open on the maps. */
public class TrackParsingTest extends TrackTest {

    /**
     * A single waypoint and no track at all.
     */
    static final String WAYPOINTS_ONLY = "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"53.70\" lon=\"27.40\"><name>Spring</name></wpt></gpx>";
    /**
     * The same waypoint plus a track whose only segment has no points.
     */
    static final String EMPTY_SEGMENT = "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"53.70\" lon=\"27.40\"><name>Spring</name></wpt><trk><name>Dry</name><trkseg></trkseg></trk></gpx>";
    /**
     * A KML Point written as longitude, latitude, altitude, with no line.
     */
    static final String POINT_ONLY = "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<Placemark><name>Hut</name><Point><coordinates>27.41,53.71,0</coordinates></Point></Placemark></Document></kml>";

    @Test
    public void aGpxWithOnlyWaypointsOpensAndCanBeFollowed() throws Exception {
        // The helper adds "1" for the viewer and "2" for the owner to this prefix, so each test
        // gets numbers of its own.
        openAndFollowALineless("+37529124000", WAYPOINTS_ONLY);
    }

    @Test
    public void aGpxWhoseFirstSegmentHasNoPointsOpensAndCanBeFollowed() throws Exception {
        openAndFollowALineless("+37529128000", EMPTY_SEGMENT);
    }

    /** Opens the map of a GPX file without a line from its details, then follows it and opens the main map again. */
    private void openAndFollowALineless(String phones, String gpx) throws Exception {
        signIn(phones + "1", "secret1", "Ann");
        server.addCustomer(phones + "2", "secret2", "Bob", "Rider");
        server.addTrack(phones + "2", "Springs", gpx.getBytes(), true);
        MainActivity activity = startMain();
        TrackDetailFragment detail = openDetail(activity, "Springs");
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        click(detail.getView(), R.id.txtDiscover);
        TrackFragment map = waitForTop(activity, TrackFragment.class);
        waitFor(() -> !TrackMapTest.markers(map).isEmpty());
        assertEquals(List.of("Spring"), TrackMapTest.markers(map));
        // With no line there is nothing to frame: an empty box would zoom the map all the way in.
        MapView view = map.getView().findViewById(R.id.mapView);
        // Gives the map two seconds to settle before its zoom is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.getZoomLevelDouble() < view.getMaxZoomLevel());
        // Back returns to the same details fragment, so the earlier detail reference is used
        // again.
        activity.onBackPressed();
        waitForTop(activity, TrackDetailFragment.class);
        click(detail.getView(), R.id.txtFollow);
        waitForTop(activity, MainMapFragment.class);
        waitFor(() -> !Settings.getInstance().getTrackFile().isEmpty());
        // A later opening of the main map reads the downloaded file, which has no line to draw.
        MainMapFragment later = waitForTop(startMain(), MainMapFragment.class);
        // The main map still opens, but with no route points.
        assertEquals(0, TrackMapTest.routePoints(later));
    }

    @Test
    public void aKmlWithOnlyAPointOpens() throws Exception {
        signIn("+375291250001", "secret1", "Ann");
        server.addCustomer("+375291250002", "secret2", "Bob", "Rider");
        server.addTrack("+375291250002", "Hut", POINT_ONLY.getBytes(), true);
        MainActivity activity = startMain();
        TrackDetailFragment detail = openDetail(activity, "Hut");
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        click(detail.getView(), R.id.txtDiscover);
        TrackFragment map = waitForTop(activity, TrackFragment.class);
        waitFor(() -> !TrackMapTest.markers(map).isEmpty());
        assertEquals(List.of("Hut"), TrackMapTest.markers(map));
    }
}

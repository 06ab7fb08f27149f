/*
 * Opens track files on the track map screen and inspects what osmdroid draws there. overlays walks
 * the map's overlay tree, and routePoints and markers reduce it to the longest line's point count
 * and the marker titles. The follow and parsing tests use these helpers too. discover goes from a
 * track's details to its map through the Discover button. The tests check a two-segment GPX with
 * waypoints, a KML with a line and a point, and how the toolbar's layer actions respond.
 */
package by.soldalio.quadmaps.tracks;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;
import java.util.List;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.SubscriptionFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.tracks.TrackFragment;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Discover: a track's GPX or KML file fetched from the server and drawn on its own map. */
public class TrackMapTest extends TrackTest {

    /** Every overlay of the map, those inside folders included. */
    static List<Overlay> overlays(BaseFragment map) {
        List<Overlay> all = new ArrayList<>();
        // Starts from the top-level overlays of the view with id mapView; works on a copy so the
        // map's own list is never changed.
        List<Overlay> todo = new ArrayList<>(((MapView) map.getView().findViewById(R.id.mapView)).getOverlays());
        while (!todo.isEmpty()) {
            // Taking from the front and appending folder items gives breadth-first order:
            // top-level overlays first, then the contents of folders.
            Overlay o = todo.remove(0);
            all.add(o);
            if (o instanceof FolderOverlay) {
                todo.addAll(((FolderOverlay) o).getItems());
            }
        }
        return all;
    }

    /**
     * The point count of the longest polyline, or 0 when there is none; for GPX this is 4 when
     * both segments form one line.
     */
    static int routePoints(BaseFragment map) {
        int points = 0;
        for (Overlay o : overlays(map)) {
            if (o instanceof Polyline) {
                points = Math.max(points, ((Polyline) o).getActualPoints().size());
            }
        }
        return points;
    }

    /**
     * Titles in overlay order, so a test can compare them with the order of the file.
     */
    static List<String> markers(BaseFragment map) {
        List<String> titles = new ArrayList<>();
        for (Overlay o : overlays(map)) {
            if (o instanceof Marker) {
                titles.add(((Marker) o).getTitle());
            }
        }
        return titles;
    }

    TrackFragment discover(MainActivity activity, String name) {
        TrackDetailFragment detail = openDetail(activity, name);
        // Every track here belongs to Bob, so his name shows the details are loaded before
        // Discover is tapped.
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        click(detail.getView(), R.id.txtDiscover);
        return waitForTop(activity, TrackFragment.class);
    }

    @Test
    public void discoverAGpxTrackWithSegmentsAndWaypoints() throws Exception {
        signIn("+375291150001", "secret1", "Ann");
        server.addCustomer("+375291150002", "secret2", "Bob", "Rider");
        server.addTrack("+375291150002", "Gpx trail", GPX.getBytes(), true);
        TrackFragment map = discover(startMain(), "Gpx trail");
        waitFor(() -> routePoints(map) > 0);
        assertEquals(4, routePoints(map));
        // The GPX waypoints become markers in file order; the track itself adds no marker.
        assertEquals(List.of("Start", "Ford"), markers(map));
        // The first segment's elevations; the second segment has none and keeps the last one.
        List<Double> altitudes = new ArrayList<>();
        for (Overlay o : overlays(map)) {
            if (o instanceof Polyline) {
                ((Polyline) o).getActualPoints().forEach(p -> altitudes.add(p.getAltitude()));
            }
        }
        // Four altitudes also show that no line is drawn twice: two points from each segment.
        assertEquals(List.of(200.0, 210.0, 210.0, 210.0), altitudes);
    }

    @Test
    public void discoverAKmlTrackWithALineAndAPoint() throws Exception {
        signIn("+375291160001", "secret1", "Ann");
        server.addCustomer("+375291160002", "secret2", "Bob", "Rider");
        server.addTrack("+375291160002", "Kml trail", KML.getBytes(), true);
        TrackFragment map = discover(startMain(), "Kml trail");
        waitFor(() -> routePoints(map) > 0);
        // The KML LineString has three coordinates; the Camp point adds a marker, not a line.
        assertEquals(3, routePoints(map));
        assertEquals(List.of("Camp"), markers(map));
    }

    @Test
    public void streetLayerNeedsASubscription() throws Exception {
        signIn("+375291170001", "secret1", "Ann");
        server.addCustomer("+375291170002", "secret2", "Bob", "Rider");
        server.addTrack("+375291170002", "Layer trail", GPX.getBytes(), true);
        MainActivity activity = startMain();
        discover(activity, "Layer trail");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Satellite tiles are allowed here: the map stays on top and Settings switches the source.
        toolbar.getMenu().performIdentifierAction(R.id.action_layer_satellite, 0);
        assertTrue(top(activity) instanceof TrackFragment);
        assertEquals("MapBox", Settings.getInstance().getTileSource());
        // For this user the map layer opens the subscription screen instead of changing the tiles.
        toolbar.getMenu().performIdentifierAction(R.id.action_layer_map, 0);
        waitForTop(activity, SubscriptionFragment.class);
    }
}

/*
 * Shared base of the track tests, built on AppTest's server and waitFor. startMain grants storage
 * and location permissions, builds a MainActivity and waits for its first screen. top picks the
 * visible screen in the container, and click, find, tapTile and openDetail drive views by id, by
 * predicate or by shown text. serverTrack reads a track record back from the server. GPX and KML
 * are the sample files most tests upload, and the map tests count on their exact points,
 * elevations and names.
 */
package by.soldalio.quadmaps.tracks;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.TracksListFragment;
import by.soldalio.quadmaps.views.SquareTracksView;

import static org.robolectric.Shadows.shadowOf;

/** What the track tests share: the signed-in main screen, its top screen, and the GPX and KML files they make. */
public abstract class TrackTest extends AppTest {

    /**
     * Holds two waypoints, Start and Ford, and one track of two two-point segments; only the first
     * segment's points carry elevations, 200 and 210.
     */
    static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"53.90\" lon=\"27.55\"><name>Start</name></wpt><wpt lat=\"53.93\" lon=\"27.60\"><name>Ford</name></wpt>"
            + "<trk><name>Loop</name><trkseg><trkpt lat=\"53.90\" lon=\"27.55\"><ele>200</ele></trkpt>"
            + "<trkpt lat=\"53.91\" lon=\"27.57\"><ele>210</ele></trkpt></trkseg>"
            + "<trkseg><trkpt lat=\"53.92\" lon=\"27.58\"/><trkpt lat=\"53.93\" lon=\"27.60\"/></trkseg></trk></gpx>";
    /**
     * Holds a three-point LineString named Ridge and a Point named Camp placed on the line's last
     * coordinate.
     */
    static final String KML = "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<Placemark><name>Ridge</name><LineString><coordinates>27.50,53.80,0 27.52,53.82,0 27.55,53.85,0</coordinates>"
            + "</LineString></Placemark><Placemark><name>Camp</name><Point><coordinates>27.55,53.85,0</coordinates></Point>"
            + "</Placemark></Document></kml>";

    /**
     * Each call builds a new activity; tests call it twice to see what Settings keeps from the
     * earlier one.
     */
    protected MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity is built, so they are already in place while
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once some screen has reached the container.
        waitFor(() -> top(activity) != null);
        return activity;
    }

    /** The screen on top: the last visible fragment of the navigator. */
    protected static BaseFragment top(MainActivity activity) {
        // Walks fragments in manager order and keeps overwriting, so the last one that qualifies
        // wins; the result is null when none qualifies.
        BaseFragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Hidden, detached and view-less fragments stay in the manager after navigation, so
            // they are skipped; so is anything outside R.id.container, such as the request tabs.
            if (f instanceof BaseFragment && f.getId() == R.id.container && f.isAdded() && !f.isHidden() && f.getView() != null) {
                top = (BaseFragment) f;
            }
        }
        return top;
    }

    protected static <T extends BaseFragment> T waitForTop(MainActivity activity, Class<T> type) {
        waitFor(() -> type.isInstance(top(activity)));
        // Reads top again after the wait; the type was checked there, so the cast holds unless the
        // screen changes between the two calls.
        return type.cast(top(activity));
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The views under root that match. */
    protected static List<View> find(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    /** Taps the tile of the named track in a track grid. */
    protected static void tapTile(View list, String name) {
        // The name must equal one whole shown text, and get(0) throws when no tile shows it.
        find(list, v -> v instanceof SquareTracksView && visibleTexts(v).contains(name)).get(0).performClick();
    }

    /** Opens the track list from the left menu and taps the tile of the named track. */
    protected static TrackDetailFragment openDetail(MainActivity activity, String name) {
        // The tracks entry sits in the left drawer, so it is looked up there rather than in the
        // whole activity.
        click(activity.findViewById(R.id.left_drawer), R.id.tracksMenuButton);
        TracksListFragment list = waitForTop(activity, TracksListFragment.class);
        // Tiles appear only after the list has loaded, so the wait comes before the tap.
        waitFor(() -> visibleTexts(list.getView()).contains(name));
        tapTile(list.getView(), name);
        return waitForTop(activity, TrackDetailFragment.class);
    }

    /** The server's record of the track with the given id or name, or null. */
    protected static JsonObject serverTrack(String idOrName) {
        // The first record whose id or name equals the argument, in the server's order; null when
        // none matches.
        return server.tracks().stream().filter(t -> idOrName.equals(t.get("id").getAsString())
                || idOrName.equals(t.get("trackName").getAsString())).findFirst().orElse(null);
    }

    protected static File file(String name, String text) throws Exception {
        // Each call makes a new temporary directory, so two files with the same name never
        // overwrite each other.
        File file = new File(Files.createTempDirectory("tracks").toFile(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}

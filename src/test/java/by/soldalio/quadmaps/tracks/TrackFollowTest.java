/*
 * Follows a public track from its details and checks that the main map draws its four points. It
 * also checks that Settings records the follow, the track id and a downloaded copy of the GPX
 * file. A second activity then shows the route restored from that copy and unfollows the track
 * from its details.
 */
package by.soldalio.quadmaps.tracks;

import org.junit.Test;

import java.io.File;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.TracksListFragment;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Following a track: its route on the main map, its file downloaded and drawn on later openings, then unfollowing. */
public class TrackFollowTest extends TrackTest {

    @Test
    public void followThenUnfollow() throws Exception {
        signIn("+375291180001", "secret1", "Ann");
        server.addCustomer("+375291180002", "secret2", "Bob", "Rider");
        String id = server.addTrack("+375291180002", "Followed trail", GPX.getBytes(), true);
        MainActivity activity = startMain();
        TrackDetailFragment detail = openDetail(activity, "Followed trail");
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        click(detail.getView(), R.id.txtFollow);
        MainMapFragment map = waitForTop(activity, MainMapFragment.class);
        // GPX has two segments of two points each, so 4 means one polyline holds all of them.
        waitFor(() -> TrackMapTest.routePoints(map) == 4);
        Settings settings = Settings.getInstance();
        // The download finishes after the map opens, so the test waits for a path before reading
        // the file.
        waitFor(() -> !settings.getTrackFile().isEmpty());
        assertTrue(settings.getFollowTrack());
        assertEquals(id, settings.getTrackID());
        // The stored file holds exactly the uploaded text.
        assertEquals(GPX, new String(java.nio.file.Files.readAllBytes(new File(settings.getTrackFile()).toPath())));

        // A fresh activity shares the same Settings, so its map has to draw the route from the
        // stored file alone.
        MainActivity later = startMain();
        MainMapFragment laterMap = waitForTop(later, MainMapFragment.class);
        waitFor(() -> TrackMapTest.routePoints(laterMap) == 4);
        click(laterMap.getView(), R.id.trackButton);
        TrackDetailFragment again = waitForTop(later, TrackDetailFragment.class);
        // The follow button now reads as unfollow, showing the details know this track is
        // followed.
        waitFor(() -> visibleTexts(again.getView()).contains(again.getString(R.string.track_btn_unfollow)));
        click(again.getView(), R.id.txtFollow);
        waitForTop(later, TracksListFragment.class);
        // Unfollowing clears the flag, the file path and the kept tracks together.
        assertFalse(settings.getFollowTrack());
        assertEquals("", settings.getTrackFile());
        assertNull(settings.getTracks());
    }
}

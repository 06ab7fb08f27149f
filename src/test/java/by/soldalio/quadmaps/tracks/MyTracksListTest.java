/*
 * Robolectric test of opening another user's tracks from that user's profile. It reaches the
 * profile through a track's detail screen, checks that the list shows that user's two tracks and
 * not the signed-in user's own, and that tapping a track opens its details rather than the editor.
 */
package by.soldalio.quadmaps.tracks;

import org.junit.Test;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.MyTracksListFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.UserFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Another user's tracks, from that user's profile; a tap opens the details, not the editor. */
public class MyTracksListTest extends TrackTest {

    @Test
    public void anotherUsersTracksFromTheProfile() throws Exception {
        signIn("+375291230001", "secret1", "Ann");
        server.addCustomer("+375291230002", "secret2", "Bob", "Rider");
        // Bob gets two tracks, one GPX and one KML, while Ann gets one.
        server.addTrack("+375291230002", "Bob's first", GPX.getBytes(), true);
        server.addTrack("+375291230002", "Bob's second", KML.getBytes(), true);
        server.addTrack("+375291230001", "Ann's own", GPX.getBytes(), true);
        MainActivity activity = startMain();
        TrackDetailFragment detail = openDetail(activity, "Bob's first");
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        // Tapping the info bar of the details opens the author's profile.
        click(detail.getView(), R.id.infoBar);
        UserFragment profile = waitForTop(activity, UserFragment.class);
        // The track count on the profile counts only Bob's tracks.
        waitFor(() -> visibleTexts(profile.getView()).contains(activity.getString(R.string.user_profile_button_track) + " 2"));
        click(profile.getView(), R.id.btnTrack);
        MyTracksListFragment tracks = waitForTop(activity, MyTracksListFragment.class);
        waitFor(() -> visibleTexts(tracks.getView()).contains("Bob's second"));
        assertTrue(visibleTexts(tracks.getView()).contains("Bob's first"));
        // The signed-in user's own track is not shown in another user's list.
        assertFalse(visibleTexts(tracks.getView()).contains("Ann's own"));
        tapTile(tracks.getView(), "Bob's second");
        // For someone else's track a tap opens the details screen, not the editor.
        TrackDetailFragment second = waitForTop(activity, TrackDetailFragment.class);
        waitFor(() -> visibleTexts(second.getView()).contains("Bob's second"));
    }
}

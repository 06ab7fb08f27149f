/*
 * Drives the track details screen through the app. Each test signs in, has the server create
 * another user's track, and opens its details with openDetail from TrackTest. It then waits until
 * the owner's name is shown before acting. The tests cover the view counter, a rating sent from
 * the rating dialog, and an access request on a private track together with its pending state. The
 * last test builds the screen from a bare Tracks object that has no owner.
 */
package by.soldalio.quadmaps.tracks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.tracks.TrackFragment;
import by.soldalio.quadmaps.models.net.Tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One track's details from the list: views, rating, and a request for access to a private track. */
public class TrackDetailTest extends TrackTest {

    @Test
    public void detailsCountTheViewAndShowTheOwner() throws Exception {
        signIn("+375291120001", "secret1", "Ann");
        server.addCustomer("+375291120002", "secret2", "Bob", "Rider");
        String id = server.addTrack("+375291120002", "Bob's trail", GPX.getBytes(), true);
        TrackDetailFragment detail = openDetail(startMain(), "Bob's trail");
        // The owner's name only arrives with the track answer, so seeing "Bob" shows the details
        // have loaded.
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        // Details and the view count load at once and the last answer wins, so the count is read at the server.
        waitFor(() -> serverTrack(id).get("trackViews").getAsInt() == 1);
        // Lets any answers still queued land on the screen before its texts are read.
        idleTasks();
        assertTrue(visibleTexts(detail.getView()).contains("Bob's trail"));
    }

    @Test
    public void rateATrack() throws Exception {
        signIn("+375291130001", "secret1", "Ann");
        server.addCustomer("+375291130002", "secret2", "Bob", "Rider");
        String id = server.addTrack("+375291130002", "Rated trail", GPX.getBytes(), true);
        // The last argument of addTrack was true, so the track is public and can be rated without
        // asking for access.
        TrackDetailFragment detail = openDetail(startMain(), "Rated trail");
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        // The rate label opens a dialog holding a RatingBar and a submit button, which becomes the
        // latest dialog.
        click(detail.getView(), R.id.txtRate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rateTrackView)).setRating(4);
        dialog.findViewById(R.id.submit).performClick();
        // With a single rating the average is 4 / 1 = 4.0, and the screen shows it in that form
        // once the answer is applied.
        waitFor(() -> visibleTexts(detail.getView()).contains("4.0"));
        assertEquals(4.0, serverTrack(id).getAsJsonObject("trackRating").get("avgRating").getAsDouble(), 0.001);
        // A toast with the success text confirms the app saw the rating succeed, not just the
        // server.
        assertEquals(detail.getString(R.string.rate_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askForAccessToAPrivateTrack() throws Exception {
        signIn("+375291140001", "secret1", "Ann");
        server.addCustomer("+375291140002", "secret2", "Bob", "Rider");
        // false makes the track private, so Discover asks for access instead of opening the map.
        String id = server.addTrack("+375291140002", "Secret trail", GPX.getBytes(), false);
        TrackDetailFragment detail = openDetail(startMain(), "Secret trail");
        waitFor(() -> visibleTexts(detail.getView()).contains("Bob"));
        click(detail.getView(), R.id.txtDiscover);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the request, which goes to the server.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The access map is empty until the request arrives, so a non-empty map means it was
        // stored.
        waitFor(() -> serverTrack(id).getAsJsonObject("access").size() > 0);
        idleTasks();
        // Only Ann has asked, so the first and only entry is hers.
        assertEquals("PENDING", serverTrack(id).getAsJsonObject("access").entrySet().iterator().next().getValue().getAsString());
        // A second tap on a pending track shows a different dialog, whose message is the pending
        // title.
        click(detail.getView(), R.id.txtDiscover);
        assertEquals(detail.getString(R.string.track_pending_request_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTrackWithoutAnOwnerOpensItsMapButNoProfile() throws Exception {
        signIn("+375291270001", "secret1", "Ann");
        MainActivity activity = startMain();
        // A hand-built track with no id and no owner; its file path names a file the server does
        // not have.
        Tracks track = new Tracks();
        track.setPublic(true);
        track.setTrackFileType("GPX");
        track.setTrackFilePath("/api/file/none");
        Bundle args = new Bundle();
        args.putSerializable(TrackDetailFragment.TRACK, track);
        activity.openFragment(TrackDetailFragment.class, true, args);
        TrackDetailFragment detail = waitForTop(activity, TrackDetailFragment.class);
        // The server has no such track, so the screen keeps the one it was given.
        idleTasks();
        // With no owner the info bar has no profile to open, so the details stay on top.
        click(detail.getView(), R.id.infoBar);
        assertSame(detail, top(activity));
        // Discover still opens the track map for a public track, even one whose file cannot be
        // fetched.
        click(detail.getView(), R.id.txtDiscover);
        waitForTop(activity, TrackFragment.class);
    }
}

/*
 * Plays the owner's side of track access. Bob gets a private track, then Ann and Carl each sign in
 * and request access through TrackService. Bob signs in last, and MainActivity is launched with
 * the extras of an access-request push. The requests screen keeps its pending, accepted and
 * declined tabs as separate fragments: tab finds one by class, and tapInRow taps a button in the
 * row that names a user. Both requests are answered at once; the test then checks that each name
 * moves to its tab and the status the server stored.
 */
package by.soldalio.quadmaps.tracks;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.trackrequests.AcceptedRequestsFragment;
import by.soldalio.quadmaps.fragments.trackrequests.DeclinedRequestsFragment;
import by.soldalio.quadmaps.fragments.trackrequests.PendingRequestsFragment;
import by.soldalio.quadmaps.fragments.trackrequests.TrackRequestsFragment;
import by.soldalio.quadmaps.services.net.TrackService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The owner's access requests, opened from the request push: pending ones accepted or declined, each tab its own status. */
public class TrackRequestsTest extends TrackTest {

    /**
     * Returns the first fragment of exactly this class, compared by == so that subclasses are
     * skipped, and only once its view exists. The result is null until then, which the waits below
     * allow for.
     */
    static View tab(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    static void tapInRow(View tab, String name, int id) {
        // Matches the view with this id whose direct parent shows the name, so the tap lands in
        // that user's row; get(0) throws when no row matches.
        find(tab, v -> v.getId() == id && visibleTexts((View) v.getParent()).contains(name)).get(0).performClick();
    }

    @Test
    public void acceptOneRequestAndDeclineAnother() throws Exception {
        server.addCustomer("+375291220001", "secret1", "Bob", "Owner");
        String id = server.addTrack("+375291220001", "Private pass", GPX.getBytes(), false);
        // The returned user's id is the key under which the server keeps Ann's access status.
        String ann = signIn("+375291220002", "secret2", "Ann").getId();
        // Sent right after Ann signs in, so the request goes out as Ann; the same order holds for
        // Carl.
        new TrackService(RuntimeEnvironment.getApplication()).requestTrackAccess(id);
        String carl = signIn("+375291220003", "secret3", "Carl").getId();
        new TrackService(RuntimeEnvironment.getApplication()).requestTrackAccess(id);
        // The owner signs in last, so the activity built below belongs to Bob.
        signIn("+375291220001", "secret1", "Bob");

        // The push carries the request type and the track id; its name is Ann's, yet the pending
        // tab lists Carl's request as well.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.TAG_START_PUSH_FRAGMENT, "TRACK_REQUEST_ACCESS")
                .putExtra(MainActivity.TAG_PUSH_OBJECT_ID, id)
                .putExtra(MainActivity.TAG_PUSH_OBJECT_NAME, "Ann Rider");
        // Built from the push intent rather than startMain, so the app opens straight on the
        // requests screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        waitForTop(activity, TrackRequestsFragment.class);
        // The pending tab's view may not exist yet, so it is checked for null before its texts are
        // read.
        waitFor(() -> tab(activity, PendingRequestsFragment.class) != null
                && visibleTexts(tab(activity, PendingRequestsFragment.class)).contains("Carl Rider"));
        View pending = tab(activity, PendingRequestsFragment.class);
        assertTrue(visibleTexts(pending).contains("Ann Rider"));

        // Both answered at once: each answer removes its own row when the server replies.
        tapInRow(pending, "Ann Rider", R.id.txtAccept);
        tapInRow(pending, "Carl Rider", R.id.txtReject);
        waitFor(() -> visibleTexts(tab(activity, AcceptedRequestsFragment.class)).contains("Ann Rider"));
        waitFor(() -> visibleTexts(tab(activity, DeclinedRequestsFragment.class)).contains("Carl Rider"));
        // Both rows left the pending tab, even though the two answers were in flight together.
        assertFalse(visibleTexts(pending).contains("Ann Rider"));
        assertFalse(visibleTexts(pending).contains("Carl Rider"));
        JsonObject access = serverTrack(id).getAsJsonObject("access");
        // The server keeps one status per requester, keyed by the ids returned from signIn.
        assertEquals("ACCEPTED", access.get(ann).getAsString());
        assertEquals("DECLINED", access.get(carl).getAsString());
        // Back leaves the requests screen, and its tabs go with it.
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof TrackRequestsFragment));
    }
}

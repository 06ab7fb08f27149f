/*
 * Exercises the track grid reached from the left menu and its filter dialog. openFilter taps the
 * filter action and returns the dialog it shows. One test uploads two tracks, checks that no tile
 * text contains "null", and applies two name filters back to back. The other sets the name, the
 * complexity and the minimum rating, and checks that Settings keeps them. A new activity must then
 * start filtered, with the dialog filled in again, until the filter is reset.
 */
package by.soldalio.quadmaps.tracks;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.TracksListFragment;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browsing the tracks from the left menu, and the filter dialog whose values Settings keeps. */
public class TracksListTest extends TrackTest {

    @Test
    public void browseAndFilterByName() throws Exception {
        signIn("+375291110001", "secret1", "Ann");
        server.addTrack("+375291110001", "Forest loop", GPX.getBytes(), true);
        server.addTrack("+375291110001", "River run", KML.getBytes(), true);
        MainActivity activity = startMain();
        click(activity.findViewById(R.id.left_drawer), R.id.tracksMenuButton);
        TracksListFragment list = waitForTop(activity, TracksListFragment.class);
        waitFor(() -> visibleTexts(list.getView()).contains("River run"));
        assertTrue(visibleTexts(list.getView()).contains("Forest loop"));
        // The failure message lists every shown text, so it shows which tile printed "null".
        assertFalse(visibleTexts(list.getView()).toString(), visibleTexts(list.getView()).stream().anyMatch(t -> t.contains("null")));

        // A filter applied while the previous one is still loading replaces it.
        MaterialDialog first = openFilter(activity);
        ((EditText) first.findViewById(R.id.etTrackName)).setText("river");
        // The "river" search starts but is not waited for, so its answer can still arrive after
        // the next filter.
        first.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog dialog = openFilter(activity);
        ((EditText) dialog.findViewById(R.id.etTrackName)).setText("forest");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // If the "river" answer had won, River run would still show and Forest loop would be gone.
        waitFor(() -> !visibleTexts(list.getView()).contains("River run"));
        assertTrue(visibleTexts(list.getView()).contains("Forest loop"));
        assertFalse(dialog.isShowing());
        // The query is kept as typed, in lower case.
        assertEquals("forest", Settings.getInstance().getTrackQuery());
    }

    static MaterialDialog openFilter(MainActivity activity) {
        activity.findViewById(R.id.action_filters).performClick();
        // The filter action opens a MaterialDialog, which Robolectric reports as the latest
        // dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void filterIsKeptInSettingsUntilReset() throws Exception {
        signIn("+375291260001", "secret1", "Ann");
        server.addTrack("+375291260001", "Hill climb", GPX.getBytes(), true);
        MainActivity activity = startMain();
        click(activity.findViewById(R.id.left_drawer), R.id.tracksMenuButton);
        TracksListFragment list = waitForTop(activity, TracksListFragment.class);
        // Waiting for the tile first ensures that the filter below is what hides it.
        waitFor(() -> visibleTexts(list.getView()).contains("Hill climb"));
        MaterialDialog dialog = openFilter(activity);
        ((EditText) dialog.findViewById(R.id.etTrackName)).setText("hill");
        dialog.findViewById(R.id.rbMedium).performClick();
        ((RatingBar) dialog.findViewById(R.id.ratingView)).setRating(3);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // addTrack sets no complexity or rating, so medium and at least 3 both leave this track
        // out.
        waitFor(() -> !visibleTexts(list.getView()).contains("Hill climb"));
        Settings settings = Settings.getInstance();
        // Complexity is stored as the shown label of the medium button and rating as the text "3",
        // so the comparison is made on strings.
        assertEquals(Arrays.asList("hill", activity.getString(R.string.track_complexity_medium), "3"),
                Arrays.asList(settings.getTrackQuery(), settings.getTrackComplexity(), settings.getTrackRating()));

        MainActivity later = startMain();
        click(later.findViewById(R.id.left_drawer), R.id.tracksMenuButton);
        TracksListFragment again = waitForTop(later, TracksListFragment.class);
        // No tile should appear, so the test waits for the refresh to end instead of waiting for a
        // name.
        waitFor(() -> !((SwipeRefreshLayout) again.getView().findViewById(R.id.swipe_container)).isRefreshing());
        assertFalse(visibleTexts(again.getView()).contains("Hill climb"));
        MaterialDialog kept = openFilter(later);
        assertEquals("hill", ((EditText) kept.findViewById(R.id.etTrackName)).getText().toString());
        assertTrue(((RadioButton) kept.findViewById(R.id.rbMedium)).isChecked());
        assertEquals(3, ((RatingBar) kept.findViewById(R.id.ratingView)).getRating(), 0.01);
        // The neutral action clears the fields but leaves the dialog open for another choice.
        kept.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(kept.isShowing());
        assertEquals("", ((EditText) kept.findViewById(R.id.etTrackName)).getText().toString());
        // Applying the cleared dialog loads the unfiltered list again.
        kept.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> visibleTexts(again.getView()).contains("Hill climb"));
        // A cleared query is stored as null, not as an empty string.
        assertNull(settings.getTrackQuery());
    }
}

/*
 * Robolectric tests that create, edit and delete the signed-in user's own tracks through
 * MainActivity against the test server from TrackTest. Helpers write a small PNG, answer file and
 * image pickers with a file URI and open the new-track form from the tracks list. The tests cover
 * sharing with users picked on the selection screen, where the picked users live in Settings and
 * can be searched, unticked or opened. They also cover a track whose picked image was deleted
 * before saving, editing and removal from the profile's track list, and the checks a new track
 * runs before saving.
 */
package by.soldalio.quadmaps.tracks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.CreateTrackFragment;
import by.soldalio.quadmaps.fragments.MyTracksListFragment;
import by.soldalio.quadmaps.fragments.MyUserFragment;
import by.soldalio.quadmaps.fragments.SelectedCustomerListFragment;
import by.soldalio.quadmaps.fragments.TracksListFragment;
import by.soldalio.quadmaps.fragments.UserFragment;
import by.soldalio.quadmaps.fragments.UserSelectionFragment;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One's own track: created with its image and file and shared with picked users, edited, deleted; and what a new track needs. */
public class CreateTrackTest extends TrackTest {

    /**
     * Starts from an empty file made by file(...) and overwrites it with an 8 by 8 PNG so the app
     * gets a decodable image.
     */
    static File image() throws Exception {
        File file = file("track.png", "");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the view that starts a picker and answers it with file, as the platform does. */
    static void pick(MainActivity activity, View picker, File file) {
        // The tap should start an activity for result; its intent is answered with RESULT_OK and
        // the file's URI.
        picker.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The condition is already true, so this only gives waitFor its pass after the result is
        // delivered.
        waitFor(() -> true);
    }

    /**
     * Goes through the drawer's tracks item, the add icon and the positive button of the dialog it
     * raises, then waits for the form to be on top.
     */
    static CreateTrackFragment openNewTrack(MainActivity activity) {
        click(activity.findViewById(R.id.left_drawer), R.id.tracksMenuButton);
        TracksListFragment list = waitForTop(activity, TracksListFragment.class);
        click(list.getView(), R.id.ivAdd);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForTop(activity, CreateTrackFragment.class);
    }

    @Test
    public void createAPrivateTrackSharedWithAPickedUser() throws Exception {
        signIn("+375291190001", "secret1", "Ann");
        // The returned id is the key used in the track's access map below.
        String bea = server.addCustomer("+375291190002", "secret2", "Bea", "Picked");
        MainActivity activity = startMain();
        CreateTrackFragment create = openNewTrack(activity);
        View form = create.getView();
        ((EditText) form.findViewById(R.id.edtTrackName)).setText("Quarry climb");
        ((EditText) form.findViewById(R.id.edtDescription)).setText("Steep and rocky");
        ((EditText) form.findViewById(R.id.edtTrackType)).setText("Enduro");
        // The difficult choice is stored on the server as the text of the matching resource
        // string.
        click(form, R.id.rbDifficult);
        pick(activity, form.findViewById(R.id.imgAvatar), image());
        pick(activity, form.findViewById(R.id.btnFile), file("quarry.gpx", GPX));
        // The assert below shows that after this tap the track is saved as not public.
        click(form, R.id.switchPublic);
        click(form, R.id.btnSelectUsers);
        waitForTop(activity, UserSelectionFragment.class);
        ((SearchView) activity.findViewById(R.id.action_search)).setQuery("Bea", false);
        // Matches the user checkbox whose row shows "Bea Picked".
        Predicate<View> beaBox = v -> v.getId() == R.id.chkUser && visibleTexts((View) v.getParent()).contains("Bea Picked");
        waitFor(() -> !find(activity.findViewById(R.id.viewPager), beaBox).isEmpty());
        find(activity.findViewById(R.id.viewPager), beaBox).get(0).performClick();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        waitFor(() -> top(activity) == create);
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof UserSelectionFragment));
        // The select-users button shows the count of picked users, here one.
        waitFor(() -> visibleTexts(create.getView()).contains(create.getString(R.string.create_track_select_users) + " (1)"));
        click(form, R.id.btnSave);

        TracksListFragment list = waitForTop(activity, TracksListFragment.class);
        waitFor(() -> visibleTexts(list.getView()).contains("Quarry climb"));
        JsonObject track = serverTrack("Quarry climb");
        assertFalse(track.get("public").getAsBoolean());
        assertEquals("GPX", track.get("trackFileType").getAsString());
        assertEquals(activity.getString(R.string.track_complexity_difficult), track.get("trackComplexity").getAsString());
        assertFalse(track.get("trackImagePath").isJsonNull());
        // The picked user is given ACCEPTED access to the private track.
        assertEquals("ACCEPTED", track.getAsJsonObject("access").get(bea).getAsString());
    }

    @Test
    public void aTrackWhosePickedImageIsGoneIsAddedWithoutIt() throws Exception {
        signIn("+375291240001", "secret1", "Ann");
        MainActivity activity = startMain();
        View form = openNewTrack(activity).getView();
        ((EditText) form.findViewById(R.id.edtTrackName)).setText("Bare loop");
        File image = image();
        pick(activity, form.findViewById(R.id.imgAvatar), image);
        pick(activity, form.findViewById(R.id.btnFile), file("bare.gpx", GPX));
        // The image is deleted after it was picked but before saving; the track is still added,
        // with no image path.
        assertTrue(image.delete());
        click(form, R.id.btnSave);

        TracksListFragment list = waitForTop(activity, TracksListFragment.class);
        waitFor(() -> visibleTexts(list.getView()).contains("Bare loop"));
        assertTrue(serverTrack("Bare loop").get("trackImagePath").isJsonNull());
    }

    @Test
    public void aUserUntickedUnderASearchLeavesSelectedUsers() throws Exception {
        signIn("+375291220001", "secret1", "Ann");
        server.addCustomer("+375291220002", "secret2", "Bea", "Picked");
        MainActivity activity = startMain();
        click(openNewTrack(activity).getView(), R.id.btnSelectUsers);
        waitForTop(activity, UserSelectionFragment.class);
        Predicate<View> beaBox = v -> v.getId() == R.id.chkUser && visibleTexts((View) v.getParent()).contains("Bea Picked");
        waitFor(() -> !find(activity.findViewById(R.id.viewPager), beaBox).isEmpty());
        find(activity.findViewById(R.id.viewPager), beaBox).get(0).performClick();
        // The fragment that lists the users picked so far.
        View selected = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SelectedCustomerListFragment).findFirst().get().getView();
        ((SearchView) activity.findViewById(R.id.action_search)).setQuery("Bea", false);
        waitFor(() -> !find(selected, beaBox).isEmpty());
        find(selected, beaBox).get(0).performClick();
        // Unticking removes the row even while a search is active, and Settings then holds no
        // picked users.
        waitFor(() -> find(selected, beaBox).isEmpty());
        assertTrue(Settings.getInstance().getCustomerLinkList().isEmpty());
    }

    @Test
    public void aTapUnderASearchOpensTheShownSelectedUser() throws Exception {
        signIn("+375291230001", "secret1", "Ann");
        server.addCustomer("+375291230002", "secret2", "Kira", "Lesnik");
        String kostya = server.addCustomer("+375291230003", "secret3", "Kostya", "Lesnik");
        MainActivity activity = startMain();
        click(openNewTrack(activity).getView(), R.id.btnSelectUsers);
        waitForTop(activity, UserSelectionFragment.class);
        for (String name : new String[]{"Kira Lesnik", "Kostya Lesnik"}) {
            Predicate<View> box = v -> v.getId() == R.id.chkUser && visibleTexts((View) v.getParent()).contains(name);
            waitFor(() -> !find(activity.findViewById(R.id.viewPager), box).isEmpty());
            find(activity.findViewById(R.id.viewPager), box).get(0).performClick();
        }
        View selected = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SelectedCustomerListFragment).findFirst().get().getView();
        ((SearchView) activity.findViewById(R.id.action_search)).setQuery("Kostya", false);
        // The search leaves only Kostya in the picked-users list.
        waitFor(() -> visibleTexts(selected).contains("Kostya Lesnik") && !visibleTexts(selected).contains("Kira Lesnik"));
        ListView rows = selected.findViewById(R.id.lvCustomer);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The tap under the search opens the profile of the user shown in that row.
        assertEquals(kostya, waitForTop(activity, UserFragment.class).getArguments().getString("userId"));
    }

    @Test
    public void editThenDeleteOwnTrack() throws Exception {
        signIn("+375291200001", "secret1", "Ann");
        server.addTrack("+375291200001", "Old pass", GPX.getBytes(), true);
        MainActivity activity = startMain();
        click(activity.findViewById(R.id.left_drawer), R.id.avatarImageView);
        MyUserFragment profile = waitForTop(activity, MyUserFragment.class);
        // The profile shows the user's track count, here one.
        waitFor(() -> visibleTexts(profile.getView()).contains(activity.getString(R.string.user_profile_button_track) + " 1"));
        click(profile.getView(), R.id.btnTrack);
        MyTracksListFragment mine = waitForTop(activity, MyTracksListFragment.class);
        waitFor(() -> visibleTexts(mine.getView()).contains("Old pass"));
        // Tapping one's own track opens the editor filled with its data.
        tapTile(mine.getView(), "Old pass");
        CreateTrackFragment edit = waitForTop(activity, CreateTrackFragment.class);
        EditText name = edit.getView().findViewById(R.id.edtTrackName);
        assertEquals("Old pass", name.getText().toString());
        name.setText("New pass");
        click(edit.getView(), R.id.btnSave);
        // Saving returns to the user's track list, which then shows the new name.
        waitFor(() -> top(activity) == mine && visibleTexts(mine.getView()).contains("New pass"));
        assertTrue(serverTrack("New pass") != null);

        tapTile(mine.getView(), "New pass");
        CreateTrackFragment delete = waitForTop(activity, CreateTrackFragment.class);
        click(delete.getView(), R.id.btnRemove);
        // Removal asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> top(activity) == mine && !visibleTexts(mine.getView()).contains("New pass"));
        assertEquals(null, serverTrack("New pass"));
    }

    @Test
    public void aNewTrackNeedsANameItsImageAndItsFile() throws Exception {
        signIn("+375291210001", "secret1", "Ann");
        MainActivity activity = startMain();
        CreateTrackFragment create = openNewTrack(activity);
        View form = create.getView();
        // The form checks the name first, then the image, then the file, and any failed check
        // stops the save.
        click(form, R.id.btnSave);
        assertEquals(activity.getString(R.string.registration_error_valid_empty),
                ((EditText) form.findViewById(R.id.edtTrackName)).getError().toString());
        ((EditText) form.findViewById(R.id.edtTrackName)).setText("Half done");
        click(form, R.id.btnSave);
        assertEquals(activity.getString(R.string.create_track_error_image), ShadowToast.getTextOfLatestToast());
        pick(activity, form.findViewById(R.id.imgAvatar), image());
        click(form, R.id.btnSave);
        assertEquals(activity.getString(R.string.create_track_error_file), ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) == create);
        // None of the failed saves reached the server.
        assertEquals(null, serverTrack("Half done"));
    }
}

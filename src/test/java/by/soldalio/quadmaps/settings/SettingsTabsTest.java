/*
 * Robolectric tests that drive the Settings screen of MainActivity against the test server.
 * Helpers open Settings from the left menu, switch to a tab by its title, fill fields, answer the
 * gallery picker with a generated JPEG and confirm the save dialog. Each test then waits for a
 * toast or server state and checks both the server record and the Customer kept in Settings. The
 * tests cover status and invisibility, profile fields with language and avatar, a save whose
 * read-back fails, the password change and the field checks that stop a save before any dialog.
 */
package by.soldalio.quadmaps.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.settings.SettingsBaseTabFragment;
import by.soldalio.quadmaps.fragments.settings.SettingsLoginFragment;
import by.soldalio.quadmaps.fragments.settings.SettingsProfileFragment;
import by.soldalio.quadmaps.fragments.settings.SettingsStatusFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.services.net.AuthenticationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the left menu: the status, profile and password tabs against the server replacement. */
public class SettingsTabsTest extends AppTest {

    /**
     * Location and storage permissions are granted before the activity is built and set up, so
     * setup finds them already granted.
     */
    public static MainActivity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens Settings from the left menu, then taps the tab with the given title; returns that tab's view. */
    private static View openTab(MainActivity activity, int title, Class<?> tabClass) {
        // The status list is present only while Settings is open, so a second call on the same
        // activity skips the menu button and just switches tabs.
        if (activity.findViewById(R.id.statusList) == null) {
            activity.findViewById(R.id.settingsMenuButton).performClick();
            waitFor(() -> activity.findViewById(R.id.statusList) != null);
        }
        // Clicks whatever TextView inside the tab bar shows the tab's title.
        clickText(activity.findViewById(R.id.tab_layout), activity.getString(title));
        // The condition is already true, so this only gives waitFor its pass before the fragments
        // are searched.
        waitFor(() -> true);
        // Returns the view of the first fragment that is an instance of the requested tab class,
        // and fails the test if there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("tab not shown");
    }

    private static void clickText(View view, String text) {
        // Every TextView whose text matches exactly is clicked, not just the first, and the walk
        // continues into children after a click.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        // The ViewGroup check sits in the loop condition, so a leaf view ends the recursion at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static void saveAndConfirm(View tab) {
        // Resetting first makes the latest dialog the one raised by this save and not one left
        // from an earlier step.
        ShadowAlertDialog.reset();
        tab.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button confirms the save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void type(View tab, int id, String text) {
        ((EditText) tab.findViewById(id)).setText(text);
    }

    /** Taps the avatar and answers the gallery with a small JPEG picture. */
    private static void pickFromGallery(MainActivity activity, View tab) {
        tab.findViewById(R.id.imgAvatar).performClick();
        // The avatar tap should start an activity for result, and the next one started is checked
        // to be the pick intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64 by 48 bitmap compressed as JPEG at quality 90 gives the picker's answer real image
        // bytes.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The registered stream serves those bytes when the app opens the picked content URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        // The result is delivered for the same intent that was started, so it reaches the request
        // that launched the picker.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Fills the profile fields that must not be empty, besides the names. */
    private static void fillPlace(View tab) {
        type(tab, R.id.edtCountry, "Belarus");
        type(tab, R.id.edtCity, "Minsk");
        type(tab, R.id.edtQuadBike, "Grizzly 700");
    }

    private static boolean progressShown() {
        // True while any shown ProgressDialog is still showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void statusTabSendsStatusAndInvisibility() throws Exception {
        signIn("+375290000101", "password1", "Olga");
        MainActivity activity = openMain();
        View tab = openTab(activity, R.string.settings_tab_title_status, SettingsStatusFragment.class);
        ListView list = tab.findViewById(R.id.statusList);
        // The asserts below show that these two taps together give status NEED_HELP and turn
        // invisibility on.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(3);
        saveAndConfirm(tab);
        waitFor(() -> "NEED_HELP".equals(server.customer("+375290000101").get("status").getAsString()));
        assertTrue(server.customer("+375290000101").get("invisible").getAsBoolean());
        waitFor(() -> activity.getString(R.string.settings_change_status_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NEED_HELP", Settings.getInstance().getCurrentUser().getStatus());
        assertTrue(Settings.getInstance().getCurrentUser().isInvisible());
        // Back leaves Settings, and its tabs go with it.
        activity.onBackPressed();
        // All Settings tabs extend SettingsBaseTabFragment, so none of them remaining means Back
        // closed the whole screen.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SettingsBaseTabFragment));
    }

    @Test
    public void statusTabOpensForUserWithoutStatus() throws Exception {
        signIn("+375290000102", "password1", "New");
        Customer user = Settings.getInstance().getCurrentUser();
        // Saving the user with a null status sets up the case under test.
        user.setStatus(null);
        Settings.getInstance().setCurrentUser(user);
        Settings.getInstance().save();
        View tab = openTab(openMain(), R.string.settings_tab_title_status, SettingsStatusFragment.class);
        ListView list = tab.findViewById(R.id.statusList);
        // The row at adapter position 1 should read "All is OK" and be checked for a user whose
        // status is null.
        CheckedTextView first = (CheckedTextView) list.getAdapter().getView(1, null, list);
        assertEquals("All is OK", first.getText().toString());
        assertTrue(first.isChecked());
    }

    @Test
    public void profileTabSendsFieldsLanguageAndGalleryAvatar() throws Exception {
        signIn("+375290000103", "password1", "Ivan");
        MainActivity activity = openMain();
        View tab = openTab(activity, R.string.settings_tab_title_profile, SettingsProfileFragment.class);
        type(tab, R.id.edtName, "Anna");
        type(tab, R.id.edtSurname, "Quad");
        type(tab, R.id.edtCountry, "Belarus");
        type(tab, R.id.edtCity, "Minsk");
        type(tab, R.id.edtQuadBike, "Grizzly 700");
        Spinner languages = tab.findViewById(R.id.languageSpinner);
        // The asserts below expect "de" to be stored, so position 3 of the spinner is German.
        languages.setSelection(3);
        // Gives the spinner's selection a pass before the avatar is picked.
        waitFor(() -> true);

        pickFromGallery(activity, tab);

        saveAndConfirm(tab);
        waitFor(() -> activity.getString(R.string.settings_change_profile_data_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject account = server.customer("+375290000103");
        assertEquals("Anna", account.get("name").getAsString());
        assertEquals("Minsk", account.get("city").getAsString());
        assertEquals("Grizzly 700", account.get("quadBikeName").getAsString());
        assertEquals("de", account.get("preferredLanguage").getAsString());
        // A non-null avatar id shows the picked picture was uploaded and recorded.
        assertFalse(account.get("avatarId").isJsonNull());
        Customer stored = Settings.getInstance().getCurrentUser();
        assertEquals("Anna", stored.getName());
        assertEquals(account.get("avatarId").getAsString(), stored.getAvatarId());
        assertEquals("de", Settings.getInstance().getPreferredLanguage());
        // The security token is still present after the profile save.
        assertNotNull(Settings.getInstance().getSecurityToken());
    }

    @Test
    public void galleryAvatarIsSentAsPickedWhenItsResizedCopyCannotBeSaved() throws Exception {
        signIn("+375290000106", "password1", "Ivan");
        MainActivity activity = openMain();
        View tab = openTab(activity, R.string.settings_tab_title_profile, SettingsProfileFragment.class);
        // A file holds the name of the folder the resized copies go to, so no copy can be written.
        assertTrue(new File(activity.getFilesDir(), "Quadmaps").createNewFile());
        pickFromGallery(activity, tab);
        fillPlace(tab);

        saveAndConfirm(tab);
        waitFor(() -> activity.getString(R.string.settings_change_profile_data_success).equals(ShadowToast.getTextOfLatestToast()));
        // The avatar was still uploaded even though no resized copy could be written.
        assertFalse(server.customer("+375290000106").get("avatarId").isJsonNull());
    }

    @Test
    public void profileSaveEndsWhenReadingTheProfileBackFails() throws Exception {
        signIn("+375290000107", "password1", "Ivan");
        MainActivity activity = openMain();
        View tab = openTab(activity, R.string.settings_tab_title_profile, SettingsProfileFragment.class);
        fillPlace(tab);
        // The save is confirmed and the main looper drained while this thread holds the server's
        // monitor.
        synchronized (server) {
            saveAndConfirm(tab);
            ShadowLooper.idleMainLooper();
        }
        // The update is answered; the network then goes before the profile is read back.
        requestsEnded();
        server.stop();
        // The progress dialog going away shows the save finished even though reading back failed.
        waitFor(() -> !progressShown());
        // The update itself reached the server.
        assertEquals("Minsk", server.customer("+375290000107").get("city").getAsString());
        // A failed read-back must not be reported as success.
        assertNotEquals(activity.getString(R.string.settings_change_profile_data_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordTabRefusesWrongOldPasswordThenChangesIt() throws Exception {
        signIn("+375290000104", "password1", "Petr");
        MainActivity activity = openMain();
        View tab = openTab(activity, R.string.settings_tab_title_login, SettingsLoginFragment.class);
        type(tab, R.id.edtPasswordOld, "password9");
        type(tab, R.id.edtPasswordNew, "password2");
        type(tab, R.id.edtPasswordConfirm, "password2");
        saveAndConfirm(tab);
        // A wrong old password ends with the error toast.
        waitFor(() -> activity.getString(R.string.settings_change_password_error).equals(ShadowToast.getTextOfLatestToast()));

        // Only the old password is retyped; the new and confirm fields still hold "password2".
        type(tab, R.id.edtPasswordOld, "password1");
        saveAndConfirm(tab);
        waitFor(() -> activity.getString(R.string.settings_change_password_success).equals(ShadowToast.getTextOfLatestToast()));
        // Signing in with the new password through the real service proves the server accepted the
        // change.
        Login login = new Login();
        login.setLogin("+375290000104");
        login.setPassword("password2");
        login.setDeviceToken("test-device");
        assertEquals("Petr", new AuthenticationService(activity).login(login).getName());
    }

    @Test
    public void formsRefuseInvalidFieldsWithoutAsking() throws Exception {
        signIn("+375290000105", "password1", "Vera");
        MainActivity activity = openMain();
        View profile = openTab(activity, R.string.settings_tab_title_profile, SettingsProfileFragment.class);
        // Only the city is emptied, so only that field should get an error.
        type(profile, R.id.edtCity, "");
        ShadowAlertDialog.reset();
        profile.findViewById(R.id.btnSave).performClick();
        assertNotNull(((TextView) profile.findViewById(R.id.edtCity)).getError());
        assertNull(((TextView) profile.findViewById(R.id.edtName)).getError());

        View login = openTab(activity, R.string.settings_tab_title_login, SettingsLoginFragment.class);
        type(login, R.id.edtPasswordOld, "password1");
        // Matching but short passwords should be refused on the new-password field.
        type(login, R.id.edtPasswordNew, "short");
        type(login, R.id.edtPasswordConfirm, "short");
        login.findViewById(R.id.btnSave).performClick();
        assertNotNull(((TextView) login.findViewById(R.id.edtPasswordNew)).getError());
        type(login, R.id.edtPasswordNew, "password2");
        // A confirmation that differs from the new password should be refused on the confirm
        // field.
        type(login, R.id.edtPasswordConfirm, "password3");
        login.findViewById(R.id.btnSave).performClick();
        assertNotNull(((TextView) login.findViewById(R.id.edtPasswordConfirm)).getError());
        // No confirmation dialog was raised by either form, since the reset above covers both.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The server record keeps its name because no profile request was sent.
        assertEquals("Vera", server.customer("+375290000105").get("name").getAsString());
    }
}

/*
 * Covers the login form and what follows a session: a successful sign-in, server and form errors,
 * the kept user on restart, signing out by menu or by a 401, and sending the position on resume.
 * Each test creates its customer on the test server and signs in either through the form or
 * through the shared signIn helper. It then reads the outcome from the next started activity, the
 * activity's finishing state and Settings' current user. The test that stops the server restarts
 * it on its old port in finally.
 */
package by.soldalio.quadmaps.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.NoAuthorizationMainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: sign in on the login screen, stay signed in, sign out by hand or on a 401, the online position. */
public class SignInTest extends AuthScreenTest {

    private static void signInOnScreen(View form, String phone, String password) {
        type(form, R.id.edtPhone, phone);
        type(form, R.id.edtPassword, password);
        // setText replaces the earlier text, so the same form can be filled again and again, as
        // the validation test does.
        form.findViewById(R.id.btnIn).performClick();
    }

    @Test
    public void signInOpensMapAndKeepsUser() {
        server.addCustomer("+375290000001", "password1", "Olga", "Rider");
        NoAuthorizationMainActivity login = openLogin();
        View form = login.findViewById(R.id.container);
        ((CheckBox) form.findViewById(R.id.chbRemember)).setChecked(true);
        // The phone is typed without the plus, yet the sign-in succeeds for the customer stored as
        // +375290000001.
        signInOnScreen(form, "375290000001", "password1");

        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertTrue(login.isFinishing());
        assertEquals("Olga", Settings.getInstance().getCurrentUser().getName());
        assertTrue(Settings.getInstance().isRememberMe());
        // No log line may contain the password text.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("password1")));
        // MainActivity opened by hand with the stored user must reach its map fragment.
        openMain(new Intent());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndLoginScreenStays() {
        server.addCustomer("+375290000002", "password1", "Olga", "Rider");
        NoAuthorizationMainActivity login = openLogin();
        signInOnScreen(login.findViewById(R.id.container), "+375290000002", "password2");

        // The alert shows the app's resource text for invalid credentials, and no user is stored.
        assertEquals(login.getString(R.string.authorization_dialog_invalid_credentials), dialogMessage());
        assertFalse(progressShown());
        assertNull(Settings.getInstance().getCurrentUser());
        // The login screen's own unread-count call got a 401; that did not send it away from the form.
        assertNull(nextStartedOrNull(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aServerThatDoesNotAnswerEndsTheSignIn() throws Exception {
        NoAuthorizationMainActivity login = openLogin();
        int port = server.getPort();
        server.stop();
        try {
            signInOnScreen(login.findViewById(R.id.container), "+375290000008", "password1");
            // Only the presence of an alert is awaited here; its text is not checked.
            dialogMessage();
            assertFalse(progressShown());
            assertNull(nextStartedOrNull(login));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyCall() {
        NoAuthorizationMainActivity login = openLogin();
        View form = login.findViewById(R.id.container);

        // Each attempt fails one check: an empty phone, a phone with letters, a five-character
        // password and an empty password. Both password cases share one message.
        signInOnScreen(form, "", "password1");
        assertEquals(login.getString(R.string.registration_error_valid_empty), error(form, R.id.edtPhone));
        signInOnScreen(form, "12ab", "password1");
        assertEquals(login.getString(R.string.registration_error_valid_phone), error(form, R.id.edtPhone));
        signInOnScreen(form, "+375290000003", "short");
        assertEquals(login.getString(R.string.registration_error_valid_password), error(form, R.id.edtPassword));
        signInOnScreen(form, "+375290000003", "");
        assertEquals(login.getString(R.string.registration_error_valid_password), error(form, R.id.edtPassword));

        // No progress dialog ever: each attempt stopped at the form's checks, before the login call.
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
        assertNull(nextStartedOrNull(login));
    }

    @Test
    public void rememberMeSkipsLoginScreenOnRestart() throws Exception {
        signIn("+375290000004", "password1", "Olga");
        // With the signed-in user kept, a fresh launcher must pass straight on to MainActivity and
        // finish itself.
        NoAuthorizationMainActivity start = Robolectric.setupActivity(NoAuthorizationMainActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void signOutFromLeftMenuReturnsToLogin() throws Exception {
        signIn("+375290000005", "password1", "Olga");
        MainActivity main = openMain(new Intent());
        main.findViewById(R.id.actionExit).performClick();
        // The exit item asks for confirmation, and only its positive button signs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(NoAuthorizationMainActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());
        assertNull(Settings.getInstance().getCurrentUser());
    }

    @Test
    public void unauthorizedAnswerForcesSignOut() throws Exception {
        signIn("+375290000006", "password1", "Olga");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainMapFragment));
        // The token stops being valid while the app is in use; the next resume sends the position and gets a 401.
        server.revokeTokens("+375290000006");
        controller.pause().resume();

        // The 401 must do three things: clear the user, start the login screen and finish
        // MainActivity.
        assertEquals(NoAuthorizationMainActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());
        assertNull(Settings.getInstance().getCurrentUser());
    }

    @Test
    public void resumeSendsCurrentPosition() throws Exception {
        signIn("+375290000007", "password1", "Olga");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(53.9);
        location.setLongitude(27.56);
        location.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and given a fix before MainActivity starts, so the first
        // resume has a position to send.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
        openMain(new Intent());

        // The customer's gpsLat is JSON null until the server stores a number, and the wait ends
        // then.
        waitFor(() -> !server.customer("+375290000007").get("gpsLat").isJsonNull());
        JsonObject me = server.customer("+375290000007");
        // The comparison allows a 1e-6 difference, so rounding on the way through JSON does not
        // fail it.
        assertEquals(53.9, me.get("gpsLat").getAsDouble(), 1e-6);
        assertEquals(27.56, me.get("gpsLng").getAsDouble(), 1e-6);
    }
}

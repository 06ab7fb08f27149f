/*
 * Drives registration, password reset and social sign-in end to end. Screens are opened from the
 * login activity, fields are typed and buttons clicked. Results are read from the next started
 * activity, Settings' current user and the server's customer records. SMS codes are never guessed:
 * they are read back from the server after the app has asked for them. Tests that stop the server
 * restart it on the same port in finally. Social tests seed the person the social library signs in
 * before the social button is clicked.
 */
package by.soldalio.quadmaps.auth;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.github.gorbin.asne.core.SocialNetwork;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.NoAuthorizationMainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.NewPasswordFragment;
import by.soldalio.quadmaps.fragments.RegistrationFragment;
import by.soldalio.quadmaps.fragments.RegistrationSocialFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.LoginSocial;
import by.soldalio.quadmaps.models.net.RegisterSocial;
import by.soldalio.quadmaps.services.net.AuthenticationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: register with an SMS code, reset a password, sign in through Facebook or VK. */
public class RegistrationTest extends AuthScreenTest {

    /** The registration screen from the login screen, filled in right except the code and the agreement. */
    private static View openRegistration(NoAuthorizationMainActivity login, String phone) {
        // The button on the login screen opens RegistrationFragment in the same activity, and
        // screen waits until it is visible before anything is typed.
        login.findViewById(R.id.btnRegistration).performClick();
        View form = screen(login, RegistrationFragment.class);
        type(form, R.id.edtName, "Ivan");
        type(form, R.id.edtSurname, "Petrov");
        type(form, R.id.edtEmail, "ivan@example.com");
        type(form, R.id.edtPhone, phone);
        type(form, R.id.edtPassword, "password1");
        // edtForgotePassword is the repeat field. A mismatch gives
        // registration_error_valid_password_forgot, so both fields get the same text here.
        type(form, R.id.edtForgotePassword, "password1");
        return form;
    }

    private static String loginOf(View form) {
        // The key the server stores is the picker's code with a plus, followed by the typed
        // digits. For example, code 375 and phone 290000011 give +375290000011.
        return ((CountryCodePicker) form.findViewById(R.id.country_picker)).getSelectedCountryCodeWithPlus() + text(form, R.id.edtPhone);
    }

    private static String requestCode(View form) {
        form.findViewById(R.id.btnGetCode).performClick();
        // The server records each code it sends. Waiting for it there means the request has been
        // answered, and idleTasks then lets the app finish handling that answer before the code is
        // read and used.
        waitFor(() -> server.lastSmsCode(loginOf(form)) != null);
        idleTasks();
        return server.lastSmsCode(loginOf(form));
    }

    private static void acceptAgreement(View form) {
        form.findViewById(R.id.txtAgreement).performClick();
        // The click on the agreement text opens the dialog, so the latest dialog is the agreement.
        // Without accepting it, registration stops at the agreement toast, as the fields test
        // shows.
        Dialog eula = ShadowDialog.getLatestDialog();
        eula.findViewById(R.id.btnAccept).performClick();
    }

    @Test
    public void registerWithSmsCodeSignsInNewUser() {
        NoAuthorizationMainActivity login = openLogin();
        View form = openRegistration(login, "290000011");
        String code = requestCode(form);
        // The confirmation toast for the code request must have appeared before the code is typed
        // and the form is sent.
        waitFor(() -> login.getString(R.string.authorization_get_code).equals(ShadowToast.getTextOfLatestToast()));
        type(form, R.id.edtCode, code);
        acceptAgreement(form);
        form.findViewById(R.id.btnRegistration).performClick();

        // Both checks rest on one registration: the stored user's name and the email in the
        // server's record for the same login.
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals("Ivan", Settings.getInstance().getCurrentUser().getName());
        assertEquals("ivan@example.com", server.customer(loginOf(form)).get("email").getAsString());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        NoAuthorizationMainActivity login = openLogin();
        View form = openRegistration(login, "290000012");
        String code = requestCode(form);
        // Picks a code that surely differs from the sent one. If the server sent 000000, then
        // 111111 is typed, otherwise 000000.
        type(form, R.id.edtCode, code.equals("000000") ? "111111" : "000000");
        acceptAgreement(form);
        form.findViewById(R.id.btnRegistration).performClick();

        String expected = login.getString(R.string.new_password_error_code);
        // A refused code shows up as a field error. No progress dialog may stay open, no customer
        // may be created and no activity may be started.
        waitFor(() -> expected.equals(error(form, R.id.edtCode)));
        assertFalse(progressShown());
        assertNull(server.customer(loginOf(form)));
        assertNull(nextStartedOrNull(login));
    }

    @Test
    public void aServerThatStopsAnsweringEndsTheRegistration() throws Exception {
        NoAuthorizationMainActivity login = openLogin();
        View form = openRegistration(login, "290000014");
        type(form, R.id.edtCode, requestCode(form));
        acceptAgreement(form);
        // The port is saved so that start(port) in finally brings the server back on it, even when
        // an assertion fails.
        int port = server.getPort();
        server.stop();
        try {
            form.findViewById(R.id.btnRegistration).performClick();
            // With the server down, the call fails. Once the queued tasks have run, no progress
            // dialog may remain and no activity may have been started.
            idleTasks();
            assertFalse(progressShown());
            assertNull(nextStartedOrNull(login));
        } finally {
            server.start(port);
        }
    }

    @Test
    public void invalidRegistrationFieldsAreRefusedBeforeAnyCall() {
        NoAuthorizationMainActivity login = openLogin();
        View form = openRegistration(login, "290000013");
        View register = form.findViewById(R.id.btnRegistration);
        // A code is typed so that each round fails on exactly one field. Every step repairs the
        // field checked before and breaks the next one.
        type(form, R.id.edtCode, "123456");

        // A name of one space counts as empty.
        type(form, R.id.edtName, " ");
        register.performClick();
        assertEquals(login.getString(R.string.registration_error_valid_empty), error(form, R.id.edtName));
        type(form, R.id.edtName, "Ivan");
        type(form, R.id.edtPhone, "12");
        register.performClick();
        assertEquals(login.getString(R.string.registration_error_valid_phone), error(form, R.id.edtPhone));
        type(form, R.id.edtPhone, "290000013");
        type(form, R.id.edtEmail, "ivan.example.com");
        register.performClick();
        assertEquals(login.getString(R.string.registration_error_email_invalid), error(form, R.id.edtEmail));
        type(form, R.id.edtEmail, "ivan@example.com");
        type(form, R.id.edtForgotePassword, "password2");
        register.performClick();
        assertEquals(login.getString(R.string.registration_error_valid_password_forgot), error(form, R.id.edtForgotePassword));
        type(form, R.id.edtForgotePassword, "password1");
        register.performClick();
        // With every field valid, the unaccepted agreement is the last check. It is reported as a
        // toast, not as a field error.
        assertEquals("Please agree with user agreement", ShadowToast.getTextOfLatestToast());

        // No round reached the server: no progress dialog was shown and no customer was created.
        assertFalse(progressShown());
        assertNull(server.customer(loginOf(form)));
    }

    /** The new password screen of a user with this phone, opened with the login screen's "forgot" link. */
    private static View openNewPassword(NoAuthorizationMainActivity login, String phone) {
        // The customer is created first. The phone typed into the login form is what the forgot
        // link carries over to the new password screen.
        server.addCustomer(phone, "password1", "Olga", "Rider");
        type(login.findViewById(R.id.container), R.id.edtPhone, phone);
        login.findViewById(R.id.btnForgotte).performClick();
        return screen(login, NewPasswordFragment.class);
    }

    private static ActivityController<NoAuthorizationMainActivity> loginController() {
        // The controller is returned so that a test can step the lifecycle itself with pause,
        // stop, restart and destroy.
        ActivityController<NoAuthorizationMainActivity> controller = Robolectric.buildActivity(NoAuthorizationMainActivity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.btnIn) != null);
        return controller;
    }

    private static long smsReceivers() {
        // Counts the receivers registered on the application whose filter takes the SMS Retriever
        // action. Unregistered receivers are no longer listed.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(SmsRetriever.SMS_RETRIEVED_ACTION)).count();
    }

    @Test
    public void resetPasswordWithSmsCodeThenSignIn() {
        NoAuthorizationMainActivity login = openLogin();
        View form = openNewPassword(login, "+375290000021");
        assertEquals("+375290000021", text(form, R.id.edtPhone));

        // The SMS with the server's code arrives as the SMS Retriever broadcast and fills the code in.
        waitFor(() -> server.lastSmsCode("+375290000021") != null);
        String code = server.lastSmsCode("+375290000021");
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The SMS Retriever broadcast carries a status as well as the message, and here the status
        // is SUCCESS.
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The wait that follows ends only when the code field holds exactly the server's code,
        // which shows the app read it from this broadcast.
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> QuadMaps code: " + code + "\neZrUN9YUrMY");
        login.sendBroadcast(sms);
        waitFor(() -> code.equals(text(form, R.id.edtCode)));

        type(form, R.id.edtPassword, "newpassword");
        type(form, R.id.edtForgotePassword, "newpassword");
        // The new password screen reuses the id btnRegistration for its send button.
        form.findViewById(R.id.btnRegistration).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals("Olga", Settings.getInstance().getCurrentUser().getName());
    }

    @Test
    public void leavingWhileSigningInWithTheNewPasswordOpensNothing() throws Exception {
        ActivityController<NoAuthorizationMainActivity> controller = loginController();
        NoAuthorizationMainActivity login = controller.get();
        View form = openNewPassword(login, "+375290000022");
        waitFor(() -> server.lastSmsCode("+375290000022") != null);
        idleTasks();
        type(form, R.id.edtCode, server.lastSmsCode("+375290000022"));
        type(form, R.id.edtPassword, "newpassword");
        type(form, R.id.edtForgotePassword, "newpassword");
        form.findViewById(R.id.btnRegistration).performClick();
        requestsEnded();
        // Holding the server's monitor keeps the sign-in answer back while the activity is paused,
        // stopped and destroyed, so that answer can only arrive after the screen is gone.
        synchronized (server) {
            // The new password is saved; the sign-in with it waits for the server while the user leaves.
            ShadowLooper.idleMainLooper();
            controller.pause().stop().destroy();
        }
        idleTasks();
        // Once the delayed answer has been handled, the destroyed screen must not have started any
        // activity.
        assertNull(nextStartedOrNull(login));
    }

    @Test
    public void smsReceiversAreHeldOnlyWhileTheScreensAreStarted() {
        ActivityController<NoAuthorizationMainActivity> controller = loginController();
        openNewPassword(controller.get(), "+375290000023");
        // The count is not fixed, so the check after the restart compares it with the number held
        // before stop.
        long started = smsReceivers();
        assertNotEquals(0, started);
        controller.pause().stop();
        // After stop, no SMS receiver may remain registered. After restart and resume, the same
        // number must be back.
        assertEquals(0, smsReceivers());
        controller.restart().resume();
        assertEquals(started, smsReceivers());
    }

    @Test
    public void socialPersonNotYetRegisteredCompletesRegistration() {
        // The display name is split on its last space: the first two words become the given name
        // and the last word the surname.
        SocialNetwork.setSignInPerson(RuntimeEnvironment.getApplication(), 4, "fb-100", "Anna Maria Lee", "fb-token-100");
        NoAuthorizationMainActivity login = openLogin();
        login.findViewById(R.id.btnFacebook).performClick();

        View form = screen(login, RegistrationSocialFragment.class);
        assertEquals("Anna Maria", text(form, R.id.edtName));
        assertEquals("Lee", text(form, R.id.edtSurname));
        // A social sign-up asks for no SMS code, so the code row is gone.
        assertEquals(View.GONE, form.findViewById(R.id.linearLayoutCode).getVisibility());
        type(form, R.id.edtPhone, "+375290000031");
        type(form, R.id.edtPassword, "password1");
        type(form, R.id.edtForgotePassword, "password1");
        form.findViewById(R.id.btnRegistration).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals("Lee", Settings.getInstance().getCurrentUser().getSurname());
        assertEquals("Anna Maria", server.customer("+375290000031").get("name").getAsString());
    }

    @Test
    public void registeredSocialPersonSignsIn() throws Exception {
        SocialNetwork.setSignInPerson(RuntimeEnvironment.getApplication(), 5, "vk-200", "Petr Ivanov", "vk-token-200");
        // The account this VK person completed earlier, through the app's AuthenticationService.
        AuthenticationService auth = new AuthenticationService(RuntimeEnvironment.getApplication());
        LoginSocial loginSocial = new LoginSocial();
        loginSocial.setNetworkType("VK");
        loginSocial.setUserId("vk-200");
        loginSocial.setAccessToken("vk-token-200");
        // The first social login must throw, which shows the person is not registered until
        // registerSocial creates the account.
        try {
            auth.loginSocial(loginSocial);
            fail("not registered yet");
        } catch (Exception expected) {
        }
        RegisterSocial register = new RegisterSocial();
        register.setName("Petr");
        register.setSurname("Ivanov");
        register.setLogin("+375290000032");
        register.setPassword("password1");
        register.setNetworkType("VK");
        register.setAccessToken("vk-token-200");
        auth.registerSocial(register);
        // Clearing Settings means the user checked after the click can only come from the button's
        // sign-in.
        Settings.getInstance().clear();

        NoAuthorizationMainActivity login = openLogin();
        login.findViewById(R.id.btnVk).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        assertEquals("Petr", Settings.getInstance().getCurrentUser().getName());
    }
}

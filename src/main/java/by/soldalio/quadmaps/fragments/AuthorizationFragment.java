/*
 * Drives the sign-in screen: phone-and-password login, Facebook or VK login through the ASNE
 * social network manager, and password reminders that wait for the Google SMS Retriever to start.
 * Both login paths need a GCM device id first. When the id is missing they set
 * processAuthentication, start registration and wait for onRegisterGCMFinish, which uses
 * lastSocialNetwork and socialNetworkAuthorization to resume the right path. Social login runs as
 * a callback chain: requestLogin, onLoginSuccess, requestCurrentPerson,
 * onRequestSocialPersonSuccess, then a server task. That task's result opens either the main
 * activity or, for an unregistered account, the social registration screen. Tasks running at save
 * time are recorded in the saved state and started again by runRestoreTask.
 */
package by.soldalio.quadmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.autofill_otp.SmsBroadcastReceiver;
import by.soldalio.quadmaps.autofill_otp.interfaces.OtpReceivedInterface;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.models.net.LoginSocial;
import by.soldalio.quadmaps.models.net.RegisterSocial;
import by.soldalio.quadmaps.models.net.RemindPassword;
import by.soldalio.quadmaps.services.net.exception.NetworkException;
import by.soldalio.quadmaps.services.net.exception.NotRegisteredSocialException;
import by.soldalio.quadmaps.services.social.AccessTokenService;
import by.soldalio.quadmaps.tasks.AuthorizationSocialTask;
import by.soldalio.quadmaps.tasks.AuthorizationTask;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.RemindPasswordTask;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.SocialUtil;
import by.soldalio.quadmaps.util.UpdateLanguageUtil;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Represents the fragment authorization.
 */
public class AuthorizationFragment extends BaseNoAuthorizationFragment implements View.OnClickListener,
        SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener,
        OnRequestSocialPersonCompleteListener, OtpReceivedInterface {

    /**
     * Keys under which onSaveInstanceState records whether each task was running; runRestoreTask
     * reads them back to restart the matching flow.
     */
    public static final String TAG_REMIND = "remindPassword";
    public static final String TAG_FACEBOOK = "facebook";
    public static final String TAG_VK = "vk";
    public static final String TAG_AUTH = "authorization";
    private MaterialEditText mEdtPhone;
    private MaterialEditText mEdtPassword;

    private Button mBtnIn;
    private ImageView mBtnFacebook;
    private ImageView mBtnVk;
    private TextView mBtnRegistration;
    private TextView mBtnForgot;
    private CheckBox mChbRemember;

    private AuthorizationTask mAuthTask;
    private AuthorizationSocialTask mAuthSocialTask;
    private RemindPasswordTask mRemTask;

    private SocialNetworkManager mSocialNetworkManager = null;

    SmsBroadcastReceiver mSmsBroadcastReceiver;

    private Settings mSettings;

    /**
     * Id of the social network a pending login is for; -1 when the last attempt was the
     * phone-and-password login.
     */
    private int lastSocialNetwork = -1;
    /**
     * Tells onRegisterGCMFinish to resume the social login rather than the password login once
     * registration ends.
     */
    private boolean socialNetworkAuthorization = false;

    @Override
    public void onStart() {
        super.onStart();
        registerSmsReceiver();
    }

    @Override
    public void onStop() {
        // Unregistering goes through the same activity that registered the receiver in onStart.
        getActivity().unregisterReceiver(mSmsBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_authorization;
    }

    @Override
    protected int getTitleName() {
        return 0;
    }

    @Override
    protected void mapViews(View root) {
        // Clearing the manager makes initSocialNetworkManager build and attach a fresh one each
        // time the view is created, instead of only rewiring listeners.
        mSocialNetworkManager = null;
        initSocialNetworkManager();

        mEdtPhone = root.findViewById(R.id.edtPhone);
        mEdtPassword = root.findViewById(R.id.edtPassword);
        mBtnIn = root.findViewById(R.id.btnIn);
        mBtnFacebook = root.findViewById(R.id.btnFacebook);
        mBtnVk = root.findViewById(R.id.btnVk);
        mBtnRegistration = root.findViewById(R.id.btnRegistration);
        mBtnForgot = root.findViewById(R.id.btnForgotte);
        mChbRemember = root.findViewById(R.id.chbRemember);
    }

    @Override
    protected void initActions() {
        super.initActions();
        // restore reloads the stored values so the remember-me box shows the last saved choice.
        mSettings = Settings.getInstance();
        mSettings.restore();
        mChbRemember.setChecked(mSettings.isRememberMe());
        mEdtPassword.setMinCharacters(MIN_CHAR_PASSWORD);

        mBtnFacebook.setOnClickListener(this);
        mBtnVk.setOnClickListener(this);
        mBtnRegistration.setOnClickListener(this);
        mBtnIn.setOnClickListener(this);
        mBtnForgot.setOnClickListener(this);

        initListenerPhone(mEdtPhone);
    }

    @Override
    protected void onRegisterGCMFinish() {
        // processAuthentication is set only by a login that was waiting for a GCM id. The flags
        // are cleared before resuming so a later registration callback does not start a second
        // login.
        if (processAuthentication && socialNetworkAuthorization) {
            processAuthentication = false;
            socialNetworkAuthorization = false;
            doAuthorizationSocial(lastSocialNetwork);
        } else if(processAuthentication) {
            runAuthTask();
            processAuthentication = false;
        }
    }

    @Override
    protected void onRegisterGCMError() {
        // Only a login waiting on registration reacts here: its dialog closes, the error shows and
        // registration restarts. The flag is cleared, so a later successful registration will not
        // resume the login by itself.
        if (processAuthentication) {
            DialogUtil.cancelProgressDialog();
            processAuthentication = false;
            showErrorGCM();
            runGCMRegisterService();
        }
    }
    /**
     * Authorization.
     */
    protected void doAuthorization() {
        // Resetting the social state makes any GCM registration started below resume this password
        // login, not an earlier social attempt.
        lastSocialNetwork = -1;
        socialNetworkAuthorization = false;
        if (!isNetworkConnected()) return;

        // addPlusPhoneNumber runs on the field before validation, so isCorrectPhone and
        // getLoginForm both read the adjusted text.
        addPlusPhoneNumber(mEdtPhone);

        if (!isCorrectFields()) return;

        DialogUtil.showProgressDialog(getActivity(),
                R.string.authorization_dialog_progress_title, R.string.please_with_dialog_progress_message, null);

        // Without a GCM id the request would carry no device token, so registration runs first and
        // onRegisterGCMFinish later calls runAuthTask; the progress dialog stays open meanwhile.
        if(!existGCMId()) {
            processAuthentication = true;
            runGCMRegisterService();
        } else {
            runAuthTask();
        }
    }

    /**
     * Runs the task of authorization.
     */
    protected void runAuthTask() {
        // The task is kept in mAuthTask so onSaveInstanceState can record whether it is running
        // and onDestroyView can cancel it.
        mAuthTask = new AuthorizationTask(getActivity(), new BaseTask.OnCallbackHandler<Customer>() {
            @Override
            public void onSuccess(Customer result) {
                AuthorizationFragment.this.onAuthSuccess(result);
            }

            @Override
            public void onError(Exception exception) {
                // A network exception gets the network message; any other failure, such as a server
                // that does not answer, ends the progress dialog with its message.
                if (exception instanceof NetworkException) {
                    showErrorNetwork();
                } else {
                    AuthorizationFragment.this.onAuthFail(exception.getLocalizedMessage());
                }
            }
        });
        // The form is read from the fields when the task starts, including the GCM id that
        // doAuthorization checked for or registration just supplied.
        Login login = getLoginForm();
        mAuthTask.executeAsyncTask(login);
    }

    /**
     * Initiates the recovery missing password.
     */
    protected void runRemindPassword() {
        DialogUtil.showProgressDialog(getActivity(),
                R.string.remind_password_dialog_progress_title,
                R.string.please_with_dialog_progress_message, null);
        mRemTask = new RemindPasswordTask(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                AuthorizationFragment.this.onRemindSuccess();
            }

            @Override
            public void onError(Exception exception) {
                // Mirrors runAuthTask: network failures get the shared network message, and other
                // failures are shown on the phone field by onRemindFail.
                if (exception instanceof NetworkException) {
                    showErrorNetwork();
                } else {
                    AuthorizationFragment.this.onRemindFail(exception.getLocalizedMessage());
                }
            }
        });
        RemindPassword rp = getRemindPasswordForm();
        mRemTask.executeAsyncTask(rp);
    }

    /**
     * Check the correct filling fields.
     *
     * @return true if all fields are filled correctly
     */
    protected boolean isCorrectFields() {
        return isCorrectPhone(mEdtPhone) && isCorrectPassword();
    }

    protected boolean isCorrectPassword() {
        // A password of eight characters or more passes this check; a shorter or blank one is
        // rejected. The field's minimum of 8, set in initActions, only affects how it is
        // displayed.
        if(!isValidMinLength(mEdtPassword.getText().toString(), MIN_CHAR_PASSWORD)) {
            mEdtPassword.setError(getResources().getString(R.string.registration_error_valid_password));
            return false;
        }
        return true;
    }

    /**
     * Builds the request from the current field text; the password is sent as typed and the device
     * token comes from the GCM helper.
     */
    protected Login getLoginForm(){
        Login login = new Login();
        login.setLogin(mEdtPhone.getText().toString());
        login.setPassword(mEdtPassword.getText().toString());
        login.setDeviceToken(mGcmHelper.getGcmId());
        return login;
    }

    protected RemindPassword getRemindPasswordForm(){
        RemindPassword rp = new RemindPassword();
        rp.setLogin(mEdtPhone.getText().toString());
        // The hash key is a fixed literal sent with every reminder request.
        rp.setHashKey("eZrUN9YUrMY");
        return rp;
    }

    private void onRemindSuccess(){
        Bundle bundle = new Bundle();
        // The number the reminder was requested for is handed to NewPasswordFragment under the
        // "phone" key.
        bundle.putString("phone", mEdtPhone.getText().toString());
        mNavigationHandler.openFragment(NewPasswordFragment.class, true, bundle);
        DialogUtil.cancelProgressDialog();
    }

    protected void onRemindFail(String message) {
        DialogUtil.cancelProgressDialog();
        mEdtPhone.setError(message);
    }

    protected void onAuthSuccess(Customer result) {
        DialogUtil.cancelProgressDialog();
        // The current user is read from settings, not from the server result, and saved back
        // marked invisible.
        mSettings.setRememberMe(mChbRemember.isChecked());
        Customer customer = mSettings.getCurrentUser();
        customer.setInvisible(true);
        mSettings.setCurrentUser(customer);

        // The server's preferred language is stored, but a customer flagged as using the system
        // language gets DEFAULT instead. For example, result language "en" with isSystemLanguage
        // true ends as DEFAULT.
        mSettings.setPreferredLanguage(result.getPreferredLanguage());
        if (result.isSystemLanguage()) {
            mSettings.setPreferredLanguage(DEFAULT);
        }

        // Saving comes before leaving the screen, so everything set above is persisted when
        // MainActivity opens.
        mSettings.save();
        updateLangServer(result);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        mNavigationHandler.openActivity(intent, false);
    }

    private void updateLangServer(Customer customer) {
        // Only system-language customers push the local settings language to the server; others
        // keep the language the server returned.
        if (customer.isSystemLanguage()) {
            UpdateLanguageUtil.updateCustomer(getActivity(), settings.getLanguage(), false);
        }
    }

    protected void onAuthFail(String message){
        DialogUtil.cancelProgressDialog();
        // The server message is shown in a dialog, and both fields get error markers because the
        // code cannot tell which field caused the failure.
        DialogUtil.showInfoDialog(getActivity(), message);
        mEdtPhone.setError(getResources().getString(R.string.registration_error_valid_phone));
        mEdtPassword.setError(getResources().getString(R.string.registration_error_valid_password));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each flag is true only if its task was running at save time; runRestoreTask reruns the
        // whole flow rather than reattaching to the old task.
        if (mRemTask != null) outState.putBoolean(TAG_REMIND, mRemTask.getStatus().equals(AsyncTask.Status.RUNNING));
        // Which social key is written depends on comparing the manager's id with each network id.
        if (mSocialNetworkManager.getId() == SocialUtil.FB_ASNE_ID) outState.putBoolean(TAG_FACEBOOK, mAuthSocialTask.getStatus().equals(AsyncTask.Status.RUNNING));
        if (mSocialNetworkManager.getId() == SocialUtil.VK_ASNE_ID) outState.putBoolean(TAG_VK, mAuthSocialTask.getStatus().equals(AsyncTask.Status.RUNNING));
        if (mAuthTask != null) outState.putBoolean(TAG_AUTH, mAuthTask.getStatus().equals(AsyncTask.Status.RUNNING));

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void runRestoreTask(){
        // If several flags are set, a reminder restarts before a password login, then Facebook,
        // then VK.
        if (mBundle == null) return;
        if (mBundle.getBoolean(TAG_REMIND)) runRemindPassword();
        if (mBundle.getBoolean(TAG_AUTH)) doAuthorization();
        if (mBundle.getBoolean(TAG_FACEBOOK)) doAuthorizationSocial(SocialUtil.FB_ASNE_ID);
        if (mBundle.getBoolean(TAG_VK)) doAuthorizationSocial(SocialUtil.VK_ASNE_ID);
    }

    @Override
    public void onDestroyView() {
        // The shared progress dialog is closed, and cancelTask receives every task field,
        // including one that was never started and is still null.
        DialogUtil.cancelProgressDialog();

        cancelTask(mAuthTask);
        cancelTask(mAuthSocialTask);
        cancelTask(mRemTask);

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Forgot password first starts the SMS retriever; the reminder request goes out only after
        // that start succeeds.
        switch (v.getId()) {
            case R.id.btnFacebook:
                doAuthorizationSocial(SocialUtil.FB_ASNE_ID);
                break;
            case R.id.btnVk:
                doAuthorizationSocial(SocialUtil.VK_ASNE_ID);
                break;
            case R.id.btnRegistration:
                mNavigationHandler.openFragment(RegistrationFragment.class, true, null);
                break;
            case R.id.btnIn:
                doAuthorization();
                break;
            case R.id.btnForgotte:
                startSMSListener();
                break;
            default:
                Log.w(AuthorizationFragment.class.getSimpleName(), "Action for id " + v.getId() + " not found");
                break;
        }
    }

    /**
     * Listens for SMS_RETRIEVED_ACTION from onStart. Each call registers a new receiver, which
     * onStop unregisters.
     */
    private void registerSmsReceiver() {
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        mSmsBroadcastReceiver.setOnOtpListeners(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        getActivity().registerReceiver(mSmsBroadcastReceiver, intentFilter);
    }

    @Override
    public void onOtpTimeout(Context context) {

    }

    @Override
    public void onOtpReceived(String smsOtpString) {

    }

    /**
     * Starting the retriever before requesting the reminder lets the receiver registered in
     * onStart catch the SMS sent in reply.
     */
    public void startSMSListener() {
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                doRemindPassword();
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed start shows a generic toast and no reminder is requested.
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void doRemindPassword(){
        // Unlike the login, validation here checks only the phone field, and no progress dialog
        // shows until runRemindPassword.
        if (!isNetworkConnected()) return;

        addPlusPhoneNumber(mEdtPhone);

        if (!isCorrectPhone(mEdtPhone)) return;

        runRemindPassword();
    }

    protected void doAuthorizationSocial(int id){
        // The target network and social flag are stored before any check, so a GCM registration
        // started below resumes this same network.
        lastSocialNetwork = id;
        socialNetworkAuthorization = true;
        if (!isNetworkConnected()) return;

        // No progress dialog is shown yet; onRegisterGCMFinish calls this method again, which
        // shows it once the id exists.
        if(!existGCMId()) {
            processAuthentication = true;
            runGCMRegisterService();
            return;
        }

        DialogUtil.showProgressDialog(getActivity(),
                R.string.authorization_dialog_progress_title,
                R.string.please_with_dialog_progress_message,
                null);

        endDoAuthorizationSocial(id);
    }

    private void endDoAuthorizationSocial(int id) {
        // Lookup failures are logged and treated like a missing network.
        SocialNetwork socialNetwork = null;
        try {
            socialNetwork = mSocialNetworkManager.getSocialNetwork(id);
        } catch (Exception e) {
            Log.e(AuthorizationFragment.class.getSimpleName(), e.getMessage(), e);
        }
        // With a manager already present, initSocialNetworkManager only rewires listeners when
        // networks are initialized, and this attempt ends without a login request.
        if (socialNetwork == null) {
            initSocialNetworkManager();
            DialogUtil.cancelProgressDialog();
            return;
        }

        // Only a network that is not yet connected starts a login, which continues in
        // onLoginSuccess. An already connected one is logged out and no request is made.
        if (!socialNetwork.isConnected()) {
            try {
                socialNetwork.requestLogin();
            } catch (Exception e) {
                Log.e(AuthorizationFragment.class.getSimpleName(), e.getMessage(), e);
                requestError(socialNetwork);
            }
        } else {
            requestError(socialNetwork);
            DialogUtil.cancelProgressDialog();
        }
    }

    /**
     * Used after a failed login request or for an already connected network. It logs out so the
     * next attempt finds the network unconnected, then closes the dialog.
     */
    private void requestError(SocialNetwork socialNetwork) {
        socialNetwork.logout();
        DialogUtil.cancelProgressDialog();
    }

    private void onAuthSocialFail(final Exception exception, SocialPerson socialPerson) {
        DialogUtil.cancelProgressDialog();
        logoutAllSocial();
        // Only NotRegisteredSocialException leads on to registration. Any other error shows a
        // toast, which is skipped when the fragment has no activity.
        if (!(exception instanceof NotRegisteredSocialException)) {
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), R.string.authorization_social_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The social profile name prefills the registration form, passed on under the
        // "RegistrationSocial" key.
        RegisterSocial form = new RegisterSocial();
        form.setName(socialPerson.name);

        Bundle b = new Bundle();
        b.putSerializable("RegistrationSocial", form);

        mNavigationHandler.openFragment(
                RegistrationSocialFragment.class,
                true,
                b);
    }

    protected void runAuthSocialTask(final int id, final SocialPerson socialPerson) {
        // socialPerson is captured by the callback so a not-registered error can prefill
        // registration with that person's name.
        mAuthSocialTask = new AuthorizationSocialTask(getActivity(), new BaseTask.OnCallbackHandler<Customer>() {
            @Override
            public void onSuccess(Customer result) {
                // Social sessions are logged out once the server login succeeds, as they are on
                // failure in onAuthSocialFail, so no network stays connected after the attempt.
                logoutAllSocial();
                AuthorizationFragment.this.onAuthSuccess(result);
            }

            @Override
            public void onError(final Exception exception) {
                onAuthSocialFail(exception, socialPerson);
            }
        });
        sendLoginSocial(id, socialPerson);
    }

    private void sendLoginSocial(int id, SocialPerson socialPerson) {
        SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(id);
        // The token is read from the network just logged in to, since onRequestSocialPersonSuccess
        // only runs after that login.
        String token = socialNetwork.getAccessToken().token;
        LoginSocial form = new LoginSocial();
        String networkType = SocialUtil.FB_TYPE;
        // Any id other than Facebook's maps to the VK type; for example, VK_ASNE_ID gives VK_TYPE.
        if (id != SocialUtil.FB_ASNE_ID) networkType = SocialUtil.VK_TYPE;
        form.setNetworkType(networkType);
        form.setDeviceToken(mGcmHelper.getGcmId());
        form.setUserId(socialPerson.id);
        form.setAccessToken(token);

        // The token is stored with its network type before the request is sent.
        AccessTokenService.putToken(token, networkType);

        mAuthSocialTask.executeAsyncTask(form);
    }

    private void logoutAllSocial() {
        // Logs out every network the manager initialized, not only the one just used.
        List<SocialNetwork> socialNetworks = mSocialNetworkManager.getInitializedSocialNetworks();
        for (SocialNetwork nw:socialNetworks) {
            nw.logout();
        }
    }

    // ================================ SocialNetworkManager =========================================

    @Override
    public void onSocialNetworkManagerInitialized() {
        //when init SocialNetworks - get and setup SocialNetwork
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            // Routing login and profile results to this fragment lets onLoginSuccess and
            // onRequestSocialPersonSuccess continue the chain.
            socialNetwork.setOnLoginCompleteListener(this);
            socialNetwork.setOnRequestCurrentPersonCompleteListener(this);
        }
    }

    @Override
    public void onLoginSuccess(int networkId) {
        // The profile request leads to onRequestSocialPersonSuccess, which starts the server
        // login.
        mSocialNetworkManager.getSocialNetwork(networkId).requestCurrentPerson();
    }

    @Override
    public void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson) {
        runAuthSocialTask(socialNetworkID, socialPerson);
    }

    @Override
    public void onError(int socialNetworkId, String requestID, String errorMessage, Object data) {
        // Any social network error ends the attempt: the dialog closes, pending requests are
        // cancelled and the network is logged out, so a retry requests a new login.
        DialogUtil.cancelProgressDialog();
        mSocialNetworkManager.getSocialNetwork(socialNetworkId).cancelAll();
        mSocialNetworkManager.getSocialNetwork(socialNetworkId).logout();
    }

    private void initSocialNetworkManager() {
        // A new manager gets both networks, is attached to the activity's fragment manager under a
        // fixed tag and reports back through onSocialNetworkManagerInitialized.
        if(mSocialNetworkManager == null) {
            mSocialNetworkManager = new SocialNetworkManager();
            mSocialNetworkManager.addSocialNetwork(SocialUtil.getFacebookNetwork(this));
            mSocialNetworkManager.addSocialNetwork(SocialUtil.getVKNetwork(this));
            getActivity().getSupportFragmentManager().beginTransaction().add(mSocialNetworkManager, "socialNetworkAuthorizationTag").commit();
            mSocialNetworkManager.setOnInitializationCompleteListener(this);
        } else {
            // For an existing manager the listeners are rewired here directly, provided it already
            // has initialized networks; an empty list does nothing.
            if(!mSocialNetworkManager.getInitializedSocialNetworks().isEmpty()) {
                onSocialNetworkManagerInitialized();
            }
        }
    }


}

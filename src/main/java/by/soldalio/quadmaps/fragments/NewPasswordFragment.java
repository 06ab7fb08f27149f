/*
 * Runs the password reset screen on top of the registration form: it fixes the phone number passed
 * in the arguments, hides the name, surname and sign-in views, and can fill the code field from an
 * SMS. Tapping the code button starts the SMS retriever and, once it has started, sends a remind
 * request for that phone; a broadcast receiver registered in onStart and removed in onStop hands
 * any received code to onOtpReceived. Tapping save normalizes and validates phone, password and
 * code, shows a progress dialog and sends the new password, first registering for a GCM id when
 * none exists and letting onRegisterGCMFinish continue. A successful reset is followed by a login
 * with the same phone and password, and a successful login opens MainActivity.
 */
package by.soldalio.quadmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.autofill_otp.SmsBroadcastReceiver;
import by.soldalio.quadmaps.autofill_otp.interfaces.OtpReceivedInterface;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.models.net.NewPassword;
import by.soldalio.quadmaps.models.net.RemindPassword;
import by.soldalio.quadmaps.services.net.exception.NetworkException;
import by.soldalio.quadmaps.tasks.AuthorizationTask;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.NewPasswordTask;
import by.soldalio.quadmaps.tasks.RemindPasswordTask;
import by.soldalio.quadmaps.util.DialogUtil;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class NewPasswordFragment extends RegistrationFragment implements
        GoogleApiClient.ConnectionCallbacks, OtpReceivedInterface,
        GoogleApiClient.OnConnectionFailedListener{


    /**
     * Kept so onSaveInstanceState can read its status and onDestroyView can cancel it.
     */
    protected NewPasswordTask mNewPasswordTask;
    private RemindPasswordTask mRemTask;
    private AuthorizationTask mAuthTask;
    /**
     * Key under which the saved state records whether a reset request was running.
     */
    private static final String NEW_PASS = "newPassword";
    SmsBroadcastReceiver mSmsBroadcastReceiver;

    /**
     * Argument key for the phone number; initActions reads it, so the fragment must be created
     * with arguments.
     */
    public static final String PHONE="phone";
    @Override
    protected int getTitleName() {
        return 0;
    }
    @Override
    protected void initActions() {
        super.initActions();
        String phone=getArguments().getString(PHONE);
        mEdtPhone.setText(phone);
        // A null key listener makes the phone field read-only, so the reset, remind and login
        // requests all use the passed number.
        mEdtPhone.setKeyListener(null);
        mEdtName.setVisibility(View.GONE);
        mEdtSurname.setVisibility(View.GONE);
        mBtnIn.setVisibility(View.GONE);
        mBtnRegistration.setText(R.string.new_password_button_save);
    }
    @Override
    public void onStart() {
        super.onStart();
        registerSmsReceiver();
    }
    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mSmsBroadcastReceiver);
        super.onStop();
    }
    @Override
    protected void onRegisterGCMFinish() {
        // processAuthentication is set only by doNewPassword when no GCM id existed; clearing it
        // stops a later GCM finish from sending the reset again.
        if (processAuthentication){
            runNewPasswordTask();
            processAuthentication = false;
        }
    }
    private void onNewPasswordSuccess(){
        // Logs in with the phone and the password just saved, read again from the fields.
        runAuthTask();
    }
    protected void onAuthSuccess(){
        DialogUtil.cancelProgressDialog();
        Intent intent=new Intent(getActivity(),MainActivity.class);
        mNavigationHandler.openActivity(intent,false);
    }

    protected void onNewPasswordFail(String error){
        DialogUtil.cancelProgressDialog();
        // The error is shown on the code field, for reset failures and for login failures alike.
        mEdtCode.setError(error);
    }

    protected void runNewPasswordTask(){
        mNewPasswordTask = new NewPasswordTask(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void model) {
                onNewPasswordSuccess();
            }
            @Override
            public void onError(Exception e) {
                // Every error that is not a NetworkException ends with its own message.
                if (e instanceof NetworkException) {
                    showErrorNetwork();
                } else {
                    onNewPasswordFail(e.getLocalizedMessage());
                }
            }
        });
        // The form is built at call time, so a run restored by runRestoreTask sends whatever the
        // fields hold then.
        NewPassword newPasswordForm = getNewPasswordForm();
        mNewPasswordTask.executeAsyncTask(newPasswordForm);
    }

    protected void runAuthTask(){
        mAuthTask=new AuthorizationTask(getActivity(), new BaseTask.OnCallbackHandler<Customer>() {
            @Override
            public void onSuccess(Customer model) {
                onAuthSuccess();
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof NetworkException) {
                    showErrorNetwork();
                } else {
                    // Login failures are also reported on the code field rather than the password
                    // field.
                    onNewPasswordFail(e.getLocalizedMessage());
                }
            }
        });
        Login loginForm = getLoginForm();
        mAuthTask.executeAsyncTask(loginForm);
    }
    protected Login getLoginForm(){
        Login login=new Login();
        login.setLogin(mEdtPhone.getText().toString());
        login.setPassword(mEdtPassword.getText().toString());
        // doNewPassword requests a GCM id before the reset when none exists, so normally one is
        // present by the time this login runs.
        login.setDeviceToken(mGcmHelper.getGcmId());
        return login;
    }
    @Override
    protected boolean isCorrectFields(){

        // Evaluated left to right with short-circuit: if the phone fails, password and code are
        // not checked.
        return isCorrectPhone(mEdtPhone)
                && isCorrectPassword()
                && isCorrectCode();
    }

    protected NewPassword getNewPasswordForm(){
        NewPassword newPassword=new NewPassword();
        newPassword.setPassword(mEdtPassword.getText().toString());
        newPassword.setCode(mEdtCode.getText().toString());
        newPassword.setLogin(mEdtPhone.getText().toString());
        return newPassword;
    }

    protected void doNewPassword(){
        // Runs before validation, so isCorrectFields and every form built afterwards see the
        // number as addPlusPhoneNumber leaves it.
        addPlusPhoneNumber(mEdtPhone);
        if (!isCorrectFields()){
            return;
        }
        DialogUtil.showProgressDialog(getActivity(),
                R.string.remind_password_dialog_progress_title,
                R.string.please_with_dialog_progress_message, null);
        // Without a GCM id the reset is deferred: the flag tells onRegisterGCMFinish to start it
        // once registration ends.
        if (!existGCMId()){
            processAuthentication=true;
            runGCMRegisterService();
        } else {
            runNewPasswordTask();
        }
    }
    protected RemindPassword getRemindPasswordForm(){
        RemindPassword remindPassword=new RemindPassword();
        remindPassword.setLogin(mEdtPhone.getText().toString());
        remindPassword.setHashKey("eZrUN9YUrMY");
        return remindPassword;
    }
    private void onRemindSuccess(){
        Toast.makeText(getActivity(),R.string.authorization_get_code,
                Toast.LENGTH_SHORT).show();
    }
    private void onRemindFail(){
        Toast.makeText(getActivity(),R.string.authorization_get_code_error,
                Toast.LENGTH_SHORT).show();
    }
    protected void runRemindPassword(){
        mRemTask=new RemindPasswordTask(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void model) {
                onRemindSuccess();
            }

            @Override
            public void onError(Exception e) {
                // Any failure, network or otherwise, gives the same toast.
                onRemindFail();
            }
        });
        RemindPassword remindPasswordForm = getRemindPasswordForm();
        mRemTask.executeAsyncTask(remindPasswordForm);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written only if a reset was ever started; a missing key reads as false in
        // runRestoreTask.
        if (mNewPasswordTask!=null){
            outState.putBoolean(NEW_PASS,
                    mNewPasswordTask.getStatus()
                            .equals(AsyncTask.Status.RUNNING));
        }
    }
    @Override
    protected void runRestoreTask() {
        // mBundle is null on a fresh start, so there is nothing to resume.
        if (mBundle==null){
            return;
        }
        if (mBundle.getBoolean(NEW_PASS)){
            runNewPasswordTask();
        }
    }
    @Override
    public void onDestroyView() {
        DialogUtil.cancelProgressDialog();
        // Pending password, code and login requests are cancelled with the view, so their
        // callbacks do not touch views that no longer exist.
        cancelTask(mNewPasswordTask);
        cancelTask(mRemTask);
        cancelTask(mAuthTask);
        super.onDestroyView();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnRegistration:
                doNewPassword();
                break;
            case R.id.btnGetCode:
                // The remind request is sent only after the retriever starts; if it fails to
                // start, no code is requested.
                startSMSListener();
            break;
            default:
                Log.w(NewPasswordFragment.class.getSimpleName(),"Action for id "
                        +v.getId()+" not found");
                break;
        }
    }
    @Override
    public void onConnected(Bundle bundle) {
    }
    @Override
    public void onConnectionSuspended(int i) {
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    @Override
    public void onOtpReceived(String otp) {
        // A received code only fills the field; the user still taps save to send it.
        mEdtCode.setText(otp);
    }
    @Override
    public void onOtpTimeout(Context context) {
    }


    /**
     * Called from every onStart. A new receiver for SMS retriever broadcasts is registered each
     * time, until onStop unregisters it, and reports codes back through onOtpReceived.
     */
    private void registerSmsReceiver(){

        // A new receiver is made on every onStart and the field is overwritten, so onStop
        // unregisters the one from the matching onStart.
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        mSmsBroadcastReceiver.setOnOtpListeners(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        getActivity().registerReceiver(mSmsBroadcastReceiver,intentFilter);
    }

    @Override
    public void startSMSListener() {
        // The retriever is started before the code is requested, so it is already listening when
        // the SMS arrives.
        Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                runRemindPassword();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getActivity(),"Error",Toast.LENGTH_LONG).show();
            }
        });
    }
}

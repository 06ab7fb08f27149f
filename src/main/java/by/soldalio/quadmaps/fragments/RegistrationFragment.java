/*
 * Drives phone-and-email sign-up: the user fills in name, surname, phone, email and password, asks
 * for a confirmation code by SMS, gets it typed or filled in automatically, accepts the agreement
 * and submits. Get Code starts the Play services SMS Retriever and then sends a code request. The
 * receiver registered in onStart hands the received code to onOtpReceived, which fills the code
 * field. Submitting runs network and field checks and opens a progress dialog; when no GCM id
 * exists yet, it waits for GCM registration through the processAuthentication flag before running
 * RegisterTask. Task results close the dialog and either open MainActivity or mark the failing
 * field.
 */
package by.soldalio.quadmaps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.autofill_otp.SmsBroadcastReceiver;
import by.soldalio.quadmaps.autofill_otp.interfaces.OtpReceivedInterface;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.models.net.RegisterCode;
import by.soldalio.quadmaps.services.net.exception.NetworkException;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.RegisterCodeTask;
import by.soldalio.quadmaps.tasks.RegisterTask;
import by.soldalio.quadmaps.util.DialogUtil;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hbb20.CountryCodePicker;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Implements OtpReceivedInterface so the SMS receiver can pass the received code straight back
 * here; the four clickable views wired in initActions all share onClick.
 */
public class RegistrationFragment extends BaseNoAuthorizationFragment implements View.OnClickListener, OtpReceivedInterface {

    /**
     * Key in the saved-state bundle recording whether RegisterTask was running; runRestoreTask
     * reads it back.
     */
    protected static final String TAG_REGISTR = "registr";

    protected MaterialEditText mEdtName;
    protected MaterialEditText mEdtSurname;
    protected MaterialEditText mEdtPhone;
    protected MaterialEditText mEdtPassword;
    protected MaterialEditText mEdtCode;
    protected MaterialEditText mEdtEmail;
    protected MaterialEditText mEdtConfirmPassword;
    protected LinearLayout mLinearLayoutCode;
    protected Button mBtnGetCode;
    protected Button mBtnRegistration;
    protected TextView mBtnIn;

    private RegisterTask mRegisterTask;
    private RegisterCodeTask mRegisterCodeTask;

    //Код страны
    private CountryCodePicker countryCodePicker;

    //Лицензионное соглашение
    private CheckBox chkEula;
    private TextView txtAgreement;

    private int RESOLVE_HINT = 2;

    @Override
    protected int getLayoutResourceId() { return R.layout.fragment_registration; }

    @Override
    protected int getTitleName() {
        return 0;
    }

    @Override
    protected void mapViews(View view) {
        mEdtName = view.findViewById(R.id.edtName);
        mEdtSurname = view.findViewById(R.id.edtSurname);
        mEdtPhone = view.findViewById(R.id.edtPhone);
        mEdtPassword = view.findViewById(R.id.edtPassword);
        mEdtConfirmPassword = view.findViewById(R.id.edtForgotePassword);
        mEdtCode = view.findViewById(R.id.edtCode);
        mEdtEmail = view.findViewById(R.id.edtEmail);

        mLinearLayoutCode = view.findViewById(R.id.linearLayoutCode);
        mBtnGetCode = view.findViewById(R.id.btnGetCode);
        mBtnRegistration = view.findViewById(R.id.btnRegistration);
        mBtnIn = view.findViewById(R.id.btnIn);
        countryCodePicker = view.findViewById(R.id.country_picker);
        chkEula = view.findViewById(R.id.chkEula);

        txtAgreement = view.findViewById(R.id.txtAgreement);

    }

    @Override
    protected void initActions() {
        super.initActions();

        // These minimum lengths give the fields their live indication while typing; isCorrectCode
        // and isCorrectPassword check the same constants again on submit.
        mEdtCode.setMinCharacters(MIN_CHAR_CODE);
        mEdtConfirmPassword.setMinCharacters(MIN_CHAR_PASSWORD);
        mEdtPassword.setMinCharacters(MIN_CHAR_PASSWORD);


        mBtnGetCode.setOnClickListener(this);
        mBtnRegistration.setOnClickListener(this);
        mBtnIn.setOnClickListener(this);

        txtAgreement.setOnClickListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();
        registerSmsReceiver();
    }

    @Override
    public void onStop() {
        // Unregisters the receiver created by the matching onStart, before the base class stops.
        getActivity().unregisterReceiver(mSmsBroadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onRegisterGCMError() {
        // processAuthentication is true only while doRegistration waits for a GCM id; without this
        // check a GCM result would also close the dialog or submit when no registration is
        // pending.
        if(processAuthentication) {
            DialogUtil.cancelProgressDialog();
            showErrorGCM();
            // Reset so that a second GCM callback does nothing.
            processAuthentication = false;
        }
    }

    @Override
    protected void onRegisterGCMFinish() {
        if(processAuthentication) {
            runRegistrationTask();
            processAuthentication = false;
        }
    }

    /**
     * The progress dialog is shown only after both checks pass, so an early return leaves no
     * dialog to close; once shown, it is closed by onRegisterGCMError, onRegisterSuccess,
     * onRegisterFail or onDestroyView.
     */
    protected void doRegistration() {

        if (!isNetworkConnected()) {
            return;
        }

        if (!isCorrectFields()) {
            return;
        }

        DialogUtil.showProgressDialog(getActivity(), R.string.registration_dialog_progress_title,
                R.string.please_with_dialog_progress_message, null);

        // getRegisterForm sends the GCM id as the device token, so without one the task is
        // deferred: the GCM service is started and processAuthentication tells onRegisterGCMFinish
        // to run the task later.
        if (!existGCMId()) {
            runGCMRegisterService();
            processAuthentication = true;
            return;
        }

        runRegistrationTask();
    }


    /**
     * Sends the request built by getRegisterCodeForm; network failures show the shared network
     * error and any other failure goes to onRegisterCodedFail; no progress dialog is used here.
     */
    protected void runRegisterCodeTask() {
        mRegisterCodeTask = new RegisterCodeTask(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void data) {
                onRegisterCodeSuccess();
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof NetworkException) {
                    showErrorNetwork();
                } else {
                    onRegisterCodedFail(e.getLocalizedMessage());
                }
            }
        });

        RegisterCode registerForm = getRegisterCodeForm();

        mRegisterCodeTask.executeAsyncTask(registerForm);
    }


    //Запуск регистрации с параметрами
    protected void runRegistrationTask() {
        // mRegisterTask is replaced on each call, so onSaveInstanceState and onDestroyView look at
        // the latest task; success goes to onRegisterSuccess, network errors to showErrorNetwork,
        // anything else to onRegisterFail.
        mRegisterTask = new RegisterTask(getActivity(), new BaseTask.OnCallbackHandler<Customer>() {

            @Override
            public void onSuccess(Customer customer) {
                onRegisterSuccess(customer);
            }

            @Override
            public void onError(Exception e) {
                if (e instanceof NetworkException) {
                    showErrorNetwork();
                } else {
                    onRegisterFail(e);
                }
            }
        });

        // The form is read from the fields when the task starts, which may be after GCM
        // registration finishes or after a restore.
        Register registerForm = getRegisterForm();
        mRegisterTask.executeAsyncTask(registerForm);

    }

    private void onRegisterCodeSuccess() {
        // The task can finish after the fragment has left its activity; with no activity there is
        // no context for the toast, so the result is dropped.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), R.string.authorization_get_code, Toast.LENGTH_SHORT).show();
    }

    private void onRegisterCodedFail(String error) {
        if (getActivity() == null) {
            return;
        }
        // A null or empty server message falls back to the generic code-error string.
        if (error == null || error.isEmpty()) {
            Toast.makeText(getActivity(), R.string.authorization_get_code_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks stop at the first failure, so only one field is marked per tap, in this order: name,
     * surname, phone, email, password, code, then the agreement.
     */
    protected boolean isCorrectFields() {
        return isCorectNSP()
                && isCorrectPassword()
                && isCorrectCode()
                && isAgreeTerms();
    }

    protected boolean isCorectNSP() {
        return isCorrectName()
                && isCorrectSurname()
                && isCorrectPhone(mEdtPhone)
                && isCorrectEmail();
    }

    protected boolean isCorrectName() {
        String name = mEdtName.getText().toString();

        if (isEmpty(name)) {
            mEdtName.setError(getResources().getString(R.string.registration_error_valid_empty));
            return false;
        }


        return true;
    }


    protected boolean isCorrectEmail() {
        String email = mEdtEmail.getText().toString();

        if (isEmpty(email)) {
            mEdtEmail.setError(getResources().getString(R.string.registration_error_valid_empty));
            return false;
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mEdtEmail.setError(getResources().getString(R.string.registration_error_email_invalid));
                return false;
            }
        }

        return true;
    }

    protected boolean isAgreeTerms()
    {
        if (!chkEula.isChecked())
        {
            // The agreement has no field to mark, so a long toast is the only feedback;
            // dialogAgreement can tick the box.
            Toast.makeText(getActivity(), "Please agree with user agreement", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    protected boolean isCorrectSurname() {
        String surname = mEdtSurname.getText().toString();

        if (isEmpty(surname)) {
            mEdtSurname.setError(getResources().getString(R.string.registration_error_valid_empty));
            return false;
        }


        return true;
    }


    protected boolean isCorrectPassword() {
        String password = mEdtPassword.getText().toString();
        String confirmPassword = mEdtConfirmPassword.getText().toString();

        // The password is checked first; the confirmation then fails when it is shorter than
        // MIN_CHAR_PASSWORD or isPasswordMismatch reports the two texts as different, and that
        // error appears on the confirmation field.
        if (!isValidMinLength(password, MIN_CHAR_PASSWORD)) {
            mEdtPassword.setError(getResources().getString(R.string.registration_error_valid_password));
            return false;
        }

        if (!(isValidMinLength(confirmPassword, MIN_CHAR_PASSWORD) && !isPasswordMismatch(password, confirmPassword))) {
            mEdtConfirmPassword.setError(getResources().getString(R.string.registration_error_valid_password_forgot));
            return false;
        }

        return true;
    }


    protected boolean isCorrectCode() {
        String code = mEdtCode.getText().toString();

        // A code shorter than MIN_CHAR_CODE sets an empty error message, which marks the field
        // without text, and makes the field focusable.
        if (!isValidMinLength(code, MIN_CHAR_CODE)) {
            mEdtCode.setError("");
            mEdtCode.setFocusable(true);
            return false;
        }

        return true;
    }


    /**
     * All values are taken exactly as typed, without trimming.
     */
    protected Register getRegisterForm() {
        Register register = new Register();

        register.setName(mEdtName.getText().toString());
        register.setSurname(mEdtSurname.getText().toString());

        register.setPassword(mEdtPassword.getText().toString());
        register.setCode(mEdtCode.getText().toString());

        String phone = mEdtPhone.getText().toString();
        String phoneCode = countryCodePicker.getSelectedCountryCodeWithPlus();

        // Login is the picker's code with its plus sign followed by the typed number, e.g. +1 and
        // 5551234 give +15551234.
        register.setLogin(phoneCode+ phone );

        // This is the GCM id whose presence doRegistration ensures before the task runs.
        register.setDeviceToken(mGcmHelper.getGcmId());
        register.setEmail(mEdtEmail.getText().toString());

        return register;
    }


    /**
     * The login is built the same way as in getRegisterForm, so the code request and the
     * registration carry the same phone string.
     */
    protected RegisterCode getRegisterCodeForm() {
        RegisterCode registerForm = new RegisterCode();
        registerForm.setEmail(mEdtEmail.getText().toString());

        String phone = mEdtPhone.getText().toString();
        String phoneCode = countryCodePicker.getSelectedCountryCodeWithPlus();
        registerForm.setLogin(phoneCode + phone);
        // A fixed hash key is sent with every code request.
        registerForm.setHashKey("eZrUN9YUrMY");
        return registerForm;
    }

    /**
     * Closes the progress dialog and opens MainActivity; the returned Customer is not read here.
     */
    protected void onRegisterSuccess(Customer customer) {
        DialogUtil.cancelProgressDialog();

        Intent intent = new Intent(getActivity(), MainActivity.class);

        mNavigationHandler.openActivity(intent, false);

    }

    protected void onRegisterFail(Exception e) {
        DialogUtil.cancelProgressDialog();
        // Only a ServerException's error key says which field shows the message; any other
        // failure, such as a server that does not answer, only ends the progress dialog.
        if (!(e instanceof ServerException)) {
            return;
        }
        ServerException serverException = (ServerException) e;
        String error = serverException.getLocalizedMessage();

        // The error key picks the field: error.invalid marks the code field, error.login.exist
        // marks the phone field, and with any other key the closed dialog is the only effect.
        String techError = serverException.getError().getValue();
        if (techError.equals("error.invalid"))
            mEdtCode.setError(error);

        if (techError.equals("error.login.exist"))
            mEdtPhone.setError(error);
    }

    /**
     * Saves true only while RegisterTask is running; if no task was ever started, nothing is saved
     * and getBoolean later returns false.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mRegisterTask != null) {
            outState.putBoolean(TAG_REGISTR, mRegisterTask.getStatus().equals(AsyncTask.Status.RUNNING));
        }
    }

    @Override
    protected void runRestoreTask() {
        if (mBundle == null) {
            return;
        }

        // A registration that was running when state was saved is started again with the restored
        // field values, directly through runRegistrationTask, so doRegistration's checks and
        // progress dialog are not repeated.
        if (mBundle.getBoolean(TAG_REGISTR)) {
            runRegistrationTask();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog and cancels both tasks before the view is destroyed, since their
        // callbacks use views and the activity.
        DialogUtil.cancelProgressDialog();

        cancelTask(mRegisterCodeTask);
        cancelTask(mRegisterTask);

        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegistration: {

                doRegistration();

                break;
            }
            case R.id.btnIn: {
                mNavigationHandler.openFragment(AuthorizationFragment.class, true, null);

                break;
            }
            // Get Code first starts the SMS Retriever; the code request itself is sent from its
            // success callback.
            case R.id.btnGetCode: {

                startSMSListener();
                break;
            }
            case R.id.txtAgreement:
                {
                    dialogAgreement();
                    break;
                }
            // Clicks from any other view only log a warning.
            default: {
                Log.w(RegistrationFragment.class.getSimpleName(), "Action for id " + v.getId() + " not found");
                break;
            }
        }
    }

    /**
     * Each button sets the agreement checkbox to match the choice and hides the dialog, so Cancel
     * also unticks a box that was already ticked.
     */
    private void dialogAgreement() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View view = getLayoutInflater().inflate(R.layout.custom_agreement_dialog, null);
        dialog.setView(view);
        AlertDialog alertDialog = dialog.create();

        Button btnAccept = view.findViewById(R.id.btnAccept);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        TextView Agreement = view.findViewById(R.id.txtAgreement);

        Agreement.setText(getResources().getString(R.string.eula_agreement));

        btnAccept.setOnClickListener(v->{
            chkEula.setChecked(true);
            alertDialog.hide();

        });

        btnCancel.setOnClickListener(v->{

            chkEula.setChecked(false);
            alertDialog.hide();
        });

        alertDialog.show();
    }


    /**
     * Only phone and email are validated, since the code request carries just those; name and
     * password are checked later, on submit.
     */
    protected void getCode() {
        if (isCorrectPhone(mEdtPhone) && isCorrectEmail()) {
            runRegisterCodeTask();
        }
    }

    /**
     * Called by SmsBroadcastReceiver with the code taken from the SMS; filling the field lets
     * isCorrectCode pass without typing.
     */
    @Override
    public void onOtpReceived(String otp) {
        mEdtCode.setText(otp);
    }

    @Override
    public void onOtpTimeout(Context context) {

    }
    /**
     * Holds the receiver from the latest registerSmsReceiver call; onStop passes this same
     * instance to unregisterReceiver.
     */
    SmsBroadcastReceiver mSmsBroadcastReceiver;
    /**
     * Called from onStart, so the SMS receiver is registered on the activity each time the
     * fragment starts; onStop unregisters it.
     */
    private void registerSmsReceiver(){

        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        mSmsBroadcastReceiver.setOnOtpListeners(this);

        // Register the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        getActivity().registerReceiver(mSmsBroadcastReceiver,intentFilter);

    }


    /**
     * Runs when Get Code is tapped; the code request is sent only after the retriever has started,
     * so an SMS that arrives quickly is still caught by the receiver.
     */
    public void startSMSListener() {

        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity() /* context */);

        // Starts SmsRetriever; the matching SMS message is delivered via a broadcast intent
        // with action SmsRetriever#SMS_RETRIEVED_ACTION.
        Task<Void> task = client.startSmsRetriever();

        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, request the code
                getCode();
            }
        });

        // If the retriever cannot start, only a generic toast is shown and no code is requested.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
        });
    }
}

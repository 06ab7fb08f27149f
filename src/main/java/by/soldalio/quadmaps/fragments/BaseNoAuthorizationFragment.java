/*
 * Serves as the base for screens shown before sign-in. It combines push-token setup with
 * phone-field handling and input checks. initActions builds the GCMHelper and, when no token is
 * stored, starts GetGoogleRegistrationIdTask. Through its nested Firebase task, that outcome
 * always ends in either onRegisterGCMFinish or onRegisterGCMError, which subclasses implement.
 * initListenerPhone ties the phone-formatting helpers to an EditText, and the validation helpers
 * report problems through setError or a return value. Saved instance state is kept in mBundle for
 * subclasses, and the pending registration task is cancelled in onDestroyView.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.services.net.exception.GCMUserRecoverableException;
import by.soldalio.quadmaps.tasks.GetGoogleRegistrationIdTask;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.GCMHelper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

public abstract class BaseNoAuthorizationFragment extends BaseFragment {

    /**
     * Request code handed to the Play services error dialog, so the activity can tell that
     * dialog's result apart from other results.
     */
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 1000;

    public static final int MIN_CHAR_CODE = 6;
    public static final int MIN_CHAR_PASSWORD = 8;

    protected boolean processAuthentication;

    protected GCMHelper mGcmHelper;

    /**
     * Stays null on a fresh start and holds the saved state after the fragment is recreated.
     */
    protected Bundle mBundle = null;

    private GetGoogleRegistrationIdTask mGcmRegistrationTask;

    @Override
    public void onResume() {
        super.onResume();
        // Runs the restore hook on every resume, not just the first one; it does nothing in this
        // class.
        runRestoreTask();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            mBundle = savedInstanceState;
        }
    }

    @Override
    protected void initActions() {
        // Must be created before existGCMId runs, because that method dereferences mGcmHelper.
        mGcmHelper = new GCMHelper(getActivity());
        // With a token already stored, no task runs and neither registration callback fires.
        if(!existGCMId()){
            runGCMRegisterService();
        }

    }

    /**
     * Returns true only when Play services are usable and the stored id is non-null and non-empty.
     * The false paths also show a dialog: an info dialog when services are missing, or the Play
     * services error dialog for a recoverable error.
     */
    protected boolean existGCMId() {
        try {
            if(mGcmHelper.isEnablePlayServices()) {
                String gcmId = mGcmHelper.getGcmId();
                if(gcmId == null || gcmId.isEmpty()) {
                    return false;
                }else{
                    return true;
                }
            } else {
                DialogUtil.showInfoDialog(getActivity(), getResources().getString(R.string.authorization_no_match_devices));
                return false;
            }
        }catch (GCMUserRecoverableException e) {
            Log.e(BaseNoAuthorizationFragment.class.getSimpleName(), e.getMessage(), e);
            // The code carried by the exception picks which resolution dialog Play services shows.
            GooglePlayServicesUtil.getErrorDialog(e.getCode(), getActivity(), REQUEST_PLAY_SERVICES_RESOLUTION).show();
            return false;
        }
    }

    protected void runGCMRegisterService(){
        mGcmRegistrationTask = new GetGoogleRegistrationIdTask(getActivity(), new GetGoogleRegistrationIdTask.OnCallbackHandler(){
            @Override
            public void onSuccess(Task<InstanceIdResult> task1) {
                // The token arrives asynchronously; an unsuccessful task is reported as an error.
                task1.addOnCompleteListener(task -> {
                    if(task.isSuccessful()) {
                        // A null result or an empty token counts as a failure, so
                        // onRegisterGCMFinish is only reached after a non-empty token is saved.
                        if(task.getResult() == null ||  task.getResult().getToken().isEmpty()) {
                            onRegisterGCMError();
                        } else {
                            // The token is saved before the finish callback, so subclasses can
                            // read it through mGcmHelper.
                            mGcmHelper.saveGcmId(task.getResult().getToken());
                            onRegisterGCMFinish();
                        }
                    } else {
                        onRegisterGCMError();
                    }
                });
            }
            @Override
            public void onError(Exception error) {
                onRegisterGCMError();
            }
        });
        mGcmRegistrationTask.execute();
    }

    protected void initListenerPhone(EditText et){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit goes through aftPhone, including the edits aftPhone itself makes
                // through setText.
                aftPhone(s, et);
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String strPhone = et.getText().toString();
                // Covers text that never passed through the one-character case of aftPhone. For
                // example, pasting "375291234567" gets its plus only when focus leaves the field.
                if(!hasFocus && strPhone.length() > 0) {
                    addPlusPhoneNumber(et);
                }
            }
        });
    }

    // Prepends "+" to the first typed character and switches the allowed input symbols
    private void aftPhone(Editable s, EditText et){
        String strPhone = s.toString();
        // Typing "3" into an empty field becomes "+3". The nested afterTextChanged then sees
        // length 2 and skips this branch, so the rewrite does not loop. The selection is reset
        // because setText moves the cursor to the start.
        if(strPhone.length() == 1) {
            if(!"+".equals(strPhone)) {
                et.setText("+" +s );
                et.setSelection(et.getText().length());
            }
            et.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.authorization_validation_sumbol_phone)));
        }

        // An emptied field gets the other digit set back, so a fresh first character can be
        // entered again.
        if(strPhone.length() <= 0) {
            et.setKeyListener(DigitsKeyListener.getInstance(getResources().getString(R.string.authorization_validation_sumbol_phone_plus)));
        }

    }

    /**
     * Does the same job as aftPhone on the whole text. Text that already starts with "+" only has
     * its cursor moved to the end.
     */
    protected void addPlusPhoneNumber(EditText et) {
        String strPhone = et.getText().toString();
        if(strPhone.length() > 0) {
            if(strPhone.charAt(0) != '+') {
                et.setText("+" +strPhone );
            }
            et.setSelection(et.getText().length());
        }
    }

    protected void showErrorGCM(){
        Toast.makeText(getActivity(), R.string.error_gcm_registration, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Cancels the registration task before the view goes away, so its callbacks don't touch a
        // destroyed view.
        cancelTask( mGcmRegistrationTask);

        super.onDestroyView();
    }

    protected abstract void onRegisterGCMFinish();
    protected abstract void onRegisterGCMError();

    protected boolean isEmpty(String str) {
        // The argument must be non-null. Both "" and whitespace-only text such as "  " count as
        // empty.
        return str.length() <= 0 || str.trim().length() <= 0;
    }

    protected boolean isCorrectPhone(EditText et) {

        String strPhone = et.getText().toString();
        // An invalid number sets one of two error texts on the field: one for typed but badly
        // formed input, one for an empty field.
        if (!isValidPhone(strPhone)) {
            if(strPhone.length() > 0) {
                et.setError(getResources().getString(R.string.registration_error_valid_phone));
            } else {
                et.setError(getResources().getString(R.string.registration_error_valid_empty));
            }
            return false;
        }
        return true;
    }

    protected boolean isValidMinLength(String str, int length) {
        // A minimum check: "abc" with length 3 passes, "ab" does not,
        // and blank text always fails.
        return str.length() >= length && !isEmpty(str);
    }

    protected boolean isValidPhone(String phone){
        // isEmpty runs first so blank input is rejected before the Android Patterns.PHONE matcher.
        // matches() requires the whole string to fit the pattern.
        return !isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    protected boolean isPasswordMismatch(String strPassword, String strPassword2) {
        // The comparison is case-sensitive, and strPassword must be non-null.
        return !strPassword.equals(strPassword2);
    }

    protected void runRestoreTask() {

    }

    protected void showErrorNetwork() {
        // The progress dialog is closed first so the network error toast is not hidden behind it.
        DialogUtil.cancelProgressDialog();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_net), Toast.LENGTH_SHORT).show();
    }


}

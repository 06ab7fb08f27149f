/*
 * Reuses the registration screen for sign-up after a social login. The code section is hidden,
 * name and surname are prefilled from the RegisterSocial passed in the arguments under
 * REGISTRATION_SOCIAL, and validation drops the email, code and agreement checks. Submission keeps
 * the base flow of network check, progress dialog and GCM wait, but runRegistrationTask sends a
 * RegisterSocial form through RegisterSocialTask and reuses the base success and failure handlers.
 */
package by.soldalio.quadmaps.fragments;

import android.view.View;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.RegisterSocial;
import by.soldalio.quadmaps.services.net.exception.NetworkException;
import by.soldalio.quadmaps.services.social.AccessTokenService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.RegisterSocialTask;

public class RegistrationSocialFragment extends RegistrationFragment {

    public static final String REGISTRATION_SOCIAL = "RegistrationSocial";

    private RegisterSocialTask mRegisterSocialTask;

    private RegisterSocial mRegisterSocial;

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);

        mLinearLayoutCode.setVisibility(View.GONE);

        // A missing argument gives null here; checkBundleRegistrationSocial replaces it, so the
        // setText calls below never see null.
        mRegisterSocial = (RegisterSocial) getArguments().getSerializable(REGISTRATION_SOCIAL);
        checkBundleRegistrationSocial();

        mEdtName.setText(mRegisterSocial.getName());
        mEdtSurname.setText(mRegisterSocial.getSurname());
    }

    private void checkBundleRegistrationSocial() {
        if (mRegisterSocial == null) {
            mRegisterSocial = new RegisterSocial();
        }
        if (mRegisterSocial.getName() == null) {
            mRegisterSocial.setName("");
        }

        if (mRegisterSocial.getSurname() == null) {
            mRegisterSocial.setSurname("");
        }

        // The incoming full name is split on spaces: the last word becomes the surname and the
        // rest the name, replacing any surname already given; e.g. "Anna Maria Smith" gives name
        // "Anna Maria" and surname "Smith", and a single "Anna" gives an empty name and surname
        // "Anna".
        String[] data = mRegisterSocial.getName().split(" ");

        // A name made only of spaces splits into zero parts, which leaves both values as they are.
        if (data.length <= 0) {
            return;
        }

        String surname = data[data.length - 1];
        String name = "";

        for (int i = 0; i <= data.length - 2; i++) {
            name += " " + data[i];
        }

        mRegisterSocial.setName(name.trim());
        mRegisterSocial.setSurname(surname);
    }

    @Override
    protected void runRegistrationTask() {
        mRegisterSocialTask = new RegisterSocialTask(getActivity(), new BaseTask.OnCallbackHandler<Customer>() {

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

        RegisterSocial registerForm = getRegisterSocialForm();
        mRegisterSocialTask.executeAsyncTask(registerForm);
    }

    @Override
    protected boolean isCorrectFields() {
        // Email, code and agreement are not checked on this screen.
        return isCorrectName() && isCorrectSurname() && isCorrectPhone(mEdtPhone) && isCorrectPassword();
    }

    protected RegisterSocial getRegisterSocialForm() {
        RegisterSocial registerForm = new RegisterSocial();

        registerForm.setName(mEdtName.getText().toString());
        registerForm.setSurname(mEdtSurname.getText().toString());
        registerForm.setPassword(mEdtPassword.getText().toString());

        // Unlike the base form, the login here is the typed phone without the country picker's
        // code.
        registerForm.setLogin(mEdtPhone.getText().toString());

        // Network type and access token are read from AccessTokenService at submit time.
        registerForm.setNetworkType(AccessTokenService.getNetworkType());
        registerForm.setAccessToken(AccessTokenService.getToken());
        registerForm.setDeviceToken(mGcmHelper.getGcmId());

        return registerForm;
    }

    @Override
    public void onDestroyView() {
        // Cancels the social task first; the base class then closes the dialog and cancels its own
        // tasks.
        cancelTask(mRegisterSocialTask);
        super.onDestroyView();
    }

}

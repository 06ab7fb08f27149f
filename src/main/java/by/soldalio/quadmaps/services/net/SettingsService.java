/*
 * Sends account changes to the server through the QueryService base, reading the security token
 * from Settings for each call. updateProfile is the one call that changes local state. It sends
 * the profile either as a multipart upload with the avatar or as a form body, then parses the
 * returned Customer and stores it as the current user. A 400 error with value "invalid" gets the
 * password-change error message; other codes get an empty message.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.ChangePassword;
import by.soldalio.quadmaps.models.net.ChangeStatusForm;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.services.net.rest.SettingsRestService;

import java.io.File;

import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SettingsService extends QueryService<SettingsRestService> {

    public SettingsService(Context context) {
        super(context);
    }

    @Override
    protected Class<SettingsRestService> getRestAPIClass() {
        return SettingsRestService.class;
    }

    @Override
    protected ServerException handleServerError(ServerErrorInformation serverError) {
        int exceptionMessage = 0;
        if ("invalid".equals(serverError.getValue())) {
            exceptionMessage = R.string.settings_change_password_error;
        }
        String stringErrorMessage = exceptionMessage == 0 ? "" : mContext.getResources().getString(exceptionMessage);
        return new ServerException(serverError, stringErrorMessage);
    }


    public void changePassword(ChangePassword requestBody) throws Exception {
        mRestService.changePassword(Settings.getInstance().getSecurityToken(), requestBody);
    }

    public void changeStatus(ChangeStatusForm requestBody) throws Exception {
        mRestService.changeStatus(Settings.getInstance().getSecurityToken(), requestBody);
    }

    public Customer updateProfile(Register registerForm, File avatar) throws Exception {
        Response response;
        // Only null is tested, so any non-null avatar goes through the multipart endpoint, which
        // takes each Register field as a separate argument.
        if (avatar != null) {
            TypedFile typedFile = new TypedFile("multipart/form-data", avatar);
            response = mRestService.customerAvatar(Settings.getInstance().getSecurityToken(),
                    typedFile,
                    registerForm.getLogin(),
                    registerForm.getName(),
                    registerForm.getSurname(),
                    registerForm.getCountry(),
                    registerForm.getCity(),
                    registerForm.getQuadBikeName(),
                    registerForm.getDeviceToken(),
                    registerForm.getDeviceType(),
                    registerForm.isDisableAdvertisement(),
                    registerForm.getPreferredLanguage());
        } else {
            response = mRestService.customer(Settings.getInstance().getSecurityToken(), registerForm);
        }
        final Customer customer = convertToObject(response.getBody(), Customer.class);
        // Runs only if the call and parsing succeed, so a failed update leaves the stored user
        // untouched.
        saveCurrentUser(customer);
        return customer;
    }


    protected void saveCurrentUser(Customer currentCustomer) {
        final Settings settings = Settings.getInstance();
        // The user is set before save so that the persisted settings include it.
        settings.setCurrentUser(currentCustomer);
        settings.save();
    }
}

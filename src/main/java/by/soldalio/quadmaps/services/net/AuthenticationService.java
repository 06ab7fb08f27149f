/*
 * Wraps the authentication REST endpoints for login, registration (plain and social), password
 * reset and registration codes. QueryService supplies mRestService, built from the class that
 * getRestAPIClass returns, along with convertToObject and mContext. handleServerError turns the
 * server's error keys, listed in Error, into localized ServerException messages. The four calls
 * that return a Customer convert the response body and then hand it to saveCurrentUser. If the
 * request or the conversion throws, nothing is written to Settings.
 */
package by.soldalio.quadmaps.services.net;

import android.content.Context;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.models.net.LoginSocial;
import by.soldalio.quadmaps.models.net.NewPassword;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.models.net.RegisterCode;
import by.soldalio.quadmaps.models.net.RegisterSocial;
import by.soldalio.quadmaps.models.net.RemindPassword;
import by.soldalio.quadmaps.models.net.ServerErrorInformation;
import by.soldalio.quadmaps.services.net.exception.NotRegisteredSocialException;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.services.net.rest.AuthenticationRestService;

public class AuthenticationService extends QueryService<AuthenticationRestService> {

    public AuthenticationService(Context context) {
        super(context);
    }

    @Override
    protected Class<AuthenticationRestService> getRestAPIClass() {
        return AuthenticationRestService.class;
    }

    @Override
    protected ServerException handleServerError(ServerErrorInformation serverErrorInfo) {
        // A resource id of 0 means no localized text. It stays 0 for any key not matched below, so
        // such errors become a ServerException with an empty message.
        int message = 0;
        switch (serverErrorInfo.getValue()) {
            case Error.LOGIN_BLOCKED:
                message = R.string.authorization_dialog_login_blocked;
                break;
            case Error.INVALID_CREDENTIALS:
                message = R.string.authorization_dialog_invalid_credentials;
                break;
            // Both duplicate-account keys fall through to the same "login exists" message.
            case Error.EXISTS_LOGIN:
            case Error.EXISTS_USER:
                message = R.string.authorization_dialog_login_exist;
                break;
            case Error.LOGIN_DELETED:
                message = R.string.authorization_dialog_login_deleted;
                break;
            case Error.NOT_EXISTS_LOGIN:
                message = R.string.authorization_error_dialog;
                break;
            case Error.NOT_REGISTERED:
                // Returns a distinct ServerException subclass with an empty message, so callers
                // can catch the unregistered social-account case separately from other server
                // errors. It skips the resource lookup at the end.
                return new NotRegisteredSocialException(serverErrorInfo, "");
            case Error.NOT_EXISTS_USER:
                message = R.string.remind_password_error_phone;
                break;
            case Error.CODE_INVALID:
                message = R.string.new_password_error_code;
                break;
            case Error.SMS_NOT_SEND:
                message = R.string.registration_error_sms_send;
                break;
        }

        // message is a string resource id, and it is looked up only when a case above set it.
        return new ServerException(serverErrorInfo, message != 0 ? mContext.getResources().getString(message) : "");
    }


    public Customer login(Login login) throws Exception {
        Customer customer = convertToObject(mRestService.login(login).getBody(), Customer.class);
        saveCurrentUser(customer);
        return customer;
    }

    public Customer loginSocial(LoginSocial login) throws Exception {
        Customer customer = convertToObject(mRestService.loginSocial(login).getBody(), Customer.class);
        saveCurrentUser(customer);
        return customer;
    }

    public Customer register(Register register) throws Exception {
        // The current app language from Settings is sent with the registration form, as
        // remindPassword and registerCode also do.
        Customer customer = convertToObject(mRestService.register(Settings.getInstance().getLanguage(), register)
                .getBody(), Customer.class);
        saveCurrentUser(customer);
        return customer;
    }

    public Customer registerSocial(RegisterSocial register) throws Exception {
        Customer customer = convertToObject(mRestService.registerSocial(register).getBody(), Customer.class);
        saveCurrentUser(customer);
        return customer;
    }

    /**
     * Stores the customer as the current user and writes the preferred language back with its own
     * current value. save() then persists the settings, so the user survives a restart only if
     * this step completes.
     */
    protected void saveCurrentUser(Customer customer){
        Settings settings = Settings.getInstance();
        settings.setCurrentUser(customer);
        settings.setPreferredLanguage(settings.getPreferredLanguage());
        settings.save();
    }

    /**
     * The response body is ignored; failures reach the caller only as exceptions thrown by the
     * REST call.
     */
    public void newPassword(NewPassword newPassword) throws Exception {
        mRestService.newPassword(newPassword);
    }

    public void remindPassword(RemindPassword remindPassword) throws Exception {
        mRestService.remindPassword(Settings.getInstance().getLanguage(), remindPassword);
    }

    public void registerCode(RegisterCode registerCode) throws Exception {
        mRestService.registerCode(Settings.getInstance().getLanguage(), registerCode);
    }

    /**
     * Server error keys compared with ServerErrorInformation.getValue() in handleServerError. The
     * private constructor keeps the holder from being instantiated.
     */
    public static class Error {
        public static final String NOT_EXISTS_USER = "error.not.exist.user";
        public static final String EXISTS_LOGIN = "error.login.exist";
        public static final String EXISTS_USER = "error.exist.user";
        public static final String LOGIN_BLOCKED = "error.blocked";
        public static final String LOGIN_DELETED = "error.deleted";
        public static final String NOT_EXISTS_LOGIN = "error.login";
        public static final String INVALID_CREDENTIALS = "error.invalid.credentials";
        public static final String NOT_REGISTERED = "error.notRegistered";
        public static final String CODE_INVALID = "error.invalid";
        public static final String SMS_NOT_SEND = "error.sms.send";

        private Error() {
        }
    }
}

/*
 * Logs a customer in with social-network credentials through AuthenticationService in the
 * background. The resulting Customer goes to onSuccess, or the thrown exception goes to onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.LoginSocial;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class AuthorizationSocialTask extends BaseTask<LoginSocial, Void, Customer> {

    public AuthorizationSocialTask(Context context, OnCallbackHandler<Customer> customerOnCallbackHandler) {
        super(context, customerOnCallbackHandler);
    }

    @Override
    protected Customer doExecute(LoginSocial... login) throws Exception {
        return new AuthenticationService(mContext).loginSocial(login[0]);
    }
}

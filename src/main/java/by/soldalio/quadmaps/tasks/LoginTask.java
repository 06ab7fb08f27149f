/*
 * Logs in with a Login form through AuthenticationService.login on a worker thread. The returned
 * Customer goes to onSuccess, and any exception from the call goes to onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class LoginTask extends BaseTask<Login, Void, Customer> {

    public LoginTask(Context context, OnCallbackHandler<Customer> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Customer doExecute(Login... params) throws Exception {
        return new AuthenticationService(mContext).login(params[0]);
    }

}

/*
 * Performs a plain login through AuthenticationService.login off the main thread. The Customer it
 * returns reaches onSuccess, and any exception from the service reaches onError instead.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class AuthorizationTask extends BaseTask<Login, Void, Customer> {

    public AuthorizationTask(Context context, OnCallbackHandler<Customer> customerOnCallbackHandler) {
        super(context, customerOnCallbackHandler);
    }

    @Override
    protected Customer doExecute(Login... login) throws Exception {
        return new AuthenticationService(mContext).login(login[0]);
    }
}

/*
 * Looks up a customer through UserService using the id given as the first string argument. The
 * returned CustomerLink goes to the callback, or the service's exception goes to onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.services.net.UserService;

public class CustomerIdTask extends BaseTask<String, Void, CustomerLink> {

    public CustomerIdTask(Context context, OnCallbackHandler<CustomerLink> customerLinkOnCallbackHandler) {
        super(context, customerLinkOnCallbackHandler);
    }

    @Override
    protected CustomerLink doExecute(String... customerId) throws Exception {
        return new UserService(mContext).customerId(customerId[0]);
    }
}

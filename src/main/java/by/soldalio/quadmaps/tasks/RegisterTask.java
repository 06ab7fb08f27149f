/*
 * Registers a customer by handing the Register form in the first argument to AuthenticationService
 * and returning the Customer it produces. Any exception from the service leaves doExecute
 * unchanged.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Register;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class RegisterTask extends BaseTask<Register, Void, Customer> {

    public RegisterTask(Context context, OnCallbackHandler<Customer> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Customer doExecute(Register... params) throws Exception {
        return new AuthenticationService(mContext).register(params[0]);
    }
}

/*
 * Registers through a social account by passing the RegisterSocial form to AuthenticationService.
 * It returns the resulting Customer, which matches the Customer type of the callback given to the
 * constructor.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.RegisterSocial;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class RegisterSocialTask extends BaseTask<RegisterSocial, Void, Customer> {

    public RegisterSocialTask(Context context, OnCallbackHandler<Customer> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Customer doExecute(RegisterSocial... params) throws Exception {
        return new AuthenticationService(mContext).registerSocial(params[0]);
    }
}

/*
 * Submits a registration code through AuthenticationService using only params[0]. Executing with
 * no arguments throws ArrayIndexOutOfBoundsException, and the result is always null.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.RegisterCode;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class RegisterCodeTask extends BaseTask<RegisterCode, Void, Void>{

    public RegisterCodeTask(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(RegisterCode... params) throws Exception {
        new AuthenticationService(mContext).registerCode(params[0]);
        return null;
    }
}

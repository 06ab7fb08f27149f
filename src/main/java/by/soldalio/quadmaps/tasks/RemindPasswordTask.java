/*
 * Asks AuthenticationService to remind a password for the RemindPassword form in the first
 * argument. Nothing is returned from the service call, so the task's result is always null.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.RemindPassword;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class RemindPasswordTask extends BaseTask<RemindPassword, Void, Void>{

    public RemindPasswordTask(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(RemindPassword... params) throws Exception {
        new AuthenticationService(mContext).remindPassword(params[0]);
        return null;
    }
}

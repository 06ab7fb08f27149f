/*
 * Submits a NewPassword form through AuthenticationService.newPassword in the background. Nothing
 * is returned, so success reaches onSuccess with null and failures reach onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.NewPassword;
import by.soldalio.quadmaps.services.net.AuthenticationService;

public class NewPasswordTask extends BaseTask<NewPassword, Void, Void> {

    public NewPasswordTask(Context context, OnCallbackHandler<Void> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Void doExecute(NewPassword... params) throws Exception {
        new AuthenticationService(mContext).newPassword(params[0]);
        return null;
    }

}

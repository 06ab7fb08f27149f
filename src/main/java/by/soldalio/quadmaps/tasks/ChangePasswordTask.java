/*
 * Submits a password change through SettingsService on a worker thread. The result type is Void,
 * so a successful call reaches onSuccess with null and a failure reaches onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.ChangePassword;
import by.soldalio.quadmaps.services.net.SettingsService;

public class ChangePasswordTask extends BaseTask<ChangePassword, Void, Void> {

    public ChangePasswordTask(Context context, OnCallbackHandler<Void> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Void doExecute(ChangePassword... changePassword) throws Exception {
        new SettingsService(mContext).changePassword(changePassword[0]);
        return null;
    }
}

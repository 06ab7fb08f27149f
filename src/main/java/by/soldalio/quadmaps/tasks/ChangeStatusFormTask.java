/*
 * Sends a status change form to SettingsService off the main thread and returns nothing.
 * Completion is signalled by onSuccess(null), and any exception from the service goes to onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.ChangeStatusForm;
import by.soldalio.quadmaps.services.net.SettingsService;

public class ChangeStatusFormTask extends BaseTask<ChangeStatusForm, Void, Void> {
    public ChangeStatusFormTask(Context context, OnCallbackHandler<Void> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Void doExecute(ChangeStatusForm... changeStatusForms) throws Exception {
        new SettingsService(mContext).changeStatus(changeStatusForms[0]);
        return null;
    }
}

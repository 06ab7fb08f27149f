/*
 * Sends one chat message form through ChatService on a worker thread. Only the first form is used,
 * and because nothing is returned, onSuccess receives null.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.MessageAddForm;
import by.soldalio.quadmaps.services.net.ChatService;

public class AddMessageTask extends BaseTask<MessageAddForm, Void, Void> {
    public AddMessageTask(Context context, OnCallbackHandler<Void> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Void doExecute(MessageAddForm... messageAddForms) throws Exception {
        new ChatService(mContext).messageSend(messageAddForms[0]);
        return null;
    }
}

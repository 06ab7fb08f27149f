/*
 * Tells ChatService that a message is read, using the MessageReadForm passed as the first
 * argument. The task yields null because its result type is Void.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.MessageReadForm;
import by.soldalio.quadmaps.services.net.ChatService;

public class ReadMessageTask extends BaseTask<MessageReadForm, Void, Void> {

    public ReadMessageTask(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(MessageReadForm... params) throws Exception {
        new ChatService(mContext).messageRead(params[0]);
        return null;
    }

}

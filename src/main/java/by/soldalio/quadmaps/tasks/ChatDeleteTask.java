/*
 * Deletes the chat whose id is passed as the first string argument, through ChatService; success
 * is reported as onSuccess with null.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.services.net.ChatService;

public class ChatDeleteTask extends BaseTask<String, Void, Void> {
    public ChatDeleteTask(Context context, OnCallbackHandler<Void> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Void doExecute(String... ids) throws Exception {
        new ChatService(mContext).chatDelete(ids[0]);
        return null;
    }
}

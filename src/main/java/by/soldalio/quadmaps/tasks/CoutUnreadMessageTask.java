/*
 * Asks ChatService for the current number of unread messages and passes that count to the
 * callback. The task takes no arguments.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.services.net.ChatService;

public class CoutUnreadMessageTask extends BaseTask<Void, Void, Integer> {
    public CoutUnreadMessageTask(Context context, OnCallbackHandler<Integer> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Integer doExecute(Void... voids) throws Exception {
        return new ChatService(mContext).getCountUnreadMessage();
    }
}

/*
 * Removes a place through PlaceService, identified by the first String argument. The result is
 * null because the task's result type is Void.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.services.net.PlaceService;

public class PlaceRemoveTask extends BaseTask<String, Void, Void> {
    public PlaceRemoveTask(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(String... params) throws Exception {
        new PlaceService(mContext).removePlace(params[0]);
        return null;
    }
}

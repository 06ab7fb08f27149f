/*
 * Reports a place as visited through PlaceService using only the first String argument. No data
 * comes back, so the result is null.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.services.net.PlaceService;

public class PlaceVisitedTask extends BaseTask<String,Void,Void> {
    public PlaceVisitedTask(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(String... params) throws Exception {
        new PlaceService(mContext).visitedPlace(params[0]);
        return null;
    }
}

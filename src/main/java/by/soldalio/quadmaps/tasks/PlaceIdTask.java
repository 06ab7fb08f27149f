/*
 * Loads one Place from PlaceService by the String in the first task argument. A new PlaceService
 * is built from the task's context on every execution.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.services.net.PlaceService;

public class PlaceIdTask extends BaseTask<String,Void,Place>{
    public PlaceIdTask(Context context, OnCallbackHandler<Place> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Place doExecute(String... params) throws Exception {
        PlaceService placeService = new PlaceService(mContext);
        return placeService.place(params[0]);
    }
}

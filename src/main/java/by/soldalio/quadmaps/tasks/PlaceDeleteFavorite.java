/*
 * Removes a place from favorites through PlaceService, given as the first String argument. The
 * callback is typed Void, so only completion or failure is meaningful to it.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.services.net.PlaceService;

public class PlaceDeleteFavorite extends BaseTask<String,Void,Void> {
    public PlaceDeleteFavorite(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(String... params) throws Exception {
        new PlaceService(mContext).placeDeleteFavorite(params[0]);
        return null;
    }
}

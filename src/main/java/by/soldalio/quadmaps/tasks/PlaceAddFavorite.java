/*
 * Marks a place as a favorite through PlaceService, given the place as the first String argument,
 * and produces no result value.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.services.net.PlaceService;

public class PlaceAddFavorite extends BaseTask<String,Void,Void> {
    public PlaceAddFavorite(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(String... params) throws Exception {
        new PlaceService(mContext).placeAddFavorite(params[0]);
        // A Void method can only return null.
        return null;
    }
}

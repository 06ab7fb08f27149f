package by.soldalio.quadmaps.tasks;

import android.content.Context;
import android.location.Location;

import by.soldalio.quadmaps.services.net.PlaceService;

/**
 * Asks the server whether a place exists at the first location given.
 */
public class GetExistPlaceTask extends BaseTask<Location, Void, Boolean> {
    public GetExistPlaceTask(Context context, BaseTask.OnCallbackHandler<Boolean> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Boolean doExecute(Location... location) throws Exception {
        return new PlaceService(mContext).getExistPlace(location[0]);
    }
}

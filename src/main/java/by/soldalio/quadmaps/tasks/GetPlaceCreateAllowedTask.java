package by.soldalio.quadmaps.tasks;

import android.content.Context;
import android.location.Location;

import by.soldalio.quadmaps.services.net.PlaceService;

/**
 * Asks the server whether a place may be created at the first location given.
 */
public class GetPlaceCreateAllowedTask extends BaseTask<Location, Void, Boolean> {
    public GetPlaceCreateAllowedTask(Context context, BaseTask.OnCallbackHandler<Boolean> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Boolean doExecute(Location... location) throws Exception {
        // Only the first location is used; called with none, location[0] throws
        // ArrayIndexOutOfBoundsException.
        return new PlaceService(mContext).getPlaceCreateAllowed(location[0]);
    }
}

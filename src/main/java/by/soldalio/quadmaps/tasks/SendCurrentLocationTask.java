/*
 * Sends a Location to UserService.sendMyLocation. Only the first Location argument is sent and any
 * others are dropped, and the result is always null.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;
import android.location.Location;

import by.soldalio.quadmaps.services.net.UserService;

public class SendCurrentLocationTask extends BaseTask<Location, Void, Void> {

    public SendCurrentLocationTask(Context context, OnCallbackHandler<Void> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Void doExecute(Location... params) throws Exception {
        new UserService(mContext).sendMyLocation(params[0]);
        return null;
    }
}

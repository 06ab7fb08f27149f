/*
 * Asks TrackService to update a track's view count, given the track as the first String argument.
 * It returns the Tracks object from the service.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.TrackService;

public class UpdateViewCountTask extends BaseTask<String, Void, Tracks> {

    public UpdateViewCountTask(Context context, OnCallbackHandler<Tracks> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Tracks doExecute(String... params) throws Exception {
        return new TrackService(mContext).updateViewCount(params[0]);
    }

}

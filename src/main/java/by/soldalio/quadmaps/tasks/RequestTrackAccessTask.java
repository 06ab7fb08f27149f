/*
 * Requests access to a track via TrackService, given the track as the first String argument. It
 * returns the RequestTrackAccess the service yields, matching the type the callback expects.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.RequestTrackAccess;
import by.soldalio.quadmaps.services.net.TrackService;

public class RequestTrackAccessTask extends BaseTask<String, Void, RequestTrackAccess> {

    public RequestTrackAccessTask(Context context, OnCallbackHandler<RequestTrackAccess> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected RequestTrackAccess doExecute(String... params) throws Exception {
        return new TrackService(mContext).requestTrackAccess(params[0]);
    }

}

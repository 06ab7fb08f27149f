/*
 * Changes the status of a track access request through TrackService using the
 * TableViewerTrackRequests argument. It returns the RequestTrackAccess the service gives back,
 * which matches the callback type chosen in the constructor.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.RequestTrackAccess;
import by.soldalio.quadmaps.models.net.TableViewerTrackRequests;
import by.soldalio.quadmaps.services.net.TrackService;

public class UpdateTrackRequestStatusTask extends BaseTask<TableViewerTrackRequests, Void, RequestTrackAccess> {

    public UpdateTrackRequestStatusTask(Context context, OnCallbackHandler<RequestTrackAccess> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected RequestTrackAccess doExecute(TableViewerTrackRequests... params) throws Exception {
        return new TrackService(mContext).updateTrackRequestStatus(params[0]);
    }

}

/*
 * Fetches track requests through TrackService.getCustomersByTrackStatus, using the query in the
 * first TableViewerTrackRequests argument. The resulting list of TrackRequest objects goes to the
 * callback, or the failure goes to onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.TableViewerTrackRequests;
import by.soldalio.quadmaps.models.net.TrackRequest;
import by.soldalio.quadmaps.services.net.TrackService;

import java.util.List;

public class MyTrackRequestsTask extends BaseTask<TableViewerTrackRequests, Void, List<TrackRequest>> {

    public MyTrackRequestsTask(Context context, OnCallbackHandler<List<TrackRequest>> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected List<TrackRequest> doExecute(TableViewerTrackRequests... tableViewerTrackRequests) throws Exception {
        return new TrackService(mContext).getCustomersByTrackStatus(tableViewerTrackRequests[0]);
    }
}

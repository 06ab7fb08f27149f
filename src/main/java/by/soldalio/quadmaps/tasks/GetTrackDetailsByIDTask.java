/*
 * Requests one track's details from TrackService, using the first TableViewerTrackDetail argument
 * as the query. The resulting Tracks object goes to the callback, or any exception goes to
 * onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.TableViewerTrackDetail;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.TrackService;

public class GetTrackDetailsByIDTask extends BaseTask<TableViewerTrackDetail, Void, Tracks> {
    public GetTrackDetailsByIDTask(Context context, OnCallbackHandler<Tracks> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Tracks doExecute(TableViewerTrackDetail... tableViewerTrackDetails) throws Exception {
        return new TrackService(mContext).getTrackDetailsById(tableViewerTrackDetails[0]);
    }
}

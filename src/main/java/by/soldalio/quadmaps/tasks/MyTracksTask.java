/*
 * Loads a list of Tracks through TrackService.getTrackByCustomerId on a worker thread and delivers
 * it to the callback, or delivers the service's exception to onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.TableViewerTrack;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.TrackService;

import java.util.List;

public class MyTracksTask extends BaseTask<TableViewerTrack, Void, List<Tracks>> {

    public MyTracksTask(Context context, OnCallbackHandler<List<Tracks>> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected List<Tracks> doExecute(TableViewerTrack... tableViewerTracks) throws Exception {
        return new TrackService(mContext).getTrackByCustomerId();
    }
}

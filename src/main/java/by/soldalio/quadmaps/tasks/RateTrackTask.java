/*
 * Sends a track rating, described by TableRateTrack, to TrackService. It returns the Tracks object
 * the service answers with, which matches the Tracks type of the constructor's callback.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.TableRateTrack;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.TrackService;

public class RateTrackTask extends BaseTask<TableRateTrack, Void, Tracks> {

    public RateTrackTask(Context context, OnCallbackHandler<Tracks> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected Tracks doExecute(TableRateTrack... params) throws Exception {
        return new TrackService(mContext).rateTrack(params[0]);
    }

}

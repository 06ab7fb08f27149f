/*
 * Fetches another user's tracks from TrackService for the TableOtherUserTrack filter passed as the
 * task argument. It returns the OtherUserTrackResponse that the constructor's callback is typed to
 * receive.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.OtherUserTrackResponse;
import by.soldalio.quadmaps.models.net.TableOtherUserTrack;
import by.soldalio.quadmaps.services.net.TrackService;

public class OtherUserTrackRequestsTask extends BaseTask<TableOtherUserTrack, Void, OtherUserTrackResponse> {

    public OtherUserTrackRequestsTask(Context context, OnCallbackHandler<OtherUserTrackResponse> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected OtherUserTrackResponse doExecute(TableOtherUserTrack... params) throws Exception {
        // Only params[0] is read, so extra arguments are ignored and a call with none throws
        // ArrayIndexOutOfBoundsException.
        return new TrackService(mContext).getOtherUserTracks(params[0]);
    }
}

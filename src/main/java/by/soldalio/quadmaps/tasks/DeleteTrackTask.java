/*
 * Deletes the track whose id is the first string argument, through TrackService. Success is
 * reported as onSuccess with null, and failure through onError.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.services.net.TrackService;

public class DeleteTrackTask extends BaseTask<String, Void, Void> {
    public DeleteTrackTask(Context context, OnCallbackHandler<Void> onCallbackHandler) {
        super(context, onCallbackHandler);
    }

    @Override
    protected Void doExecute(String... strings) throws Exception {
        new TrackService(mContext).deleteTrack(strings[0]);
        return null;
    }
}

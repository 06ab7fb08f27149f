/*
 * Updates an existing track: the edited form, the track id and an avatar file go to
 * TrackService.editTrack, and the returned Tracks object is delivered to the callback.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.TrackAddForm;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.services.net.TrackService;

import java.io.File;

public class EditTrackTask extends BaseTask<TrackAddForm, Void, Tracks> {

    private BaseTask.OnCallbackHandler<Tracks> onCallbackHandler;
    private File avatar;
    private String trackID;

    /**
     * The track id and the avatar are fixed at construction because the task's execute parameters
     * carry only the form.
     */
    public EditTrackTask(Context context, OnCallbackHandler<Tracks> onCallbackHandler, File avatar, String trackID) {
        super(context, onCallbackHandler);
        this.avatar = avatar;
        this.trackID = trackID;
        this.onCallbackHandler = onCallbackHandler;
    }

    @Override
    protected Tracks doExecute(TrackAddForm... trackAddForms) throws Exception {
        return new TrackService(mContext).editTrack(trackAddForms[0], trackID, avatar);
    }
}

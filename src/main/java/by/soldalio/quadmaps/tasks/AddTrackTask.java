/*
 * Uploads a new track form together with two files, an avatar and a track file, through
 * TrackService, and hands the created Track to the callback.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.Track;
import by.soldalio.quadmaps.models.net.TrackAddForm;
import by.soldalio.quadmaps.services.net.TrackService;

import java.io.File;

public class AddTrackTask extends BaseTask<TrackAddForm, Void, Track> {
    private OnCallbackHandler<Track> onCallbackHandler;
    private File avatar;
    private File file;

    /**
     * The files are captured here because the AsyncTask parameters carry only the form; only
     * trackAddForms[0] is sent.
     */
    public AddTrackTask(Context context, OnCallbackHandler<Track> onCallbackHandler, File avatar, File file) {
        super(context, onCallbackHandler);
        this.avatar = avatar;
        this.file = file;
        this.onCallbackHandler = onCallbackHandler;
    }

    @Override
    protected Track doExecute(TrackAddForm... trackAddForms) throws Exception {
        return new TrackService(mContext).addTrack(trackAddForms[0], avatar, file);
    }
}

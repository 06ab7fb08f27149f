/*
 * Edits an existing place through PlaceService. It sends the PlaceEditForm, the id read from that
 * form, and the avatar file fixed at construction, so the avatar is the same for every execution
 * of one task instance.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.models.net.PlaceEditForm;
import by.soldalio.quadmaps.services.net.PlaceService;

import java.io.File;

public class UpdatePlaceTask extends BaseTask<PlaceEditForm,Void,Void> {

    private File avatar;

    public UpdatePlaceTask(Context context, OnCallbackHandler<Void> callbackHandler, File avatar) {
        super(context, callbackHandler);
        this.avatar = avatar;
    }

    @Override
    protected Void doExecute(PlaceEditForm... params) throws Exception {
        new PlaceService(mContext).updatePlace(params[0], params[0].getId(), avatar);
        return null;
    }
}

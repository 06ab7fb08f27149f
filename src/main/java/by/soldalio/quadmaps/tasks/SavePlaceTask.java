/*
 * Uploads a new place and its avatar file through PlaceService, and retries when the upload fails.
 * doExecute stores the form in mParams before sending it. On an error, onPostExecute starts a
 * fresh SavePlaceTask with the same form and one retry fewer, then cancels itself. Only when no
 * retries remain does the error reach the callback.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;
import android.util.Log;

import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.models.net.PlaceAddForm;
import by.soldalio.quadmaps.services.SendDirtyPlacesServices;
import by.soldalio.quadmaps.services.net.PlaceService;

import java.io.File;

public class SavePlaceTask extends BaseTask<PlaceAddForm,Void, Place> {

    private File avatar;

    /**
     * Kept so that a retry can resend the same form. It is set in doExecute, which must run before
     * onPostExecute reads it.
     */
    private PlaceAddForm mParams;
    private BaseTask.OnCallbackHandler<Place> onCallbackHandler;
    /**
     * Retries left after this attempt. Starting at 2, failures pass 2, then 1, then 0, so there
     * are three attempts in all before onError is called.
     */
    private int mRepeatCount;
    private long mModelId;
    private SendDirtyPlacesServices.TasksHandler mHandler;

    /**
     * A null id throws NullPointerException when unboxed into mModelId. The id and the handler are
     * only logged or passed on to retries.
     */
    public SavePlaceTask(Context context, OnCallbackHandler<Place> onCallbackHandler, File avatar, int repeatCount, Long id, SendDirtyPlacesServices.TasksHandler handler) {
        super(context, onCallbackHandler);
        this.avatar = avatar;
        this.onCallbackHandler = onCallbackHandler;
        mRepeatCount = repeatCount;
        mModelId = id;
        mHandler = handler;
    }

    @Override
    protected Place doExecute(PlaceAddForm... params) throws Exception {
        PlaceService placeService = new PlaceService(mContext);
        mParams = params[0];
        Log.i("", "SEND_DIRTY_PLACES_SERVICES: doExecute. id: " + mModelId + " mRepeatCount" + mRepeatCount);
        return placeService.savePlace(mParams, avatar);
    }

    @Override
    protected void onPostExecute(Place place) {
        if (mOnCallbackHandler == null || isCancelled()) {
            return;
        }

        if (mException == null) {
            Log.i("", "SEND_DIRTY_PLACES_SERVICES: onPostExecute.onSuccess. id: " + mModelId + " mRepeatCount: " + mRepeatCount);
            mOnCallbackHandler.onSuccess(place);
        } else if (mRepeatCount < 1) {
            mOnCallbackHandler.onError(mException);
        } else {
            // retry with a fresh task and one attempt fewer
            Log.i("", "SEND_DIRTY_PLACES_SERVICES: onPostRepeat.onSuccess. id: " + mModelId + " mRepeatCount: " + mRepeatCount + " onCallbackHandler==null: " + (onCallbackHandler == null) + " mContext==null: " + (mContext == null));
            new SavePlaceTask(mContext, onCallbackHandler, avatar, mRepeatCount - 1, mModelId, mHandler).executeAsyncTask(mParams);
            cancel(true);
        }

    }
}

/*
 * Uploads locally stored place drafts flagged dirty and keeps the draft table and listeners in
 * step with the results. sendAll reads the dirty drafts and hands each to sendPlace, which starts
 * one SavePlaceTask per draft id and records it in mRunTasks. The task's callbacks go to succes,
 * which deletes the draft, or to error, which marks it ERROR; both post the same pair of events.
 * stopService and onDestroy cancel every task still in mRunTasks. Clients reach the instance
 * through the binder.
 */
package by.soldalio.quadmaps.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.events.RemovePlaceEvent;
import by.soldalio.quadmaps.events.UpdateRemovePlaceEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.models.net.PlaceAddForm;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SavePlaceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendDirtyPlacesServices extends Service {

    public static final String LOG_TAG = "SEND_DIRTY_PLACES_SERVICES: ";
    /**
     * Passed to each SavePlaceTask as its repeat count.
     */
    public static final int REPEAT_COUNT = 3;

    private PlaceAddFormDBService mPlaceAddFormDBService = DaoServiceFactory.getInstance()
            .getService(PlaceAddFormDBService.class);

    private SavePlaceTask mSavePlaceTask;
    private Settings mSettings;
    /**
     * Handed to each task; addTask cancels any task already held for that place id before storing
     * the new one, so each id keeps one tracked task.
     */
    private TasksHandler mHandler;

    /**
     * Tasks keyed by draft id. The success and error paths leave their entry in place, so
     * getRunTasksCount counts tasks started since the last cancel, not only unfinished ones.
     */
    private Map<Long, SavePlaceTask> mRunTasks = new HashMap<>();

    private SendDirtyPlacesBinder binder = new SendDirtyPlacesBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new TasksHandler() {
            @Override
            public void addTask(Long placeId, SavePlaceTask task) {
                cancelTask(placeId);
                mRunTasks.put(placeId, task);
            }
        };
        mPlaceAddFormDBService = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
        mSettings = Settings.getInstance();
        mSettings.restore();
    }

    public void sendAll() {
        final List<PlaceAddFormDB> all = mPlaceAddFormDBService.getAllDirty(getApplicationContext());
        if (all == null || all.isEmpty()) return;
        for (PlaceAddFormDB place : all) {
            sendPlace(place);
        }
        // Skips the override, whose cancelTasks would cancel every task just started.
        super.stopService(new Intent(this, SendDirtyPlacesServices.class));
    }

    public long getRunTasksCount() {
        return mRunTasks.size();
    }

    public void sendPlace(final PlaceAddFormDB place) {
        // Cancels a task already tracked for the same draft, so at most one task per draft is
        // tracked. The photo file is passed only when the draft has a photo URI.
        cancelTask(place.getId());
        final String mPlaceId = "" + place.getId();
        Log.i("", LOG_TAG + "run: " + mPlaceId);
        mSavePlaceTask = new SavePlaceTask(getApplicationContext(), new BaseTask.OnCallbackHandler<Place>() {
            @Override
            public void onSuccess(Place result) {
                succes(mPlaceId, result, place);
            }

            @Override
            public void onError(Exception ex) {
                error(mPlaceId, ex);
            }
        }, place.getPhotoFileUri() == null ? null : new File(place.getPhotoFileUri()), REPEAT_COUNT, place.getId(), mHandler);

        // mSavePlaceTask keeps only the latest task, which is the only one cancelSavePlaceTask can
        // reach.
        mRunTasks.put(place.getId(), mSavePlaceTask);
        mSavePlaceTask.executeAsyncTask(new PlaceAddForm[]{place.convert()});
    }

    private void succes(String mPlaceId, Place result,PlaceAddFormDB place){
        mPlaceAddFormDBService.delete(place);
        Log.d("", LOG_TAG + "onSuccess : " + mPlaceId);
        sendUpdateEvents(result, mPlaceId);
    }

    private void error(String mPlaceId, Exception ex){
        Log.d("", LOG_TAG + "onError : " + mPlaceId);
        // Re-reads the draft by id instead of using the captured object; if the draft is gone, no
        // status is saved and no events are posted.
        PlaceAddFormDB place = mPlaceAddFormDBService.readById(Long.parseLong(mPlaceId));
        if(place == null) return;
        place.setPlaceStatus(PlaceAddFormDB.PlaceStatus.ERROR);
        mPlaceAddFormDBService.save(place);

        // Only the map-already-exists error message is shown to the user; other failures only
        // change the stored status.
        if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().equals(getApplicationContext().getString(R.string.map_exist_create_error)))
            Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        // The event carries the failed draft converted to a Place for the current user.
        sendUpdateEvents(Place.convert(place, mSettings.getCurrentUser()), mPlaceId);
    }

    public void cancelSavePlaceTask(){
        // Precondition: sendPlace has run at least once, since only it assigns mSavePlaceTask.
        mSavePlaceTask.cancel(true);
    }



    @Override
    public IBinder onBind(Intent intent) {
        Log.i("", LOG_TAG + "onBind");
        return binder;
    }

    @Override
    public void onDestroy() {
        cancelTasks();
        super.onDestroy();
    }

    private void cancelTasks() {
        // Iterates over a copy because cancelTask removes keys from the map.
        for (Long id : new ArrayList<>(mRunTasks.keySet())) {
            cancelTask(id);
        }
        mRunTasks = new HashMap<>();
    }

    private void cancelTask(SavePlaceTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    private void cancelTask(long key) {
        cancelTask(mRunTasks.get(key));
        mRunTasks.remove(key);
    }

    /**
     * Posts a RemovePlaceEvent before the update event, in that order, for both success and error.
     * Sent or not, the draft was updated, not removed.
     */
    private void sendUpdateEvents(Place place, String mPlaceId) {
        EventBus.getDefault().post(new RemovePlaceEvent(mPlaceId));
        UpdateRemovePlaceEvent updERPE = new UpdateRemovePlaceEvent(false);
        updERPE.setPlace(place);
        EventBus.getDefault().post(updERPE);
    }

    @Override
    public boolean stopService(Intent name) {
        cancelTasks();
        return super.stopService(name);
    }

    public interface TasksHandler {
        void addTask(Long placeId, SavePlaceTask task);
    }

    public class SendDirtyPlacesBinder extends Binder {
        public SendDirtyPlacesServices getService(){
            return SendDirtyPlacesServices.this;
        }
    }

}

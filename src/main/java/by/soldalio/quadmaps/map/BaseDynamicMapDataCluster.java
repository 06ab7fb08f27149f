/*
 * Keeps a marker clusterer filled with data fetched asynchronously for a map area. A caller passes
 * bounds to requestUpdate, which starts one UpdateMapDataTask at a time; createRequest builds that
 * task's request from the bounds and the subclass point type. On success the returned features
 * replace the markers through updateData, and then the onUpdateDataFinish hook runs. Detaching
 * cancels the task and sets the detached flag, after which requestUpdate does nothing.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.UpdateMapDataTask;

import com.cocoahero.android.geojson.Feature;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.views.MapView;

public abstract class BaseDynamicMapDataCluster extends BaseMapDataCluster {
    protected UpdateMapDataTask mUpdateMapDataTask;
    protected RectF mLastBounds;

    public BaseDynamicMapDataCluster(Context context, MapView mapView) {
        super(context, mapView);

    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        mOnMarkerClickListener = onMarkerClickListener;
    }

    @Override
    public void onDetach(MapView mapView) {
        if (mUpdateMapDataTask != null) {
            mUpdateMapDataTask.cancel(true);
        }
        super.onDetach(mapView);
    }

    public void requestUpdate(RectF bounds) {
        // A request made while a task is still running is dropped, not queued, so the bounds
        // passed in that call are never fetched.
        if (mUpdateMapDataTask != null && mUpdateMapDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        if (detached) {
            return;
        }
        mUpdateMapDataTask = new UpdateMapDataTask(mContext, new BaseTask.OnCallbackHandler<List<Feature>>() {
            @Override
            public void onSuccess(List<Feature> data) {
                Log.e("Marker Size", String.valueOf(data.size()));
                updateData(data);
                onUpdateDataFinish();
            }

            @Override
            public void onError(Exception e) {
                onErrorRequestUpdate();
            }
        });
        UpdateMapDataTask.UpdateMapDataRequest request = createRequest(bounds);
        mUpdateMapDataTask.executeAsyncTask(request);
        // Recorded only after the task has been started with these bounds.
        mLastBounds = bounds;
    }

    protected void onUpdateDataFinish() {

    }

    /**
     * With an active network the failure leaves the current markers in place; with no active
     * network the markers are cleared and the finish hook still runs.
     */
    protected void onErrorRequestUpdate() {
        if (isNetworkConnection()) {
            return;
        }
        updateData(new ArrayList<Feature>());
        onUpdateDataFinish();

    }

    protected boolean isNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only checks that an active network exists, not whether it is actually connected.
        return activeNetwork != null;

    }

    protected UpdateMapDataTask.UpdateMapDataRequest createRequest(RectF bounds) {
        UpdateMapDataTask.UpdateMapDataRequest request = new UpdateMapDataTask.UpdateMapDataRequest();
        request.setBounds(bounds);
        request.setGeoPointType(getGeoPointType());
        return request;
    }

}

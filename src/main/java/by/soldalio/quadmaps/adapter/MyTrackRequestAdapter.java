/*
 * Lists pending access requests for one track, each row offering accept and reject. A tap sends
 * the chosen status, the request's id and the track id to the server through
 * UpdateTrackRequestStatusTask. When the server reports success, the request is marked with that
 * status, announced on the EventBus together with the returned track details, and removed from the
 * list. An error shows a toast and leaves the row in place.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.UpdateTrackEvent;
import by.soldalio.quadmaps.events.UpdateTrackRequestEvent;
import by.soldalio.quadmaps.models.net.RequestTrackAccess;
import by.soldalio.quadmaps.models.net.TableViewerTrackRequests;
import by.soldalio.quadmaps.models.net.TrackRequest;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.UpdateTrackRequestStatusTask;
import by.soldalio.quadmaps.views.MyTrackRequestItemView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyTrackRequestAdapter extends RecyclerView.Adapter<MyTrackRequestAdapter.PendingRequestViewHolder> {

    private Context mContext;
    private String trackID;
    private List<TrackRequest> mTrackRequest;
    private PendingRequestViewHolder mRequestViewHolder;


    public MyTrackRequestAdapter(Context context, List<TrackRequest> trackRequests, String trackId) {
        mContext = context;
        mTrackRequest = trackRequests;
        trackID = trackId;
    }

    @Override
    public PendingRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_track_requests, parent, false);
        return mRequestViewHolder = new PendingRequestViewHolder(view);

    }

    /**
     * Each bind sets the row's model and replaces both click listeners; the row view must be a
     * MyTrackRequestItemView.
     */
    @Override
    public void onBindViewHolder(PendingRequestViewHolder holder, int position) {
        ((MyTrackRequestItemView) holder.itemView).setModel(mTrackRequest.get(position));

        ((MyTrackRequestItemView) holder.itemView).mAcceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is read from the row at click time rather than captured at bind, so
                // the click acts on whatever request the row currently shows.
                TrackRequest trackRequest = ((MyTrackRequestItemView) holder.itemView).getModel();
                // The request's own id is passed on as the userId of the update.
                itemClick("ACCEPTED", trackRequest.getId(), trackRequest);
            }
        });

        ((MyTrackRequestItemView) holder.itemView).mRejectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackRequest trackRequest = ((MyTrackRequestItemView) holder.itemView).getModel();
                itemClick("DECLINED", trackRequest.getId(), trackRequest);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTrackRequest.size();
    }


    /**
     * Both buttons end here, with status ACCEPTED or DECLINED.
     */
    private void itemClick(String status, String userId, TrackRequest request) {
        runUpdateTrackRequestStatusTask(status, userId, request);
    }

    protected void runUpdateTrackRequestStatusTask(String status, String userId, TrackRequest request) {
        UpdateTrackRequestStatusTask updateTrackRequestStatusTask = new UpdateTrackRequestStatusTask(mContext, new BaseTask.OnCallbackHandler<RequestTrackAccess>() {
            @Override
            public void onSuccess(RequestTrackAccess result) {
                // The row is only removed when the server reports success; it is looked up again, as
                // rows above it may have gone meanwhile.
                int position = mTrackRequest.indexOf(request);
                if (result.getSuccess() && position >= 0) removeData(position, status, result.getTrackDetails());
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(mContext, mContext.getString(R.string.create_map_location_error), Toast.LENGTH_SHORT).show();
            }
        });
        // The request body carries the status, the id and the adapter's track id, and the task
        // runs asynchronously.
        updateTrackRequestStatusTask.executeAsyncTask(getTableViewerTrackRequests(status, userId));
    }

    protected TableViewerTrackRequests getTableViewerTrackRequests(String status, String userId) {
        TableViewerTrackRequests tableViewerTrackRequests = new TableViewerTrackRequests();
        tableViewerTrackRequests.setStatus(status);
        tableViewerTrackRequests.setUserId(userId);
        // trackID is fixed at construction, so every update from this adapter targets the same
        // track.
        tableViewerTrackRequests.setTrackID(trackID);
        return tableViewerTrackRequests;
    }

    public void removeData(int position, String status, Tracks track) {
        // The status is set before the events are posted, so listeners of UpdateTrackRequestEvent
        // see the new status on the request being removed.
        mTrackRequest.get(position).setAccessStatus(status);
        EventBus.getDefault().post(new UpdateTrackRequestEvent(mTrackRequest.get(position)));
        EventBus.getDefault().post(new UpdateTrackEvent(track));
        mTrackRequest.remove(position);
        // For example, with 5 rows and position 2, the list shrinks to 4 items, then
        // notifyItemRemoved(2) and notifyItemRangeChanged(2, 4) follow.
        notifyItemRemoved(position);
        // Remaining rows are rebound with their new positions.
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for rows reporting
     * the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class PendingRequestViewHolder extends RecyclerView.ViewHolder {

        PendingRequestViewHolder(View itemView) {
            super(itemView);
        }
    }


}

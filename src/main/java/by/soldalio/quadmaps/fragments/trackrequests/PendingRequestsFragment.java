/*
 * Shows the requests of one track that have one status, and reloads them on first display and on
 * each swipe. mapViews reads the track id, binds the adapter to the shared request list and wires
 * the swipe. loadRequests then sends the track id and status and refills the list with the
 * matching answers. onEvent adds requests that other tabs move into this tab's status. The
 * subclasses change only getStatus, so all three tabs share this flow.
 */
package by.soldalio.quadmaps.fragments.trackrequests;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.MyTrackRequestAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.UpdateTrackRequestEvent;
import by.soldalio.quadmaps.models.net.TableViewerTrackRequests;
import by.soldalio.quadmaps.models.net.TrackRequest;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.MyTrackRequestsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab of requests with one status (PENDING here; the other tabs override getStatus).
 */
public class PendingRequestsFragment extends TrackRequestsFragment {

    /**
     * Given to the adapter in mapViews. Being final, it is never replaced, only cleared and
     * refilled in place, and each change is followed by notifyDataSetChanged.
     */
    protected final List<TrackRequest> mRequests = new ArrayList<>();
    protected MyTrackRequestAdapter mRequestAdapter;
    protected SwipeRefreshLayout mSwipeLayout;
    /**
     * Read from the TRACK argument in mapViews and sent with every load.
     */
    protected String mTrackId;

    /**
     * Used three times: sent in the form, used to filter the answer, and used to filter incoming
     * events.
     */
    protected String getStatus() {
        return "PENDING";
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_track_requests;
    }

    /**
     * Empty and without super, so the parent's title and visibility changes are skipped for a tab.
     */
    @Override
    public void initToolbar(Toolbar toolbar) {
    }

    @Override
    protected void mapViews(View view) {
        // getArguments() must not be null here, or this call throws.
        mTrackId = getArguments().getString(TRACK);
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRequestAdapter = new MyTrackRequestAdapter(getActivity(), mRequests, mTrackId);
        recyclerView.setAdapter(mRequestAdapter);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(R.color.yellow_800);
        // A swipe runs the same load as the first display.
        mSwipeLayout.setOnRefreshListener(this::loadRequests);
    }

    @Override
    protected void initActions() {
        // loadRequests uses mSwipeLayout and mTrackId, which mapViews sets, so mapViews must have
        // run first.
        loadRequests();
    }

    protected void loadRequests() {
        // Each of the two callbacks turns the spinner off again.
        mSwipeLayout.setRefreshing(true);
        TableViewerTrackRequests form = new TableViewerTrackRequests();
        form.setTrackID(mTrackId);
        form.setStatus(getStatus());
        new MyTrackRequestsTask(getActivity(), new BaseTask.OnCallbackHandler<List<TrackRequest>>() {
            @Override
            public void onSuccess(List<TrackRequest> requests) {
                // The server answers every request of the track; the tab keeps its own status.
                mRequests.clear();
                // Example: for the ACCEPTED tab, an answer of one PENDING and two ACCEPTED
                // requests keeps the two. A request with a null status is dropped, because
                // equals(null) is false.
                for (TrackRequest request : requests) {
                    if (getStatus().equals(request.getAccessStatus())) {
                        mRequests.add(request);
                    }
                }
                mRequestAdapter.notifyDataSetChanged();
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(Exception e) {
                // On failure, the previous rows stay on screen and only the spinner stops.
                mSwipeLayout.setRefreshing(false);
            }
        }).executeAsyncTask(form);
    }

    /**
     * A request moved by any tab joins the tab of its new status.
     */
    public void onEvent(UpdateTrackRequestEvent event) {
        // Appends at the end of the list and removes nothing, so a request that left this status
        // stays listed until the next load.
        if (getStatus().equals(event.getTrackRequest().getAccessStatus())) {
            mRequests.add(event.getTrackRequest());
            mRequestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty and without super, so the parent handler does not run. That handler rebinds mTabs,
     * which a tab never creates because it overrides mapViews.
     */
    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {
    }
}

/*
 * Shows one user's tracks in a two-column grid with pull-to-refresh. mapViews decides whether
 * these are one's own tracks and builds the adapter on the shared mTracks list. loadTracks runs
 * MyTracksTask or OtherUserTrackRequestsTask, and both end in onLoadTracksSuccess, which replaces
 * the list contents in place. A RefreshTrackListEvent carrying true, as CreateTrackFragment posts
 * after a save or delete, triggers a reload.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.RecycleTracksAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.RefreshTrackListEvent;
import by.soldalio.quadmaps.models.net.OtherUserTrackResponse;
import by.soldalio.quadmaps.models.net.TableOtherUserTrack;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.MyTracksTask;
import by.soldalio.quadmaps.tasks.OtherUserTrackRequestsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's tracks (arguments userId, userName, isForMyUser); one's own open in the track editor,
 * another's in the track details.
 */
public class MyTracksListFragment extends BaseFragment {
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    /**
     * Number of grid columns.
     */
    private static final int ROW_MAX_ELEMENT = 2;

    /**
     * This same list object is given to the adapter, so it must be changed in place and never
     * reassigned.
     */
    protected List<Tracks> mTracks = new ArrayList<>();
    protected RecycleTracksAdapter mAdapter;
    protected SwipeRefreshLayout mSwipeLayout;
    private String mUserId;
    private boolean mIsForMyUser;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_place_list;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_tracks;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        String userName = getArguments() != null ? getArguments().getString(USER_NAME) : null;
        String title = mToolbar.getContext().getString(getTitleName());
        // With a user name the title reads as the localized title, ": ", then the name; without
        // one it shows the title alone.
        mToolbar.setTitle(userName == null ? title : title + ": " + userName);
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void mapViews(View view) {
        initLocale();
        Bundle arguments = getArguments();
        // Unlike initToolbar, this assumes the arguments are not null.
        mUserId = arguments.getString(USER_ID);
        // Only some callers set the flag, so one's own id counts too.
        mIsForMyUser = arguments.getBoolean(UserFragment.IS_FOR_MY_USER)
                || (mUserId != null && mUserId.equals(settings.getCurrentUserId()));
        // This list offers no add button.
        view.findViewById(R.id.ivAdd).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ROW_MAX_ELEMENT));
        mAdapter = new RecycleTracksAdapter(getActivity(), mTracks, mNavigationHandler, mIsForMyUser);
        recyclerView.setAdapter(mAdapter);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(R.color.yellow_800);
        mSwipeLayout.setOnRefreshListener(this::loadTracks);
    }

    @Override
    protected void initActions() {
        loadTracks();
    }

    protected void loadTracks() {
        // Offline, the spinner stops and the list keeps what it already shows.
        if (!isNetworkConnected()) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        mSwipeLayout.setRefreshing(true);
        // The own-tracks task takes no parameters. Another user's tracks are requested with that
        // user's id.
        if (mIsForMyUser) {
            new MyTracksTask(getActivity(), new BaseTask.OnCallbackHandler<List<Tracks>>() {
                @Override
                public void onSuccess(List<Tracks> tracks) {
                    onLoadTracksSuccess(tracks);
                }

                @Override
                public void onError(Exception e) {
                    // A failure only stops the spinner, so the previous tracks stay on screen.
                    mSwipeLayout.setRefreshing(false);
                }
            }).executeAsyncTask();
        } else {
            TableOtherUserTrack form = new TableOtherUserTrack();
            form.setUserId(mUserId);
            new OtherUserTrackRequestsTask(getActivity(), new BaseTask.OnCallbackHandler<OtherUserTrackResponse>() {
                @Override
                public void onSuccess(OtherUserTrackResponse response) {
                    onLoadTracksSuccess(response.getData());
                }

                @Override
                public void onError(Exception e) {
                    mSwipeLayout.setRefreshing(false);
                }
            }).executeAsyncTask(form);
        }
    }

    protected void onLoadTracksSuccess(List<Tracks> tracks) {
        // The contents are cleared and refilled rather than the list being replaced, which keeps
        // the adapter's reference valid.
        mTracks.clear();
        mTracks.addAll(tracks);
        mAdapter.notifyDataSetChanged();
        mSwipeLayout.setRefreshing(false);
    }

    public void onEvent(RefreshTrackListEvent event) {
        // An event carrying false is ignored.
        if (event.getIsRefresh()) {
            loadTracks();
        }
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        // Only the toolbar title is rebuilt in the new language; the list is not reloaded.
        initToolbar(mToolbar);
    }
}

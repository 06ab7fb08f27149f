/*
 * Shows a two-column grid of tracks, fetched page by page through the spice manager and filtered
 * by the saved track filters and last known location. A first request goes out at startup; later
 * pages load as the user scrolls near the end, and pull-to-refresh or a filter change restarts
 * from the first page. The paging state (current page, whether more pages exist, the in-flight
 * flag and the latest request listener) is shared by the loading methods and the request
 * callbacks, which append results to the list the adapter displays. A toolbar menu opens a filter
 * dialog that edits and saves the track filters. An add button asks before opening track creation,
 * and bus events refresh, patch or redraw the list.
 */
package by.soldalio.quadmaps.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.RecycleTracksAdapter;
import by.soldalio.quadmaps.events.MessagePlaceEvent;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.RefreshTrackListEvent;
import by.soldalio.quadmaps.events.UpdateTrackEvent;
import by.soldalio.quadmaps.model.PlaceFilter;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableInfo;
import by.soldalio.quadmaps.model.TableResult;
import by.soldalio.quadmaps.models.net.TableViewerTrack;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.tasks.SearchTracksTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.ToggleableRadioButton;
import by.soldalio.quadmaps.views.QMMaterialDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

public class TracksListFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    /**
     * The adapter is built with this same list instance, so every clear, add or set here shows
     * only after notifyDataSetChanged.
     */
    protected List<Tracks> mTracks = new ArrayList<>();
    /**
     * Goes false only when a page comes back empty; after that, scrolling loads nothing until
     * reloadContent sets it back to true.
     */
    protected boolean mAvailableMore = true;
    protected boolean mProcessUpdate = false;
    /**
     * How close to the end a scroll must reach before the next page loads. With 40 items, a load
     * starts once the last fully visible position is above 35, so at 36 to 39.
     */
    private static final int LOAD_VISIBLE = 5;
    protected static final int FIRST_PAGE = 0;
    /**
     * The page number sent with the next request. It advances only on a successful reply, so a
     * failed page is asked for again.
     */
    protected int mCurrentPage = FIRST_PAGE;
    /**
     * Number of grid columns; each row holds two tracks.
     */
    private static final int ROW_MAX_ELEMENT = 2;
    private RecyclerView mTrackRecyclerView;
    protected SwipeRefreshLayout mSwipeLayout;
    protected SearchView mSearch;
    /**
     * True while the list is being dragged or is settling. It keeps onScrolled calls made while
     * the list is idle from starting a page load.
     */
    protected boolean mScrollPerformed = false;
    protected RecycleTracksAdapter mAdapter;
    protected Bundle mBundle;
    public static final String TRACK = "track";
    protected Settings mSettings;
    /** Listener of the latest page request; a reply to a request that a reload replaced is dropped. */
    private TrackListRequestListener mRequestListener;

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    @Override
    protected void mapViews(View base) {
        initLocale();
        initBanner();
        mTrackRecyclerView = base.findViewById(R.id.recycleView);
        mSwipeLayout = base.findViewById(R.id.swipe_container);
        final AppCompatTextView textViewAdd = base.findViewById(R.id.ivAdd);
        textViewAdd.setOnClickListener(this);
        textViewAdd.setVisibility(View.VISIBLE);
        mTrackRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ROW_MAX_ELEMENT));
        mTrackRecyclerView.setHasFixedSize(true);
        AsyncImageLoader.getInstance(getActivity()).clearMemoryCache();
        initSwipeLayout();
        mSettings = Settings.getInstance();
        mSettings.restore();

    }

    private void initSwipeLayout() {
        mSwipeLayout.setColorSchemeResources(R.color.yellow_800);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reloadContent itself stops the spinner when offline, so a pull without a
                // connection does not leave the indicator turning.
                reloadContent();
            }
        });
    }

    private void initializeAdapter() {
        // The adapter gets mTracks itself, not a copy, so later list changes reach it without a
        // new adapter.
        mAdapter = new RecycleTracksAdapter(getActivity(), mTracks, mNavigationHandler, false);
        mTrackRecyclerView.setAdapter(mAdapter);
        mTrackRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, dragging or settling, counts as a user scroll for scrItem.
                mScrollPerformed = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrItem();
            }
        });
    }

    /**
     * Requests the next page once the user scrolls near the end.
     * findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible, and max
     * turns that into 0, which the lastVisible > 0 test then rejects. With 20 items, positions 16
     * to 19 pass the threshold test.
     */
    protected void scrItem() {
        GridLayoutManager layoutManager = ((GridLayoutManager) mTrackRecyclerView.getLayoutManager());
        int lastVisible = Math.max(0, layoutManager.findLastCompletelyVisibleItemPosition());
        if (lastVisible > 0 && lastVisible > mAdapter.getItemCount() - LOAD_VISIBLE) {
            if (!mProcessUpdate && mScrollPerformed) {
                // Offline, the spinner is stopped and no paging state is changed, so a later
                // scroll can try again.
                if (!isNetworkConnected()) {
                    mSwipeLayout.setRefreshing(false);
                    return;
                }
                loadNextPage();
            }
        }

    }

    /**
     * Rebuilds the list from a copy of itself, so the contents stay the same, then redraws every
     * row.
     */
    public void onEvent(MessagePlaceEvent event) {
        List<Tracks> tracks = new ArrayList<>(mTracks);
        mTracks.clear();
        mTracks.addAll(tracks);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }

    @Override
    protected void initActions() {
        // The return value is ignored here, so the first page is requested even when offline and
        // is left to fail through onGetTrackListFail.
        isNetworkConnected();
        // The request starts before the adapter exists. This works only if the callback runs after
        // initializeAdapter(), because onGetTrackListSuccess calls
        // mAdapter.notifyDataSetChanged().
        loadNextPage();
        initializeAdapter();
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.menu_news);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);
        // The search action view is hidden; of the menu items, only the filter action is handled,
        // in onMenuItemClick.
        mSearch = (SearchView) mToolbar.getMenu().findItem(R.id.action_search).getActionView();
        mSearch.setVisibility(View.GONE);
        mToolbar.setVisibility(View.VISIBLE);
    }

    protected void reloadContent() {
        if (!isNetworkConnected()) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        // Starting again at FIRST_PAGE makes the next success clear the old list instead of
        // appending to it. A request already in flight is replaced, and its reply is dropped.
        mCurrentPage = FIRST_PAGE;
        mAvailableMore = true;
        mProcessUpdate = false;
        loadNextPage();
    }

    /**
     * mProcessUpdate is the single in-flight guard. It is set here and cleared in
     * onGetTrackListSuccess or onGetTrackListFail, or by reloadContent, so a request that never
     * calls back would block paging until the next reload.
     */
    protected synchronized void loadNextPage() {
        if (mAvailableMore && !mProcessUpdate) {
            mSwipeLayout.setRefreshing(true);
            mProcessUpdate = true;
            // The form is built at call time, so it carries the current page number and whatever
            // filters are in settings right now.
            doLoadNextPage(getTableViewerTrackForm());
        }
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_place_list;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_tracks;
    }

    /**
     * Both callbacks compare against the latest listener. A stale failure therefore cannot clear
     * mProcessUpdate for the newer request, and a stale page cannot be appended after a reload has
     * started again.
     */
    class TrackListRequestListener implements RequestListener<TableResult<Tracks>> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (mRequestListener == this) {
                onGetTrackListFail();
            }
        }

        @Override
        public void onRequestSuccess(final TableResult<Tracks> listTable) {
            if (mRequestListener == this) {
                onGetTrackListSuccess(listTable);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; any other view id is ignored.
        switch (view.getId()) {
            case R.id.ivAdd:
                trackDialog();
                break;
        }
    }

    private void doLoadNextPage(TableViewerTrack tableViewerTrackForm) {
        // A fresh listener per request gives each request its own identity for the stale-reply
        // check in TrackListRequestListener.
        mRequestListener = new TrackListRequestListener();
        mSpiceManager.execute(new SearchTracksTask(getActivity(), tableViewerTrackForm), mRequestListener);
    }

    private TableViewerTrack getTableViewerTrackForm() {
        // Location comes from mSettings as strings, while the text, complexity, type and rating
        // filters are read from settings.
        TableViewerTrack tableViewerTrackForm = new TableViewerTrack();
        tableViewerTrackForm.setLat(String.valueOf(mSettings.getLastLatitude()));
        tableViewerTrackForm.setLng(String.valueOf(mSettings.getLastLongitude()));
        PlaceFilter searchForm = new PlaceFilter();
        searchForm.setQuery(settings.getTrackQuery());
        searchForm.setTrackComplexity(settings.getTrackComplexity());
        searchForm.setTrackType(settings.getTrackType());
        searchForm.setTrackRating(settings.getTrackRating());

        TableInfo tableInfo = new TableInfo();
        tableInfo.setPage(mCurrentPage);
        tableInfo.setOrder("desc");
        // Pages are a fixed 20 tracks, newest first by creationDate.
        tableInfo.setPageSize(20);
        tableInfo.setSort("creationDate");
        tableViewerTrackForm.setSearchForm(searchForm);
        tableViewerTrackForm.setTableInfo(tableInfo);
        return tableViewerTrackForm;
    }

    protected void onGetTrackListSuccess(TableResult<Tracks> tracksTableResult) {
        // The old list is cleared only when the first page's reply arrives, so earlier items stay
        // on screen during a refresh.
        if (mCurrentPage == FIRST_PAGE) {
            mTracks.clear();
        }
        // The page advances even when the reply is empty. Paging then stops through mAvailableMore
        // rather than through the page number.
        mCurrentPage++;
        List<Tracks> tracks = tracksTableResult.getData();
        // Only an empty page ends paging. A short page, for example 7 of 20, still allows one more
        // request, which then comes back empty.
        if (tracks.isEmpty()) {
            mAvailableMore = false;
        }
        mTracks.addAll(tracks);
        mAdapter.notifyDataSetChanged();
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * mCurrentPage and mAvailableMore are left alone, so the next scroll or refresh retries the
     * same page.
     */
    protected void onGetTrackListFail() {
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    private void trackDialog() {
        // While a question dialog is already showing, a second tap on the add button does nothing.
        if (!DialogUtil.isQuestionDialogShow()) {
            String title = getResources().getString(R.string.track_dialog_title);
            String positiveButtonLabel = getResources().getString(R.string.track_dialog_yes);
            String negativeButtonLabel = getResources().getString(R.string.track_dialog_no);
            DialogInterface.OnClickListener okButtonEvent = (dialog, which) -> mNavigationHandler.openFragment(CreateTrackFragment.class, true, new Bundle());
            // Cancel performs no action of its own.
            DialogInterface.OnClickListener cancelEvent = (dialog, which) -> {

            };
            DialogUtil.showQuestionDialog(getActivity(), null, title,
                    okButtonEvent,
                    cancelEvent,
                    positiveButtonLabel,
                    negativeButtonLabel);
        }
    }

    @Override
    public void onResumeFromBackStack() {
        // Shows the banner again on return from the back stack; onDestroyView hides it when this
        // view goes away.
        initBanner();
    }

    @Override
    public void onDestroyView() {
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_filters:
                showFilterDialog();
                break;
        }
        // Returns false for every item, even after showing the filter dialog.
        return false;
    }

    protected void showFilterDialog() {
        // The dialog is pre-filled from settings. The complexity is matched by comparing the
        // stored text with the string resources, while the change listener stores the checked
        // button's label, so those labels and resources must agree for a saved choice to be
        // re-checked.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_filter_tracks, null, false);
        RadioGroup rgTrackComplexity = dialogView.findViewById(R.id.rgTrackComplexity);
        final MaterialEditText etTrackName = dialogView.findViewById(R.id.etTrackName);
        final RatingBar ratingView = dialogView.findViewById(R.id.ratingView);
        if (settings.getTrackComplexity().equals(getString(R.string.track_complexity_simple))) {
            rgTrackComplexity.check(R.id.rbSimple);
        } else if (settings.getTrackComplexity().equals(getString(R.string.track_complexity_medium))) {
                rgTrackComplexity.check(R.id.rbMedium);
        } else if (settings.getTrackComplexity().equals(getString(R.string.track_complexity_difficult))) {
            rgTrackComplexity.check(R.id.rbDifficult);
        } else if (settings.getTrackComplexity().equals(getString(R.string.track_complexity_mission_impossible))) {
            rgTrackComplexity.check(R.id.rbMissionImpossible);
        }
        if (settings.getTrackQuery() != null) {
            etTrackName.setText(settings.getTrackQuery());
        }
        if (settings.getTrackRating() != null && !settings.getTrackRating().isEmpty()) {
            ratingView.setRating(Float.parseFloat(settings.getTrackRating()));
        }
        rgTrackComplexity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group reports checkedId -1, findViewById finds nothing, and the
                // complexity becomes an empty string. The change goes into settings at once, so
                // Cancel does not undo it there; only onPositive calls save.
                ToggleableRadioButton checkedRadioButton = group.findViewById(checkedId);
                if (checkedRadioButton != null) {
                    settings.setTrackComplexity(checkedRadioButton.getText().toString());
                } else {
                    settings.setTrackComplexity("");
                }
            }
        });
        final MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(final MaterialDialog dialog) {
                super.onPositive(dialog);
                // An empty name field leaves the earlier query in place, so clearing the text and
                // pressing OK keeps the old query; only Reset clears it.
                if (!etTrackName.getText().toString().isEmpty()) {
                    settings.setTrackQuery(etTrackName.getText().toString().trim());
                }
                // A rating of 0 likewise keeps the previous rating. A fractional rating is cut
                // down, so 3.5 is stored as "3".
                if (ratingView.getRating() > 0) {
                    settings.setTrackRating(String.valueOf((int) ratingView.getRating()));
                }
                // Filters are saved before the reload so the new first-page request is built from
                // them.
                settings.save();
                reloadContent();
                dialog.dismiss();
            }

            @Override
            public void onNeutral(final MaterialDialog dialog) {
                super.onNeutral(dialog);
                // Clears both the stored filters and the widgets, but the dialog stays open and
                // nothing reloads until OK. clearCheck also fires the complexity listener with -1,
                // which sets it to an empty string.
                settings.resetTrackFilter();
                rgTrackComplexity.clearCheck();
                etTrackName.getText().clear();
                ratingView.setRating(0);
            }

            @Override
            public void onNegative(final MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        };
        // With autoDismiss off, each button decides itself whether to close: OK and Cancel
        // dismiss, Reset does not.
        QMMaterialDialog.QMBuilder builder = new QMMaterialDialog.QMBuilder(getActivity()).initAppDialogStyle().autoDismiss(false).
                customView(dialogView, false).title(getString(R.string.track_title_filter)).
                positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel).neutralText(getString(R.string.track_button_reset))
                .callback(callback);
        builder.show();
    }

    public void onEvent(UpdateTrackEvent event) {
        // Every item whose id matches is replaced. If the event carries no track, nothing changes,
        // but the list is still redrawn.
        for (int i = 0; i < mTracks.size(); i++) {
            if (event.getUpdatedTrack() != null && mTracks.get(i).getId().equals(event.getUpdatedTrack().getId())) {
                mTracks.set(i, event.getUpdatedTrack());
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    public void onEvent(RefreshTrackListEvent event) {
        // Events with the refresh flag off are ignored.
        if (event.getIsRefresh()) {
            reloadContent();
        }

    }
}

/*
 * Shows a paged, searchable grid of places, two per row, fetched from the server 50 at a time,
 * newest first. initActions requests page 0; scrolling near the end, pulling to refresh or typing
 * a query then calls loadNextPage, which starts a SearchPlaceTask and later appends its result in
 * onGetPlaceListSuccess. mProcessUpdate, mAvailableMore and mCurrentPage together make sure only
 * one request runs at a time and paging stops after an empty page. Incoming events change
 * favourite counts, drop a removed place or reload everything, all on the same mPlaces list.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.RecycleViewAdapter;
import by.soldalio.quadmaps.events.MessagePlaceEvent;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.RemovePlaceEvent;
import by.soldalio.quadmaps.events.UpdateRemovePlaceEvent;
import by.soldalio.quadmaps.model.PlaceFilter;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableInfo;
import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SearchPlaceTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlaceListFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener  {

    protected static final int FIRST_PAGE = 0;
    private static final int ROW_MAX_ELEMENT = 2;
    /**
     * The next page is requested once the last fully visible item is among the final five of the
     * list.
     */
    private static final int LOAD_VISIBLE = 5;
    /**
     * The bound is exclusive: a query needs at least three characters to start a search.
     */
    protected static final int MIN_QUERY_LENGTH = 2;
    private RecyclerView mPlaceRecyclerView;
    protected SwipeRefreshLayout mSwipeLayout;
    protected SearchView mSearch;
    protected String mTextSearch = "";
    /**
     * Cleared only by an empty page and set again by reloadContent.
     */
    protected boolean mAvailableMore = true;
    /**
     * True from the moment a request starts until its answer or error is handled; it blocks
     * further requests.
     */
    protected boolean mProcessUpdate = false;
    protected int mCurrentPage = FIRST_PAGE;
    /**
     * True only while the user is dragging or the list is settling, so layout changes alone never
     * trigger paging.
     */
    protected boolean mScrollPerformed = false;
    protected List<Place> mPlaces = new ArrayList<>();
    protected RecycleViewAdapter mAdapter;
    protected SearchPlaceTask mSearchPlaceTask;
    /**
     * The callback of the latest request; answers arriving through any other callback are ignored.
     */
    protected BaseTask.OnCallbackHandler<TableResultPlace> mPageCallback;
    protected Settings mSettings;

    protected Bundle mBundle;
    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    @Override
    protected void mapViews(View rootView) {
        initLocale();
        initBanner();
        mPlaceRecyclerView = rootView.findViewById(R.id.recycleView);
        mSwipeLayout = rootView.findViewById(R.id.swipe_container);
        AppCompatTextView ivAdd = rootView.findViewById(R.id.ivAdd);
        // The add button from the shared layout is not used in this list.
        ivAdd.setVisibility(View.GONE);
        mPlaceRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ROW_MAX_ELEMENT));
        mPlaceRecyclerView.setHasFixedSize(true);
        AsyncImageLoader.getInstance(getActivity()).clearMemoryCache();
        initSwipeLayout();
        mSettings = Settings.getInstance();
    }

    private void initSwipeLayout() {
        mSwipeLayout.setColorSchemeResources(R.color.yellow_800);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadContent();
            }
        });
    }

    private void initializeAdapter() {
        mAdapter = new RecycleViewAdapter(getActivity(), mPlaces, mNavigationHandler);
        mPlaceRecyclerView.setAdapter(mAdapter);
        mPlaceRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mScrollPerformed = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrItem();
            }
        });
    }

    protected void scrItem() {
        GridLayoutManager layoutManager = (GridLayoutManager) mPlaceRecyclerView.getLayoutManager();
        int lastVisiblePosition = Math.max(FIRST_PAGE, layoutManager.findLastCompletelyVisibleItemPosition());
        // With 50 items, LOAD_VISIBLE 5 means position 46 triggers (46 > 45) while 45 does not.
        // The clamp to FIRST_PAGE turns the -1 returned for "no item" into 0, which the first
        // condition then rejects.
        if (lastVisiblePosition > 0 && lastVisiblePosition > mAdapter.getItemCount() - LOAD_VISIBLE && !mProcessUpdate && mScrollPerformed) {
            if (!isNetworkConnected()) {
                mSwipeLayout.setRefreshing(false);
                return;
            }
            loadNextPage(mTextSearch);
        }
    }

    /**
     * Adjusts the favourite count of the place with the event's id by one, up or down, and keeps
     * every place in its order. mPlaces is cleared and refilled rather than reassigned, so the
     * list object handed to the adapter stays the same one.
     */
    public void onEvent(MessagePlaceEvent event) {
        List<Place> updatePlaces = new ArrayList<>();
        String placeId = event.getPlaceId();
        boolean isFavorite = event.isFavorite();
        for (Place p : mPlaces) {
            if (p.getId().equals(placeId)) {
                if (isFavorite) {
                    p.setFavoritesCount(p.getFavoritesCount() + 1);
                } else {
                    p.setFavoritesCount(p.getFavoritesCount() - 1);
                }
            }
            updatePlaces.add(p);
        }
        mPlaces.clear();
        mPlaces.addAll(updatePlaces);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }

    /**
     * Done as a full reload from page 0 rather than a local edit.
     */
    public void onEvent(UpdateRemovePlaceEvent event) {
        reloadContent();
    }

    /**
     * Keeps every place except the one with the event's id; if no id matches, the list is
     * unchanged apart from the refresh.
     */
    public void onEvent(RemovePlaceEvent event) {
        List<Place> updatePlaces = new ArrayList<>();
        String placeId = event.getPlaceId();
        for (Place p : mPlaces) {
            if (!p.getId().equals(placeId)) {
                updatePlaces.add(p);
            }
        }
        mPlaces.clear();
        mPlaces.addAll(updatePlaces);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initActions() {
        isNetworkConnected();
        // The request runs before the adapter exists; the adapter is created right after, before
        // its answer is handled.
        loadNextPage(mTextSearch);
        initializeAdapter();
    }


    @Override
    public void initToolbar(Toolbar toolBar) {
        super.initToolbar(toolBar);
        mToolbar.inflateMenu(R.menu.menu_find);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);
        MenuItem item = mToolbar.getMenu().findItem(R.id.action_search);
        mSearch = (SearchView) item.getActionView();
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searching happens while typing, so submitting only consumes the event.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                mTextSearch = query;
                // For example "ab" is ignored, "abc" reloads, and clearing the field reloads the
                // unfiltered list.
                if (mTextSearch.length() > MIN_QUERY_LENGTH || mTextSearch.isEmpty()) {
                    mSwipeLayout.setRefreshing(true);
                    reloadContent();
                }
                return true;
            }
        });
        mToolbar.setVisibility(View.VISIBLE);

    }

    /**
     * Restarts paging from page 0. Offline, it only stops the refresh spinner, so the existing
     * list stays as it is. A request still in flight is superseded: its answer is dropped.
     */
    protected void reloadContent() {
        if (!isNetworkConnected()) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        mCurrentPage = FIRST_PAGE;
        mAvailableMore = true;
        mProcessUpdate = false;
        loadNextPage(mTextSearch);
    }

    /**
     * Does nothing while a request is in flight or after the last page. Only the answer to the
     * latest request reaches the list.
     */
    protected synchronized void loadNextPage(String text) {
        if (mAvailableMore && !mProcessUpdate) {
            mSwipeLayout.setRefreshing(true);
            mProcessUpdate = true;
            BaseTask.OnCallbackHandler<TableResultPlace> callback = new BaseTask.OnCallbackHandler<TableResultPlace>() {
                @Override
                public void onSuccess(TableResultPlace result) {
                    if (this == mPageCallback) {
                        onGetPlaceListSuccess(result);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (this == mPageCallback) {
                        onGetPlaceListFail();
                    }
                }
            };
            mPageCallback = callback;
            TableViewerPlace form = getTableViewerPlaceForm(text);
            doLoadNextPage(text, form, callback);
        }
    }

    protected void doLoadNextPage(String text, TableViewerPlace form, BaseTask.OnCallbackHandler<TableResultPlace> callback) {
        mSearchPlaceTask = new SearchPlaceTask(getActivity(), callback);
        mSearchPlaceTask.executeAsyncTask(form);
    }

    /**
     * Builds the request for page mCurrentPage with personal places excluded from the filter, 50
     * per page, sorted by creation date descending.
     */
    protected TableViewerPlace getTableViewerPlaceForm(String text) {
        TableViewerPlace wrapper = new TableViewerPlace();
        PlaceFilter filter = new PlaceFilter();
        filter.setQuery(text);
        filter.setShowPersonal(false);
        TableInfo tableInfo = new TableInfo();
        tableInfo.setPage(mCurrentPage);
        tableInfo.setOrder("desc");
        tableInfo.setPageSize(50);
        tableInfo.setSort("creationDate");
        wrapper.setSearchForm(filter);
        wrapper.setTableInfo(tableInfo);
        return wrapper;
    }

    protected void onGetPlaceListSuccess(TableResultPlace result) {
        // A reload resets mCurrentPage to page 0, so the old items are replaced here instead of
        // being kept next to the new ones.
        if (mCurrentPage == FIRST_PAGE) mPlaces.clear();
        // Advanced before the data is checked, so the next request asks for the following page
        // even if this one was empty.
        mCurrentPage++;
        List<Place> places = result.getData();
        if(places.isEmpty()){
            // An empty page ends paging until the next reload; a non-empty page, even one whose
            // places are all filtered out, keeps paging on.
            mAvailableMore = false;
        }
        for (Place p : places) {
            // Skip personal places that belong to other users
            if(p.getPersonal()
                    && !p.getCreator().getId().equals(mSettings.getCurrentUserId())){
                continue;
            }
            mPlaces.add(p);
        }

        mAdapter.notifyDataSetChanged();
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    protected void onGetPlaceListFail() {
        // The page counter stays as it was, so the next scroll retries the same page.
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_place_list;
    }


    @Override
    public void onResumeFromBackStack() {
        initBanner();
    }

    @Override
    public void onDestroyView() {
        // Stops the last started search so its answer does not reach a destroyed view.
        cancelTask(mSearchPlaceTask);
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }


    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_places;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns false, so menu clicks other than the search view are left unhandled here.
        return false;
    }
}

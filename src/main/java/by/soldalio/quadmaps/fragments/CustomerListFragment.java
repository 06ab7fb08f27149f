/*
 * Shows a searchable, paged list of customers whose rows can be marked as selected, loading 20
 * rows per request through an asynchronous search task. Swipe refresh, search text changes and
 * search events restart paging from the first page. Scrolling to the end asks for the next page,
 * and the item click handler opens a user screen. loadNextPage allows one running request at a
 * time, and only the newest callback handler may apply its reply through onGetCustomerListSuccess
 * or onGetCustomerListFail. The selection state is shared with Settings: stored ids mark rows on
 * load, and the select-all and deselect events change the rows and those lists.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.CustomerModelAdapter;
import by.soldalio.quadmaps.adapter.CustomerSelectionModelAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.SearchUserEvent;
import by.soldalio.quadmaps.events.SelectAllUserEvent;
import by.soldalio.quadmaps.events.UpdateUserEvent;
import by.soldalio.quadmaps.model.PlaceFilter;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableInfo;
import by.soldalio.quadmaps.model.TableResultCustomer;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.models.net.TableViewerCustomer;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SearchCustomerTask;

import java.util.ArrayList;
import java.util.List;

public class CustomerListFragment extends UserSelectionFragment implements Toolbar.OnMenuItemClickListener {
    /**
     * A query must be longer than this to search: "ab" is ignored, "abc" reloads, and an empty
     * query also reloads to show the unfiltered list.
     */
    protected static final int MIN_QUERY_LENGTH = 2;
    protected static final int FIRST_PAGE = 0;

    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView mListCustomer;
    protected SearchView mSearch;

    protected List<CustomerLink> mCustomers = new ArrayList<>();
    protected String mTextSearch = "";
    /**
     * Cleared when a page comes back empty, which stops further page loads until reloadContent
     * sets it again.
     */
    protected boolean mAvailableMore = true;
    /**
     * True from the moment a request starts until its reply is handled, or until a reload or view
     * teardown resets it.
     */
    protected boolean mProcessUpdate = false;
    /**
     * Index of the next page to request; each successful reply increments it, so after page 0
     * arrives the next request asks for page 1.
     */
    protected int mCurrentPage = FIRST_PAGE;
    protected CustomerModelAdapter mAdapter;
    protected CustomerSelectionModelAdapter mCustomerSelectionModelAdapter;
    /**
     * Only real user scrolling may trigger a page load, because onScroll also fires when the
     * adapter or layout changes.
     */
    protected boolean mScrollPerformed = false;

    protected SearchCustomerTask mSearchCustomerTask;
    /** Handler of the latest page request; a reply to a request that a reload replaced is dropped. */
    protected BaseTask.OnCallbackHandler<TableResultCustomer> mCallbackHandler;
    /**
     * Kept so that onGetCustomerListSuccess notifies the same adapter that initActions chose.
     */
    Bundle bundle;


    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }

    @Override
    protected void mapViews(View view) {
        initLocale();
        initBanner();
        mListCustomer = view.findViewById(R.id.lvCustomer);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        initSwipeLayout();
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

    @Override
    public void initToolbar(Toolbar mToolbar) {
        super.initToolbar(mToolbar);
        setToolbar();
    }

    @Override
    void setToolbar() {
        mToolbar.inflateMenu(R.menu.menu_find);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);

        MenuItem searchMenu = mToolbar.getMenu().findItem(R.id.action_search);
        mSearch = (SearchView) searchMenu.getActionView();

        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                mTextSearch = newText;
                // The same length rule as the search event handler, so typing and events behave
                // alike.
                if (mTextSearch.length() > MIN_QUERY_LENGTH || mTextSearch.isEmpty()) {
                    mSwipeLayout.setRefreshing(true);
                    reloadContent();
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        mToolbar.setVisibility(View.VISIBLE);
    }

    protected void reloadContent() {
        // When offline, the current rows are kept and only the spinner is stopped.
        if (!isNetworkConnected()) {
            mSwipeLayout.setRefreshing(false);
        } else {
            // Paging restarts from the first page so the next successful result replaces the list
            // instead of appending to it; a load that is already running is replaced, and its
            // reply is dropped.
            mCurrentPage = FIRST_PAGE;
            mAvailableMore = true;
            mProcessUpdate = false;
            loadNextPage(mTextSearch);
        }
    }

    @Override
    protected void initActions() {
        bundle = getArguments();
        // A missing "fromMenu" key counts as true, but null arguments select the selection
        // adapter.
        if (bundle != null && bundle.getBoolean("fromMenu", true)) {
            mAdapter = new CustomerModelAdapter(getActivity(), mCustomers);
            mListCustomer.setAdapter(mAdapter);
        } else {
            mCustomerSelectionModelAdapter = new CustomerSelectionModelAdapter(getActivity(), mCustomers);
            mListCustomer.setAdapter(mCustomerSelectionModelAdapter);
        }
        // When offline, the first load and both list listeners are skipped, so only swipe refresh
        // and search can load later.
        if (!isNetworkConnected()) {
            return;
        }

        loadNextPage(mTextSearch);
        mListCustomer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollPerformed = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrolSel(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        mListCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSel(position);
            }
        });
    }

    protected void scrolSel(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last row: first 10 + visible 10 == total 20.
        boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount && !mProcessUpdate;
        if (loadMore && mScrollPerformed) {
            if (!isNetworkConnected()) {
                mSwipeLayout.setRefreshing(false);
                return;
            }
            loadNextPage(mTextSearch);
        }
    }

    protected void itemSel(int position) {
        String userId = mCustomers.get(position).getId();
        // Opening another user's screen needs the network; the current user's own screen opens
        // offline.
        if (!Settings.getInstance().getCurrentUserId().equals(userId)) {
            if (!isNetworkConnected()) {
                return;
            }
        }
        Bundle args = new Bundle();
        args.putString("userId", userId);
        Settings setting = Settings.getInstance();
        // Settings are reloaded from storage before the second id check picks the screen.
        setting.restore();
        hideKeyBoard();
        mNavigationHandler.hideBanner();
        if (setting.getCurrentUserId().equals(userId)) {
            mNavigationHandler.openFragment(MyUserFragment.class, true, args);
        } else {
            mNavigationHandler.openFragment(UserFragment.class, true, args);
        }
    }

    @Override
    public void onResumeFromBackStack() {
        initBanner();
    }

    /**
     * Guarded by mAvailableMore and mProcessUpdate, so at most one page request is in flight;
     * mProcessUpdate is cleared in onGetCustomerListSuccess or onGetCustomerListFail, or by
     * reloadContent and onDestroyView, which replace or cancel the running request.
     */
    protected synchronized void loadNextPage(String query) {
        // Drops the call when there are no more pages or a request is already running; refreshing
        // is not touched here.
        if (!mAvailableMore || mProcessUpdate) {
            return;
        }

        mSwipeLayout.setRefreshing(true);
        mProcessUpdate = true;

        BaseTask.OnCallbackHandler<TableResultCustomer> callbackHandler = new BaseTask.OnCallbackHandler<TableResultCustomer>() {
            @Override
            public void onSuccess(TableResultCustomer result) {
                // Comparing against the field drops replies from requests that a later
                // loadNextPage replaced.
                if (mCallbackHandler == this) {
                    onGetCustomerListSuccess(result);
                }
            }

            @Override
            public void onError(Exception error) {
                if (mCallbackHandler == this) {
                    onGetCustomerListFail();
                }
            }
        };
        mCallbackHandler = callbackHandler;

        TableViewerCustomer tableViewerForm = getTableViewerCustomerForm(query);
        doLoadNextPage(query, tableViewerForm, callbackHandler);
    }

    protected void doLoadNextPage(String query, TableViewerCustomer tableViewerForm, BaseTask.OnCallbackHandler<TableResultCustomer> callbackHandler) {
        // The task is kept so that onDestroyView can cancel it.
        mSearchCustomerTask = new SearchCustomerTask(getActivity(), callbackHandler);
        mSearchCustomerTask.executeAsyncTask(tableViewerForm);
    }

    protected TableViewerCustomer getTableViewerCustomerForm(String query) {
        TableViewerCustomer tableViewerForm = new TableViewerCustomer();
        PlaceFilter filter = new PlaceFilter();
        filter.setQuery(query);
        TableInfo tableInfo = new TableInfo();
        // Pages are 20 rows each, sorted by position in descending order; page 2 therefore holds
        // rows 40 to 59 of that order.
        tableInfo.setPage(mCurrentPage);
        tableInfo.setOrder("desc");
        tableInfo.setPageSize(20);
        tableInfo.setSort("position");
        tableViewerForm.setSearchForm(filter);
        tableViewerForm.setTableInfo(tableInfo);
        return tableViewerForm;
    }

    protected void onGetCustomerListSuccess(TableResultCustomer result) {
        // A reply for page 0 replaces the rows, so a reload never mixes old and new results.
        if (mCurrentPage == FIRST_PAGE) {
            mCustomers.clear();
        }
        mCurrentPage++;
        List<CustomerLink> list = result.getData();
        // An empty page ends paging; a non-empty page with fewer than 20 rows still allows one
        // more request.
        if (list.isEmpty()) {
            mAvailableMore = false;
        }
        // Mark users that were already selected earlier
        int selectedCount = settings.getCustomerLinkList() != null ? settings.getCustomerLinkList().size() : 0;
        for (int i = 0; i < selectedCount; i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getId().equals(settings.getCustomerLinkList().get(i))) {
                    list.get(j).setSelected(true);
                }
            }
        }
        mCustomers.addAll(list);
        // This must test the same condition as initActions, or the notified adapter would not be
        // the one attached to the list.
        if (bundle != null && bundle.getBoolean("fromMenu", true)) {
            mAdapter.notifyDataSetChanged();
        } else {
            mCustomerSelectionModelAdapter.notifyDataSetChanged();
        }
        // Cleared only after the rows are added, so a scroll event cannot request the same page
        // twice.
        mProcessUpdate = false;


        mSwipeLayout.setRefreshing(false);
    }

    protected void onGetCustomerListFail() {
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_customer_list;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a late callback from touching views that are already destroyed, so the
        // in-progress flag is cleared here for the next view's loads.
        cancelTask(mSearchCustomerTask);
        mProcessUpdate = false;
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_users;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The filters button closes this screen; returning false does not mark the click as
            // handled.
            case R.id.action_filters:
                onClose();
                break;
        }
        return false;
    }

    private void saveSelectedUsers() {
        // Replaces the stored id list with the ids of rows currently marked selected, then
        // persists Settings.
        List<String> list = new ArrayList<>();
        for (CustomerLink value : mCustomers) {
            if (value.getSelected()) {
                list.add(value.getId());
            }
        }
        settings.setCustomerLinkList(list);
        settings.save();
    }

    public void onEvent(SearchUserEvent event) {
        mTextSearch = event.getQuery();
        // A short query such as "ab" only updates the stored text, which the next reload or page
        // load then uses.
        if (mTextSearch.length() > MIN_QUERY_LENGTH || mTextSearch.isEmpty()) {
            mSwipeLayout.setRefreshing(true);
            reloadContent();
        }
    }

    public void onEvent(UpdateUserEvent event) {
        // Only removal events are handled: rows whose id matches the removed link are unmarked.
        if (!event.getForAdd()) {
            for (int i = 0; i < mCustomers.size(); i++) {
                if (mCustomers.get(i).getId().equals(event.getCustomerLink().getId())) {
                    mCustomers.get(i).setSelected(false);
                }
            }
            // This always notifies the selection adapter, which initActions creates only when
            // "fromMenu" is false or the arguments are null.
            mCustomerSelectionModelAdapter.notifyDataSetChanged();
        }
    }

    public void onEvent(SelectAllUserEvent event) {
        if (event.getSelectAll()) {
            selectAllUsers();
        }
    }

    void selectAllUsers(){
        // Only rows loaded so far are marked; each id and link is appended to both Settings lists.
        for (CustomerLink customerLink : mCustomers) {
            customerLink.setSelected(true);
            settings.getCustomerLinkList().add(customerLink.getId());
            settings.getCustomerLinkArray().add(customerLink);
        }
        mCustomerSelectionModelAdapter.notifyDataSetChanged();
    }
}

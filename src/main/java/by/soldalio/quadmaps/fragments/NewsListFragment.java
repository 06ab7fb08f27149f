/*
 * A fragment that shows news from a paged request in a list and lets the user narrow it by search
 * text and a set of languages. Pages of 20, newest first by publishDate, are built by
 * getTableViewerNewsForm and sent through mSpiceManager. Swipe, search text and the language
 * dialog go through reloadContent, which restarts at the first page; reaching the list's end while
 * scrolling asks for the next page. Replies pass through NewsListRequestListener into
 * onGetNewsListSuccess or onGetNewsListFail, which share mCurPage, mAvailableMore and
 * mProcessUpdate with loadNextPage. mapViews must run before initActions, because initActions sets
 * the adapter on mLstNews.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.CheckLanguagesAdapter;
import by.soldalio.quadmaps.adapter.NewsModelAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.UpdateNewsEvent;
import by.soldalio.quadmaps.model.Language;
import by.soldalio.quadmaps.model.NewsFilter;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.model.TableInfo;
import by.soldalio.quadmaps.model.TableResult;
import by.soldalio.quadmaps.models.net.News;
import by.soldalio.quadmaps.models.net.TableViewerNews;
import by.soldalio.quadmaps.services.net.request.NewsListRequest;
import by.soldalio.quadmaps.views.LanguageItemView;
import by.soldalio.quadmaps.views.QMMaterialDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Paged, searchable news list filtered by a set of languages. Pages load one at a time through
 * loadNextPage; mProcessUpdate blocks overlapping requests, a reload replaces the running one, and
 * mAvailableMore stops paging after an empty page.
 */
public class NewsListFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    /**
     * Page indexes start at zero; onGetNewsListSuccess clears mNews only when the reply is for
     * this page.
     */
    protected static final int FIRST_PAGE = 0;
    /**
     * A query reloads only when it is longer than this: "ab" does not reload, "abc" does. An empty
     * query also reloads, showing the unfiltered list.
     */
    protected static final int MIN_QUERY_LENGTH = 2;

    /**
     * Seeded in initActions with one language and replaced wholesale when the filter dialog is
     * confirmed.
     */
    protected Set<Language> mSelLanguages = new HashSet<>();
    /**
     * The adapter is built on this same list, so it is changed in place and each change is
     * followed by a notify call.
     */
    protected List<News> mNews = new ArrayList<>();
    protected NewsModelAdapter mAdp;
    /**
     * The latest search text; every page request, including scroll loads, reuses it.
     */
    protected String mTextSearch = "";
    protected boolean mAvailableMore = true;
    /**
     * True while a request is in flight; set in loadNextPage and cleared by the success or failure
     * handler, or by reloadContent, so a request that never calls back leaves paging blocked.
     */
    protected boolean mProcessUpdate = false;
    /** Listener of the latest page request; a reply to a request that a reload replaced is dropped. */
    private NewsListRequestListener mRequestListener;
    /**
     * Index of the next page to request; only a successful reply advances it.
     */
    protected int mCurPage = FIRST_PAGE;
    protected SwipeRefreshLayout mSwipeLayout;
    protected ListView mLstNews;
    protected SearchView mSearch;
    /**
     * Lets scrItem load only while the list is moving. An onScroll that arrives while the list is
     * idle, even with the last row showing, starts no request.
     */
    protected boolean mScrollPerformed = false;


    @Override
    protected void mapViews(View view) {
        initLocale();
        initBanner();


        mLstNews = view.findViewById(R.id.lvNews);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        initSwipeLayout();
        mToolbar.setTitle(getTitleName());
    }

    private void initSwipeLayout() {
        mSwipeLayout.setColorSchemeResources(R.color.yellow_800);
        // Pull-to-refresh restarts paging from the first page.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadContent();
            }
        });

    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.menu_news);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);

        MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_search);
        // The cast requires the menu's search item to use the androidx SearchView as its action
        // view.
        mSearch = (SearchView) menuItem.getActionView();
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed without a load, because loads already follow each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mTextSearch = newText;
                if (mTextSearch.length() > MIN_QUERY_LENGTH || mTextSearch.isEmpty()) {
                    // The spinner is shown first; reloadContent turns it off again when offline.
                    mSwipeLayout.setRefreshing(true);
                    reloadContent();
                }
                return true;
            }
        });

        mToolbar.setVisibility(View.VISIBLE);
    }

    private void reloadContent() {
        if (!isNetworkConnected()) {
            mSwipeLayout.setRefreshing(false);
            return;
        }
        // Resetting to the first page makes onGetNewsListSuccess clear mNews before appending, so
        // a new query or filter replaces the list rather than extending it; a request already in
        // flight is replaced.
        mCurPage = FIRST_PAGE;
        mAvailableMore = true;
        mProcessUpdate = false;
        loadNextPage(mTextSearch);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_news;
    }

    @Override
    protected void initActions() {
        // The language string is uppercased to match the enum's constant names.
        mSelLanguages.add(Language.valueOfOrDefault(getLanguage().toUpperCase()));
        mAdp = new NewsModelAdapter(getActivity(),mNews);
        mLstNews.setAdapter(mAdp);

        // Offline, the method returns before the first load and before the scroll and click
        // listeners are attached.
        if (!isNetworkConnected()) {
            return;
        }

        loadNextPage(mTextSearch);

        mLstNews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle (touch scroll or fling) counts as scrolling.
                mScrollPerformed = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrItem(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        mLstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemSel(position);
            }
        });


    }

    protected void scrItem(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when first plus visible equals total; for example, 15 + 5 == 20
        // in a 20-row list triggers the next page.
        if (((firstVisibleItem + visibleItemCount) == totalItemCount) && !mProcessUpdate && mScrollPerformed) {
            if (!isNetworkConnected()) {
                mSwipeLayout.setRefreshing(false);
                return;
            }
            loadNextPage(mTextSearch);
        }
    }

    protected void itemSel(int position) {
        // Positions map straight onto mNews because the adapter shows that list.
        String newsId = mNews.get(position).getId();
        Bundle b = new Bundle();
        // NewsFragment receives the news id under this key.
        b.putString("placeId", newsId);
        Settings.getInstance().restore();
        hideKeyBoard();
        mNavigationHandler.hideBanner();
        mNavigationHandler.openFragment(NewsFragment.class, true, b);
    }

    protected void showFilterDialog() {

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_filter_languages, null, false);
        ListView listLanguages = customView.findViewById(R.id.listView);
        List<LanguageItemView.Model> languageItemModels;
        languageItemModels = new ArrayList<>();

        String[] languages = getActivity().getResources().getStringArray(R.array.list_languages);
        // Index 0 of the array is skipped. Each later entry holds a shown label and an enum name
        // separated by ';'. Language.valueOf throws IllegalArgumentException if that name has no
        // constant.
        for (int lnd = 1; lnd < languages.length; lnd++) {
            String[] languageData = languages[lnd].split(";");
            String languageItem = languageData[0];
            String currentValue = languageData[1];
            languageItemModels.add(new LanguageItemView.Model(Language.valueOf(currentValue.toUpperCase()), languageItem));
        }

        final CheckLanguagesAdapter languageAdapter = new CheckLanguagesAdapter(getActivity(), languageItemModels);
        listLanguages.setAdapter(languageAdapter);


        // Ticks the current selection so the dialog opens with the active filter.
        for (Language lang : mSelLanguages) {
            languageAdapter.checkLanguage(lang);
        }

        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The selection replaces the old set; choosing nothing sends an empty language
                // list on the next request.
                mSelLanguages.clear();
                mSelLanguages.addAll(languageAdapter.getSelectedLanguages());
                reloadContent();
            }
        };

        // Only onPositive is overridden, so Cancel just closes the dialog and leaves the filter
        // and list unchanged.
        new QMMaterialDialog.QMBuilder(getActivity())
                .initAppDialogStyle()
                .autoDismiss(true)
                .customView(customView, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(callback)
                .show();

    }

    protected synchronized void loadNextPage(String textSearch) {

        // Guard against duplicate requests from scrolling, and against paging past the last page;
        // swipe and search reach here through reloadContent, which clears mProcessUpdate.
        if (!mAvailableMore || mProcessUpdate) {
            return;
        }

        // Set before the request is sent, so scroll events during the request fail the guard
        // above.
        mSwipeLayout.setRefreshing(true);
        mProcessUpdate = true;
        TableViewerNews tableViewerFormNews = getTableViewerNewsForm(textSearch);

        // A fresh listener per request; NewsListRequestListener compares itself with this field to
        // tell the latest reply from older ones.
        mRequestListener = new NewsListRequestListener();
        mSpiceManager.execute(new NewsListRequest(getActivity(), tableViewerFormNews), mRequestListener);
    }

    protected TableViewerNews getTableViewerNewsForm(String textSearch) {
        // Builds the request from the current query, the selected languages and mCurPage. After
        // two successful pages, mCurPage is 2, so page 2 is requested.
        TableViewerNews tableViewerFormNews = new TableViewerNews();
        NewsFilter formSearch = new NewsFilter();
        formSearch.setQuery(textSearch);
        // A copy, so later changes to mSelLanguages do not alter a form that was already built.
        formSearch.setLanguages(new ArrayList<>(mSelLanguages));

        TableInfo tableInfo = new TableInfo();
        tableInfo.setPage(mCurPage);
        tableInfo.setOrder("desc");
        tableInfo.setPageSize(20);
        tableInfo.setSort("publishDate");

        tableViewerFormNews.setSearchForm(formSearch);
        tableViewerFormNews.setTableInfo(tableInfo);
        return tableViewerFormNews;
    }

    protected void onGetNewsListSuccess(TableResult<News> newsList) {

        if (mCurPage == FIRST_PAGE) {
            mNews.clear();
        }
        // The page advances even when the response is empty; mAvailableMore then stops further loads
        // until reloadContent resets both.
        mCurPage++;

        List<News> curNews = newsList.getData();

        // An empty page ends paging, but it still goes through the notify and flag resets below.
        if (curNews.isEmpty()) {
            mAvailableMore = false;
        }

        mNews.addAll(curNews);
        mAdp.notifyDataSetChanged();

        // Cleared last, after the list and adapter are updated, so a scroll load cannot start in
        // between.
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * mCurPage and mAvailableMore are left as they were, so the next scroll to the end retries the
     * same page.
     */
    protected void onGetNewsListFail() {
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for every item, including the filter action it handles.
        if (item.getItemId() == R.id.action_filters) {
            showFilterDialog();
        }
        return false;
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }


    /**
     * Swaps the stored copy of a news item for the updated one, matched by id, at the same
     * position; if no item matches, the list is left alone.
     */
    public void onEvent(UpdateNewsEvent event) {
        News updatedNews = event.getUpdatedNews();
        News updateNews = null;
        for (News td : mNews) {
            if (td.getId().equals(updatedNews.getId())) {
                updateNews = td;
                break;
            }
        }
        if (updateNews == null) {
            return;
        }

        // The position is taken before removal so the re-insert puts the new object where the old
        // one stood.
        int index = mNews.indexOf(updateNews);
        mNews.remove(updateNews);
        mNews.add(index, updatedNews);
        // Invalidated rather than changed, so the list rebuilds its rows around the replaced
        // object.
        mAdp.notifyDataSetInvalidated();
    }

    @Override
    public void onResumeFromBackStack() {
        initBanner();
    }

    @Override
    public void onDestroyView() {
        // Hides the banner before the base class tears down the view.
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }

    private class NewsListRequestListener implements RequestListener<TableResult<News>> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Only the listener of the latest request may clear mProcessUpdate; a reply to a
            // replaced request leaves the new request's state untouched.
            if (mRequestListener == this) {
                onGetNewsListFail();
            }
        }

        @Override
        public void onRequestSuccess(TableResult<News> tableResultNews) {
            if (mRequestListener == this) {
                onGetNewsListSuccess(tableResultNews);
            }
        }
    }


}

/*
 * Lists the customer links stored in settings, each flagged as selected, and lets the user search
 * them and open a profile. mCustomers is the full list; filter builds a new adapter over the
 * matching subset, so list positions and the adapter field refer to the rows currently shown.
 * Search events refilter, and update events add or remove a link and then apply the current search
 * text again. Tapping a row opens MyUserFragment for the signed-in user and UserFragment for
 * anyone else, the latter only when the network is reachable.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.CustomerSelectionModelAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.SearchUserEvent;
import by.soldalio.quadmaps.events.UpdateUserEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.CustomerLink;

import java.util.ArrayList;
import java.util.List;

public class SelectedCustomerListFragment extends UserSelectionFragment implements Toolbar.OnMenuItemClickListener{

    protected static final int FIRST_PAGE = 0;
    /**
     * Queries of one to MIN_QUERY_LENGTH characters are ignored by the search handler.
     */
    protected static final int MIN_QUERY_LENGTH = 2;

    protected ListView mListCustomer;
    protected SwipeRefreshLayout mSwipeLayout;

    protected List<CustomerLink> mCustomers = new ArrayList<>();
    protected String mTextSearch = "";
    protected CustomerSelectionModelAdapter mCustomerSelectionModelAdapter;

    /**
     * True while the list is being dragged or flung, so scrolSel acts only during a user scroll.
     */
    protected boolean mScrollPerformed = false;

    Bundle bundle;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_customer_list;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_users;
    }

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
            }
        });
    }


    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
    }

    @Override
    protected void initActions() {

        bundle=getArguments();

        mCustomerSelectionModelAdapter = new CustomerSelectionModelAdapter(getActivity(), mCustomers);
        mListCustomer.setAdapter(mCustomerSelectionModelAdapter);

        // When offline, the method returns here: the adapter is set but empty, and the scroll and
        // click listeners are never attached.
        if (!isNetworkConnected()) {
            return;
        }

        List<CustomerLink> customers = settings.getCustomerLinkArray();
        // A null from settings means nothing is stored, and the list stays empty.
        if (customers != null)
        {
                onGetCustomerListSuccess(customers);
        }

        mListCustomer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mScrollPerformed = (scrollState != SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView adapterView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
        // Stops the refresh spinner when the last row is visible during a user scroll and the
        // network is down; e.g. first visible row 10 plus 5 visible rows equals a total of 15.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && mScrollPerformed && !isNetworkConnected()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    protected void itemSel(int position) {

        // The position is looked up in the current adapter, which after filter holds only the
        // matching rows, so it maps to the row that was tapped.
        CustomerLink customerItemClick = mCustomerSelectionModelAdapter.getItem(position);
        String id = customerItemClick.getId();

            //Если не юзер текущие (который авторизирован), то проверяем связь с сервером
            if (!Settings.getInstance().getCurrentUserId().equals(id) && !isNetworkConnected()) {
                return;
            }

            Bundle data = new Bundle();
            data.putString("userId", id);

            Settings s = Settings.getInstance();
            s.restore();


            hideKeyBoard();

            mNavigationHandler.hideBanner();

            // restore() is called on the settings before this comparison; the current user's own
            // id opens MyUserFragment and any other id opens UserFragment, both with the id under
            // userId.
            if (s.getCurrentUserId().equals(id))
                mNavigationHandler.openFragment(MyUserFragment.class, true, data);
            else
                mNavigationHandler.openFragment(UserFragment.class, true, data);


    }

    @Override
    public void onResumeFromBackStack() {

        //Подняли из бэкстека
        initBanner();
    }


    protected void onGetCustomerListSuccess(List<CustomerLink> customers) {
        // Items are appended rather than replacing earlier ones, and each CustomerLink passed in
        // is changed in place by setSelected.
        mSwipeLayout.setRefreshing(false);

        for (int i = 0; i < customers.size(); i++) {
            //для детектирования выбранного элемента
            customers.get(i).setSelected(true);
            mCustomers.add(customers.get(i));
        }

        mCustomerSelectionModelAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        // Hides the banner before the view goes; onResumeFromBackStack calls initBanner again.
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }

    public void onEvent(SearchUserEvent event) {
        mTextSearch = event.getQuery();

        // Empty text shows everything again; otherwise at least three characters are needed, e.g.
        // "ab" leaves the list as it is while "abc" filters it.
        if ((mTextSearch.length() > MIN_QUERY_LENGTH) || mTextSearch.isEmpty())
            filter(mTextSearch);

    }

    /***
     * Shows only the customers whose name contains {text}, ignoring case
     * @param text
     */

    void filter(String text){
        // Matches go into a new list, leaving mCustomers whole; empty text matches every entry,
        // since every string contains the empty string.
        List<CustomerLink> temp = new ArrayList<>();
        for(CustomerLink d: mCustomers){
            if(d.getName().toLowerCase().contains(text.toLowerCase())){
                temp.add(d);
            }
        }
        //update list view
        mCustomerSelectionModelAdapter = new CustomerSelectionModelAdapter(requireContext(), temp);
        // A fresh adapter replaces the field each time, so later getItem calls in itemSel index
        // into this filtered list.
        mCustomerSelectionModelAdapter.notifyDataSetChanged();
        mListCustomer.setAdapter(mCustomerSelectionModelAdapter);
    }

    public void onEvent(UpdateUserEvent event) {
        // After the add or remove, the current search is applied again, so an added link shows
        // only if its name matches mTextSearch.
        if (event.getForAdd())
            mCustomers.add(event.getCustomerLink());
        else
            remove(event.getCustomerLink().getId());

        filter(mTextSearch);
    }

    public boolean remove(String customerId){
        int initSize = mCustomers.size();
        // Removes every link with this id, stepping i back after each removal so the entry that
        // shifts into the same index is checked too; e.g. ids [a, b, b] minus b leaves [a].
        // Returns true when at least one link was removed.
        for (int i=0;i<mCustomers.size();i++){
            if (mCustomers.get(i).getId().equals(customerId)){
                mCustomers.remove(i);
                i--;
            }
        }
        return initSize != mCustomers.size();
    }



    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the menu item as not handled here.
        return false;
    }
}

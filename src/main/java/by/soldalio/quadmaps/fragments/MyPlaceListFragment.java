/*
 * Hosts a pager of place tabs with a tab strip, where PlaceTabsAdapter builds the pages from this
 * fragment's arguments. The fragment passes returns from the back stack on to the pages, releases
 * them in onDestroy and rebinds the strip after a language change.
 */
package by.soldalio.quadmaps.fragments;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.PlaceTabsAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;

import com.astuetz.PagerSlidingTabStrip;

/**
 * A user's places in three tabs: created, visited and favourites.
 */
public class MyPlaceListFragment extends BaseFragment {
    private PlaceTabsAdapter mAdapter;
    private ViewPager mPager;
    private PagerSlidingTabStrip mTabs;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_places;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(getTitleName());
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void mapViews(View view) {
        initLocale();
        mPager = view.findViewById(R.id.viewPager);
        // A limit of 2 keeps all three pages alive. From page 0, pages 1 and 2 are both kept, so
        // no tab reloads when the user switches.
        mPager.setOffscreenPageLimit(2);
        mTabs = addTabStrip(view);
    }

    @Override
    protected void initActions() {
        mAdapter = new PlaceTabsAdapter(getActivity(), mNavigationHandler, getArguments());
        mPager.setAdapter(mAdapter);
        mTabs.setViewPager(mPager);
    }

    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {
        super.onEvent(refreshLanguageEvent);
        // Rebinding rebuilds the strip's tabs, so their titles are read again in the new language.
        mTabs.setViewPager(mPager);
    }

    @Override
    public void onResumeFromBackStack() {
        // The tabs are no back stack entries, so they hear of the return from here.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Pages not yet attached are skipped, since they have no view to refresh.
            if (mAdapter.getItem(i).isAdded()) {
                mAdapter.getItem(i).onResumeFromBackStack();
            }
        }
    }

    @Override
    public void onDestroy() {
        // onDestroy can run before initActions has created the adapter, hence the null check.
        if (mAdapter != null) {
            mAdapter.destroyItems();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden pager gives up its id, so a visible pager can own R.id.viewPager.
        mPager.setId(hidden ? 0 : R.id.viewPager);
    }
}

/*
 * Shows several user lists as tabs in a ViewPager with a tab strip created in code. The toolbar's
 * search field posts a SearchUserEvent on every text change. The fragment's arguments are handed
 * to the tabs adapter. A language change rebuilds the adapter and rebinds the tabs. Switching or
 * scrolling tabs closes the soft keyboard, and the adapter's pages are destroyed with the
 * fragment.
 */
package by.soldalio.quadmaps.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.UsersTabsAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.SearchUserEvent;

import com.astuetz.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

public class UserSelectionFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private PagerSlidingTabStrip mTabs;
    private ViewPager mPager;
    private UsersTabsAdapter mAdapter;
    private Bundle bundle;
    protected SearchView mSearch;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_filter_users;
    }

    @Override
    public void initToolbar(final Toolbar toolbar) {
        super.initToolbar(toolbar);
        // Kept in mToolbar because setToolbar, called from mapViews, inflates the menu into it.
        mToolbar = toolbar;
    }

    @Override
    protected void mapViews(final View pView) {

        initLocale();

        bundle = getArguments();
        setToolbar();
        mPager = pView.findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate them.
        mPager.setOffscreenPageLimit(3);
        mAdapter = new UsersTabsAdapter(getActivity(), mNavigationHandler, bundle);
        mPager.setAdapter(mAdapter);

        final FrameLayout tab_layout = pView.findViewById(R.id.tab_layout);
        mTabs = new PagerSlidingTabStrip(getActivity());

        // The tab strip's height comes from the theme's action bar size; a missing attribute gives
        // 0. The TypedArray is recycled right after the read.
        final TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        final FrameLayout.LayoutParams mTabsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarSize);
        mTabs.setLayoutParams(mTabsParams);
        // Tabs stretch to share the full width, and the divider matches the background so it does
        // not show.
        mTabs.setShouldExpand(true);
        mTabs.setBackgroundColor(getResources().getColor(R.color.black_gray));
        mTabs.setTextColor(Color.WHITE);
        mTabs.setDividerColor(getResources().getColor(R.color.black_gray));
        mTabs.setIndicatorHeight(10);

        tab_layout.addView(mTabs);

        initTabs();
    }

    /**
     * Sets up the toolbar for this fragment
     */
    void setToolbar() {
        mToolbar.inflateMenu(R.menu.menu_user);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);
        final MenuItem mSearchMenuItem = mToolbar.getMenu().findItem(R.id.action_search);

        mSearch = (SearchView) mSearchMenuItem.getActionView();
        // Every keystroke posts the current text, so listeners filter live. Submitting is consumed
        // and does nothing more.
        mSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(final String newText) {
                EventBus.getDefault().post(new SearchUserEvent(newText));
                return true;
            }

            public boolean onQueryTextSubmit(final String query) {
                return true;
            }
        });

        mToolbar.setVisibility(View.VISIBLE);
    }


    protected void initTabs() {

        mTabs.setIndicatorColor(getResources().getColor(R.color.primary));
        // Binding the strip to the pager must follow setAdapter, because the strip reads its tabs
        // from the pager's adapter; it is redone after each adapter swap.
        mTabs.setViewPager(mPager);
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called many times during a drag, so the keyboard closes as soon as the user
                // starts swiping between tabs.
                hideSoftKeyboard();

            }

            @Override
            public void onPageSelected(int position) {
                hideSoftKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {

        mToolbar.setTitle(R.string.menu_title_filter_users);

        // A fresh adapter is built from the same arguments so its tabs are created again under the
        // new locale.
        mAdapter = new UsersTabsAdapter(getActivity(), mNavigationHandler, bundle);
        // Setting the new adapter destroys the old adapter's pages.
        mPager.setAdapter(mAdapter);
        // The strip is bound again because it still points at the previous adapter's tabs.
        initTabs();
        mAdapter.notifyDataSetChanged();
    }

    private void hideSoftKeyboard() {
        // The keyboard is hidden through the focused view's window token, and nothing happens when
        // no view has focus or it has no token.
        InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            IBinder mToken = getActivity().getCurrentFocus().getWindowToken();
            if (mToken != null) {
                mInputMethodManager.hideSoftInputFromWindow(mToken, 0);
            }
        }
    }

    @Override
    protected void initActions() {
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();
        // Only the done action closes the screen; false is returned in every case.
        if (id == R.id.action_done) {
            onClose();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            // Pages kept by the adapter are released before the fragment goes away; a null adapter
            // means mapViews never ran.
            mAdapter.destroyItems();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mPager == null) {
            return;
        }
        // While hidden the pager's id is cleared to 0, so only a visible pager carries
        // R.id.viewPager; showing the fragment again restores the id.
        mPager.setId(hidden ? 0 : R.id.viewPager);
    }
}

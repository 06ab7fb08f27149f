/*
 * Hosts the settings tabs: a ViewPager fed by SettingsTabsAdapter, and a PagerSlidingTabStrip
 * built in code and added to a FrameLayout. mapViews prepares the toolbar, pager and strip, and
 * then initTabs binds the strip to the pager. initTabs also hides the soft keyboard whenever a
 * page scrolls or is selected. A language change resets the title and rebinds the tabs. On destroy
 * the adapter's items are destroyed, and the pager gives up its id while the fragment is hidden.
 */
package by.soldalio.quadmaps.fragments.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.SettingsTabsAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.fragments.BaseFragment;

import com.astuetz.PagerSlidingTabStrip;

public class SettingsFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    private SettingsTabsAdapter mAdapter;
    private ViewPager mPager;
    private PagerSlidingTabStrip mTabs;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toolbar menu clicks are not handled here; returning false lets them pass on.
        return false;
    }

    @Override
    protected void mapViews(View fragmentView) {
        initLocale();
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.inflateMenu(R.menu.menu_settings);
        mToolbar.setTitle(getTitleName());
        mPager = fragmentView.findViewById(R.id.viewPager);
        // Up to five pages on each side of the current one stay alive, so tab views and their
        // input survive switching.
        mPager.setOffscreenPageLimit(5);
        mAdapter = new SettingsTabsAdapter(getActivity(), mNavigationHandler);
        mPager.setAdapter(mAdapter);
        FrameLayout tabLayout = fragmentView.findViewById(R.id.tab_layout);
        mTabs = new PagerSlidingTabStrip(getActivity());

        // The strip height is read from the theme's actionBarSize and falls back to 0 when the
        // attribute does not resolve. The TypedArray has to be recycled after reading.
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0,0);
        styledAttributes.recycle();
        mTabs.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, actionBarSize));
        mTabs.setShouldExpand(true);
        mTabs.setBackgroundColor(getResources().getColor(R.color.black_gray));
        mTabs.setTextColor(Color.WHITE);
        mTabs.setDividerColor(getResources().getColor(R.color.black_gray));
        mTabs.setIndicatorHeight(10);
        tabLayout.addView(mTabs);
        initTabs();
    }

    /**
     * Called from mapViews and again on every language change; it binds the strip to mPager and
     * sets its listener each time.
     */
    protected void initTabs() {
        mTabs.setIndicatorColor(getResources().getColor(R.color.primary));
        mTabs.setViewPager(mPager);
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hiding the keyboard as soon as a swipe starts keeps it from covering the next
                // tab.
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
    protected void initActions() {

    }

    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {
        mToolbar.setTitle(R.string.settings_title);
        // The adapter is recreated with the activity's current resources before the strip is bound
        // again.
        mAdapter = new SettingsTabsAdapter(getActivity(), mNavigationHandler);
        initTabs();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getTitleName() {
        return R.string.settings_title;
    }

    private void hideSoftKeyboard() {
        // Nothing happens when no view has focus or the focused view has no window token.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() == null) {
            return;
        }
        IBinder iBinder = getActivity().getCurrentFocus().getWindowToken();
        if (iBinder != null) {
            inputManager.hideSoftInputFromWindow(iBinder, 0);
        }
    }

    @Override
    public void onDestroy() {
        // mAdapter is created in mapViews, so this relies on the views having been mapped.
        mAdapter.destroyItems();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the pager drops R.id.viewPager so that only a visible instance carries
        // that id; showing the fragment gives the id back.
        mPager.setId(hidden ? 0 : R.id.viewPager);
    }
}

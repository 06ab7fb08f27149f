/*
 * Hosts the three request tabs of one track in a ViewPager with a tab strip. mapViews passes this
 * fragment's own arguments to the tabs adapter, so each tab can read the track id under TRACK. The
 * toolbar shows the title. A language change rebinds the strip after the base handling, and
 * destroy releases the adapter's items.
 */
package by.soldalio.quadmaps.fragments.trackrequests;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.TrackRequestsTabsAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.fragments.BaseFragment;

import com.astuetz.PagerSlidingTabStrip;

/**
 * The owner's access requests to one private track (argument "track", the track id), in the tabs
 * pending, accepted and declined. The tabs extend this class.
 */
public class TrackRequestsFragment extends BaseFragment {
    /**
     * Key of the track id argument. The tabs read the id from their arguments under this same key.
     */
    public static final String TRACK = "track";

    private TrackRequestsTabsAdapter mAdapter;
    private ViewPager mPager;
    private PagerSlidingTabStrip mTabs;

    @Override
    protected int getLayoutResourceId() {
        // The layout must contain R.id.viewPager, which mapViews looks up.
        return R.layout.fragment_settings;
    }

    @Override
    protected int getTitleName() {
        return R.string.track_requests_title;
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
        // With three tabs, a limit of 2 keeps every tab's page, and its loaded list, while
        // switching between them.
        mPager.setOffscreenPageLimit(2);
        mAdapter = new TrackRequestsTabsAdapter(getActivity(), mNavigationHandler, getArguments());
        mPager.setAdapter(mAdapter);
        mTabs = addTabStrip(view);
        mTabs.setViewPager(mPager);
    }

    @Override
    protected void initActions() {
    }

    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {
        super.onEvent(refreshLanguageEvent);
        // Runs after super, so the strip is bound again once the base has handled the language
        // change.
        mTabs.setViewPager(mPager);
    }

    @Override
    public void onDestroy() {
        // Tabs have no adapter of their own.
        if (mAdapter != null) {
            // The null check covers a destroy that happens before mapViews has run.
            mAdapter.destroyItems();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mPager != null) {
            // While hidden, the pager has id 0. It gets R.id.viewPager back when shown, so only a
            // visible instance carries that id.
            mPager.setId(hidden ? 0 : R.id.viewPager);
        }
    }
}

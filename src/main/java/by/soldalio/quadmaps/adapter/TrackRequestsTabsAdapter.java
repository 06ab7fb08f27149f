/*
 * Supplies three track-request tabs, pending, accepted and declined, to a pager through
 * FragmentStatePagerAdapter. getItem maps a position to a fragment class and creates one instance
 * per class by reflection. It gives that instance the navigation handler and the bundle passed to
 * the constructor, then caches it per class, so later calls for the same position return the same
 * object. destroyItems removes the cached fragments through the same support FragmentManager the
 * pager uses. getCount and getPageTitle cover positions 0 to 2 and must stay in step with getItem.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.trackrequests.AcceptedRequestsFragment;
import by.soldalio.quadmaps.fragments.trackrequests.DeclinedRequestsFragment;
import by.soldalio.quadmaps.fragments.trackrequests.PendingRequestsFragment;
import by.soldalio.quadmaps.fragments.trackrequests.TrackRequestsFragment;

import java.util.Map;
import java.util.WeakHashMap;

public class TrackRequestsTabsAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;
    protected BaseFragment.NavigationHandler mNavigationHandler;
    /**
     * Keyed weakly by fragment class and holding at most one fragment per class; destroyItems
     * walks its values.
     */
    protected Map<Class<? extends TrackRequestsFragment>, TrackRequestsFragment> mFragments;
    /**
     * Set as arguments on each tab this adapter creates, so all three tabs receive the same Bundle
     * instance.
     */
    protected Bundle mbundle;
    /**
     * Same manager handed to the superclass, so destroyItems removes fragments from the manager
     * the pager added them to.
     */
    private final FragmentManager mFragmentManager;

    public TrackRequestsTabsAdapter(final FragmentActivity context, final BaseFragment.NavigationHandler navigationHandler, Bundle bundle) {
        super(context.getSupportFragmentManager());
        mFragmentManager = context.getSupportFragmentManager();
        mContext = context;

        mNavigationHandler = navigationHandler;

        mFragments = new WeakHashMap<>();
        mbundle = bundle;
    }

    @Override
    public TrackRequestsFragment getItem(int i) {
        // Stays null for any index outside 0 to 2. The check below then skips creation, and the
        // final get returns null, since nothing is ever stored under a null key.
        Class<? extends TrackRequestsFragment> fragmentClass = null;
        switch (i) {
            case 0:
                fragmentClass = PendingRequestsFragment.class;
                break;
            case 1:
                fragmentClass = AcceptedRequestsFragment.class;
                break;
            case 2:
                fragmentClass = DeclinedRequestsFragment.class;
                break;
            default:
                break;
        }

        if (!mFragments.containsKey(fragmentClass) && fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If it throws, the error
                // is logged, nothing is cached, and this call returns null.
                TrackRequestsFragment trackRequestsTabFragment = fragmentClass.newInstance();
                trackRequestsTabFragment.setNavigationHandler(mNavigationHandler);
                // Arguments are set right after creation, while the fragment is not yet attached
                // to any manager.
                trackRequestsTabFragment.setArguments(mbundle);
                mFragments.put(fragmentClass, trackRequestsTabFragment);
            } catch (Exception e) {
                Log.e(TrackRequestsTabsAdapter.class.getSimpleName(), e.getMessage(), e);
            }
        }

        return mFragments.get(fragmentClass);
    }

    /**
     * Removes every cached fragment in one transaction. State loss is allowed, because the screen
     * also goes when its activity is stopped and destroyed, as on rotation.
     */
    public void destroyItems() {
        final FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments.values()) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle. Raising it without adding a case makes
        // getItem return null for the new position.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.track_request_tab_title_pending);
            case 1:
                return mContext.getString(R.string.track_request_tab_title_accepted);
            case 2:
                return mContext.getString(R.string.track_request_tab_title_rejected);
            default:
                // Positions without a case fall back to the superclass title.
                return super.getPageTitle(position);
        }
    }
}

/*
 * Supplies two user-selection tabs, a customer list and a selected-customer list, to a pager
 * through FragmentStatePagerAdapter. getItem maps a position to a fragment class and creates one
 * instance per class by reflection. It gives that instance the navigation handler and the
 * constructor's bundle, then caches it per class for reuse. destroyItems removes the cached
 * fragments through the support FragmentManager the pager uses. getCount and getPageTitle cover
 * positions 0 and 1 and must stay in step with getItem.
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
import by.soldalio.quadmaps.fragments.CustomerListFragment;
import by.soldalio.quadmaps.fragments.SelectedCustomerListFragment;
import by.soldalio.quadmaps.fragments.UserSelectionFragment;

import java.util.Map;
import java.util.WeakHashMap;

public class UsersTabsAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;
    protected BaseFragment.NavigationHandler mNavigationHandler;
    protected Map<Class<? extends UserSelectionFragment>, UserSelectionFragment> mFragments;
    /**
     * Set as arguments on both tabs, so each receives the same Bundle instance.
     */
    protected Bundle mbundle;
    /**
     * Same manager handed to the superclass, so destroyItems removes fragments from the manager
     * the pager added them to.
     */
    private final FragmentManager mFragmentManager;

    public UsersTabsAdapter(final FragmentActivity context, final BaseFragment.NavigationHandler navigationHandler, Bundle bundle) {
        super(context.getSupportFragmentManager());
        mFragmentManager = context.getSupportFragmentManager();
        mContext = context;

        mNavigationHandler = navigationHandler;

        mFragments = new WeakHashMap<>();
        mbundle = bundle;
    }

    @Override
    public UserSelectionFragment getItem(int i) {
        // Stays null for any index other than 0 or 1. The check below then skips creation, and the
        // final get returns null.
        Class<? extends UserSelectionFragment> fragmentClass = null;
        switch (i) {
            case 0:
                fragmentClass = CustomerListFragment.class;
                break;
            case 1:
                fragmentClass = SelectedCustomerListFragment.class;
                break;
            default:
                break;
        }

        if (!mFragments.containsKey(fragmentClass) && fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If it throws, the error
                // is logged and this call returns null.
                UserSelectionFragment userSelectionFragment = fragmentClass.newInstance();
                userSelectionFragment.setNavigationHandler(mNavigationHandler);
                // Arguments are set right after creation, while the fragment is not yet attached
                // to any manager.
                userSelectionFragment.setArguments(mbundle);
                mFragments.put(fragmentClass, userSelectionFragment);
            } catch (Exception e) {
                Log.e(UsersTabsAdapter.class.getSimpleName(), e.getMessage(), e);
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
        // Must match the cases in getItem and getPageTitle; a third page would need a case in
        // both.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.menu_title_filter_users);
            case 1:
                return mContext.getString(R.string.selected_users);
            default:
                // Positions without a case fall back to the superclass title.
                return super.getPageTitle(position);
        }
    }
}

/*
 * Supplies three settings tabs, status, profile and login, to a pager through
 * FragmentStatePagerAdapter. getItem maps a position to a fragment class and creates one instance
 * per class by reflection. It gives that instance the navigation handler and caches it, so later
 * calls for the same position return the same object. destroyItems removes the cached fragments
 * through the same support FragmentManager the pager uses. getCount and getPageTitle cover
 * positions 0 to 2 and must stay in step with getItem.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.settings.SettingsBaseTabFragment;
import by.soldalio.quadmaps.fragments.settings.SettingsLoginFragment;
import by.soldalio.quadmaps.fragments.settings.SettingsProfileFragment;
import by.soldalio.quadmaps.fragments.settings.SettingsStatusFragment;

import java.util.Map;
import java.util.WeakHashMap;

public class SettingsTabsAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;
    protected BaseFragment.NavigationHandler mNavigationHandler;
    /**
     * Keyed weakly by fragment class and holding at most one fragment per class; destroyItems
     * walks its values.
     */
    protected Map<Class<? extends SettingsBaseTabFragment>, SettingsBaseTabFragment> mFragments;
    /**
     * Same manager handed to the superclass, so destroyItems removes fragments from the manager
     * the pager added them to.
     */
    private final FragmentManager mFragmentManager;

    public SettingsTabsAdapter(final FragmentActivity context, final BaseFragment.NavigationHandler navigationHandler) {
        super(context.getSupportFragmentManager());
        mFragmentManager = context.getSupportFragmentManager();
        mContext = context;

        mNavigationHandler = navigationHandler;

        mFragments = new WeakHashMap<>();
    }

    @Override
    public SettingsBaseTabFragment getItem(int i) {
        // Stays null for any index outside 0 to 2. The check below then skips creation, and the
        // final get returns null, since nothing is ever stored under a null key.
        Class<? extends SettingsBaseTabFragment> fragmentClass = null;
        switch (i) {
            case 0:
                fragmentClass = SettingsStatusFragment.class;
                break;
            case 1:
                fragmentClass = SettingsProfileFragment.class;
                break;
            case 2:
                fragmentClass = SettingsLoginFragment.class;
                break;
            default:
                break;
        }

        if (!mFragments.containsKey(fragmentClass) && fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If it throws, the error
                // is logged, nothing is cached, and this call returns null.
                SettingsBaseTabFragment settingsBaseTabFragment = fragmentClass.newInstance();
                // Each new tab gets the adapter's navigation handler before it is cached.
                settingsBaseTabFragment.setNavigationHandler(mNavigationHandler);

                mFragments.put(fragmentClass, settingsBaseTabFragment);
            } catch (Exception e) {
                Log.e(SettingsTabsAdapter.class.getSimpleName(), e.getMessage(), e);
            }
        }

        return mFragments.get(fragmentClass);
    }

    /**
     * Removes every cached fragment in one transaction. State loss is allowed, because the settings
     * screen also goes when its activity is stopped and destroyed, as on rotation.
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
                return mContext.getString(R.string.settings_tab_title_status);
            case 1:
                return mContext.getString(R.string.settings_tab_title_profile);
            case 2:
                return mContext.getString(R.string.settings_tab_title_login);
            default:
                // Positions without a case fall back to the superclass title.
                return super.getPageTitle(position);
        }
    }
}

/*
 * Pages three place-list tabs in fixed order: created places, visited places and favourites. Each
 * tab's fragment is built on its first request and given the shared bundle and navigation handler.
 * It is then cached by its class, so later requests for that position return the same instance.
 * destroyItems removes every cached fragment from the activity's fragment manager in one
 * transaction.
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
import by.soldalio.quadmaps.fragments.PlaceListFragment;
import by.soldalio.quadmaps.fragments.place.PlaceCreateListFragment;
import by.soldalio.quadmaps.fragments.place.PlaceFavoriteListFragment;
import by.soldalio.quadmaps.fragments.place.PlaceVisitedListFragment;

import java.util.Map;
import java.util.WeakHashMap;

public class PlaceTabsAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager mFragmentManager;
    protected Context mContext;
    protected BaseFragment.NavigationHandler mNavigationHandler;
    /**
     * Keyed by fragment class, with one entry for each tab whose fragment has been created.
     */
    protected Map<Class<? extends PlaceListFragment>, PlaceListFragment> mFragments;
    protected Bundle mBundle;

    public PlaceTabsAdapter(FragmentActivity activity, BaseFragment.NavigationHandler navigationHandler, Bundle bundle) {
        super(activity.getSupportFragmentManager());
        mFragmentManager = activity.getSupportFragmentManager();
        mContext = activity;
        mNavigationHandler = navigationHandler;
        mBundle = bundle;

        mFragments = new WeakHashMap<Class<? extends PlaceListFragment>, PlaceListFragment>();
    }

    @Override
    public PlaceListFragment getItem(int position) {
        Class<? extends PlaceListFragment> fragmentClass = null;

        // Positions outside 0 to 2 leave the class null, so nothing is created and the lookup
        // returns null.
        switch (position) {
            case 0:
                fragmentClass = PlaceCreateListFragment.class;
                break;
            case 1:
                fragmentClass = PlaceVisitedListFragment.class;
                break;
            case 2:
                fragmentClass = PlaceFavoriteListFragment.class;
                break;
        }

        if (!mFragments.containsKey(fragmentClass) && fragmentClass != null) {
            try {
                // newInstance needs an accessible no-argument constructor; if creation fails, the
                // error is logged and null is returned for that position.
                final PlaceListFragment fragment = fragmentClass.newInstance();
                fragment.setBundle(mBundle);
                fragment.setNavigationHandler(mNavigationHandler);
                mFragments.put(fragmentClass, fragment);
            } catch (Exception e) {
                Log.e(PlaceTabsAdapter.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return mFragments.get(fragmentClass);
    }
    
    public void destroyItems() {
        // The fragments are removed from the manager but stay in the cache map.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        for (final Fragment fragment : mFragments.values()) {
            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.commit();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return mContext.getString(R.string.my_place_tab_create);
            }
            case 1: {
                return mContext.getString(R.string.my_place_tab_visit);
            }
            case 2: {
                return mContext.getString(R.string.my_place_tab_favorite);
            }
        }

        // Other positions fall back to the default title, which is null.
        return super.getPageTitle(position);
    }
    
    @Override
    public int getCount() {
        // Must match the three cases in getItem and getPageTitle.
        return 3;
    }
}

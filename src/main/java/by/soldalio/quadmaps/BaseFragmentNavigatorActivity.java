/*
 * Hosts the app's screens as fragments stacked in one container under a toolbar and a side drawer,
 * and handles runtime permissions, the user's language and place-visited prompts. onCreate wires
 * the layout, the drawer toggle and the left menu, then opens a default screen or reconnects
 * restored fragments. Fragments navigate through the handler methods. Each new screen is added on
 * top of the previous one, which is hidden, and a back-stack entry name always equals its
 * fragment's tag so the two can be matched later. onResume asks for missing permissions, and
 * onRequestPermissionsResult asks again for the denied ones. Between onStart and onStop the
 * activity is registered on EventBus, where PlaceVisitedEvent starts a server lookup followed by a
 * confirm dialog.
 */
package by.soldalio.quadmaps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.soldalio.quadmaps.dao.model.PointPlace;
import by.soldalio.quadmaps.events.OpenCameraEvent;
import by.soldalio.quadmaps.events.PlaceVisitedEvent;
import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.LeftMenuFragment;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.services.db.PlacePointDBService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.PlaceIdTask;
import by.soldalio.quadmaps.tasks.PlaceVisitedTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseFragmentNavigatorActivity extends BaseBillingActivity implements BaseFragment.NavigationHandler {

    /**
     * Separates the language from the country in a preferred-language string, so "pt;BR" gives
     * Locale("pt", "BR") in setLocale.
     */
    public static final String LANGUAGE_SPLIT_REGULAR_EXPRESSION = ";";

    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected Toolbar mToolbar;
    /**
     * Mirrors whether the drawer indicator is active. setDrawerEnabled returns early when asked
     * for this same value, so the field must match the real toolbar state. It starts false.
     */
    protected boolean mDrawerEnabled;

    /**
     * Stopped in onDestroy when it is non-null.
     */
    private Intent mIntentService;

    /**
     * Each load or visit call replaces the task held here with a new one.
     */
    private PlaceIdTask mPlaceIdTask;
    private PlaceVisitedTask mPlaceVisitedTask;

    /**
     * Application context, set in onCreate before onResume first calls checkPermission.
     */
    private Context mContext;
    private Activity activity;
    private FrameLayout mainLayout;

    protected Settings settings;
    protected Customer customer;
    /**
     * Takes the current user's advertisement-disabled flag. It stays false when no user is stored.
     */
    private boolean isShowBanner = false;

    public static final int PERMISSION_ALL_REQUEST_CODE = 1;
    public static final int PERMISSION_CAMERA_MEMORY_REQUEST_CODE = 2;
    public static final int PERMISSION_ALL_OPEN_MAP_REQUEST_CODE = 3;
    /**
     * True while a system permission request is pending, so requestPermissions asks only once.
     * checkPermission and every result branch set it back to false.
     */
    private boolean isStartPermission = false;
    /**
     * Counts permission results across all three request codes. onCreate and initPermision reset
     * it.
     */
    private int mPermissionResultCount = 0;

    @Override
    public void hideBanner() {
        // Drops the ABOVE rule so the container is no longer laid out above the banner view.
        remParamMainLayout();
    }

    @Override
    public void showBanner() {
        addParamMainLayout();
    }

    @Override
    public void resumeBanner() {

    }

    private void addParamMainLayout() {
        // The cast requires the container's parent to be a RelativeLayout. requestLayout is needed
        // for the changed rule to take effect.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerView);
        mainLayout.requestLayout();
    }

    private void remParamMainLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        // An anchor id of 0 clears the ABOVE rule that addParamMainLayout set.
        layoutParams.addRule(RelativeLayout.ABOVE, 0);
        mainLayout.requestLayout();
    }

    public void initBanner() {
        // Reloads the stored user each time. With no user, the banner flag keeps its previous
        // value.
        settings = Settings.getInstance();
        customer = settings.getCurrentUser();
        if (customer != null) {
            isShowBanner = customer.isAdvertisementDisabled();
        }
        getResources().getString(R.string.key_app);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first because every later findViewById, and initListener's
        // fragment lookup, read from it.
        setContentView(R.layout.activity_main);
        mainLayout = (FrameLayout) findViewById(R.id.container);
        initBanner();
        mContext = getApplicationContext();
        activity = this;

        // The toolbar and the drawer must be found before initDrawer, which builds the toggle from
        // them.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class).setAllError(this);

        initDrawer();
        // Needs a LeftMenuFragment at R.id.left_drawer in the layout. Without one the lookup
        // returns null and the call on it throws.
        initListener();

        // On a fresh start the subclass picks the first screen. After recreation the framework
        // restores the fragments itself, so restoreFragments only gives them the handler and
        // toolbar again, as createFragment does for new ones.
        if (savedInstanceState == null) {
            openDefaultFragment();
        } else {
            restoreFragments();
        }
        mPermissionResultCount = 0;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runtime permissions exist only from API 23. Older devices grant them at install, so
        // location starts at once. Because this runs on every resume, coming back to the activity
        // checks the permissions again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> listPermission = new ArrayList<>();
            listPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            listPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> needPermission = checkPermission(listPermission);
            if (!needPermission.isEmpty()) {
                requestPermissions(needPermission, PERMISSION_ALL_REQUEST_CODE);
            } else {
                initLocation();
            }
        } else {
            initLocation();
        }

    }

    /**
     * Empty hook for subclasses. It is called after initLocation once all requested permissions
     * are granted.
     */
    protected void startLocationUpdates() {

    }

    /**
     * Empty hook for subclasses. It runs when the permissions are already held, on devices below
     * API 23, and after a full grant.
     */
    protected void initLocation() {

    }

    /**
     * Opens the first screen on a fresh start. Subclasses usually do this through openFragment.
     */
    protected abstract void openDefaultFragment();

    @Override
    public void initPermision() {
        mPermissionResultCount = 0;
    }

    @Override
    public List<String> checkPermission(List<String> listPermission) {
        isStartPermission = false;
        List<String> needPermission = new ArrayList<>();

        for (String permission : listPermission) {
            if (ContextCompat.checkSelfPermission(mContext, permission)
                    != PackageManager.PERMISSION_GRANTED)
                needPermission.add(permission);
        }

        return needPermission;
    }

    @Override
    public void requestPermissions(List<String> needPermission, int permissionCode) {
        // The system request takes an array, so the list is copied into one of the same size.
        String[] perm = new String[needPermission.size()];
        needPermission.toArray(perm);
        // mPermissionResultCount counts the results. After the third one, a full or map request
        // finishes the activity, but the break still falls through to the request below. A camera
        // request instead reports OpenCameraEvent(false) and returns without asking again.
        if (mPermissionResultCount > 2) {
            switch (permissionCode) {
                case PERMISSION_ALL_REQUEST_CODE:
                    finish();
                    break;
                case PERMISSION_CAMERA_MEMORY_REQUEST_CODE:
                    EventBus.getDefault().post(new OpenCameraEvent(false));
                    return;
                case PERMISSION_ALL_OPEN_MAP_REQUEST_CODE:
                    finish();
                    break;
            }

        }
        // Only one system request runs at a time. While one is pending, further calls do nothing.
        if (!isStartPermission) {
            ActivityCompat.requestPermissions(activity, perm, permissionCode);
            isStartPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL_REQUEST_CODE:
                mPermissionResultCount++;

                // An interrupted request delivers empty arrays, and isComplitePermission would
                // call that a full grant, so the length is checked first. With empty arrays the
                // loop below finds nothing, and only the toast is shown.
                if (grantResults.length > 0 && isComplitePermission(grantResults)) {
                    initLocation();
                    startLocationUpdates();
                    isStartPermission = false;

                } else {
                    isStartPermission = false;

                    List<String> list = new ArrayList<>();
                    // Collects the permissions that were not granted so that only those are asked
                    // for again.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            list.add(permissions[i]);
                    }
                    if (!list.isEmpty()) {
                        requestPermissions(list, PERMISSION_ALL_REQUEST_CODE);
                    } else {
                        Toast.makeText(this, R.string.error_full_permission, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case PERMISSION_CAMERA_MEMORY_REQUEST_CODE: {
                // On a grant, subscribers receive OpenCameraEvent(true). On a denial they receive
                // false, and the missing permissions are asked for again under the camera code.
                mPermissionResultCount++;
                if (grantResults.length > 0 && isComplitePermission(grantResults)) {
                    isStartPermission = false;
                    EventBus.getDefault().post(new OpenCameraEvent(true));

                } else {
                    isStartPermission = false;

                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            list.add(permissions[i]);
                    }
                    if (!list.isEmpty()) {
                        EventBus.getDefault().post(new OpenCameraEvent(false));
                        requestPermissions(list, PERMISSION_CAMERA_MEMORY_REQUEST_CODE);
                    } else {
                        String permissionError = getString(R.string.error_full_permission);
                        Toast.makeText(this, permissionError, Toast.LENGTH_LONG).show();
                    }
                }

            }

            break;
            case PERMISSION_ALL_OPEN_MAP_REQUEST_CODE:
                mPermissionResultCount++;
                // On a full grant the map is opened through the openFragmentPermission hook, which
                // subclasses override.
                if (grantResults.length > 0 && isComplitePermission(grantResults)) {
                    isStartPermission = false;
                    openFragmentPermission();

                } else {
                    isStartPermission = false;

                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            list.add(permissions[i]);
                    }
                    if (!list.isEmpty()) {
                        // Map-opening denials are re-requested under the same code, so a grant on
                        // the retry opens the map.
                        requestPermissions(list, PERMISSION_ALL_OPEN_MAP_REQUEST_CODE);
                    } else {
                        String permissionError = getString(R.string.error_full_permission);
                        Toast.makeText(this, permissionError, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    /**
     * Empty hook, called after a grant under PERMISSION_ALL_OPEN_MAP_REQUEST_CODE.
     */
    protected void openFragmentPermission() {

    }

    private boolean isComplitePermission(int[] grantResults) {
        // Returns true only when every entry is PERMISSION_GRANTED. For example, {GRANTED, DENIED}
        // counts 1 of 2 and returns false. An empty array counts 0 >= 0 and returns true, which is
        // why callers test the length first.
        boolean stat = false;
        int count = 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                count++;

            }
        }

        if (count >= grantResults.length) {
            stat = true;
        }

        return stat;
    }

    protected void restoreFragments() {
        // Null entries and fragments that are not BaseFragment fail the instanceof test and are
        // skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.setNavigationHandler(this);
                baseFragment.initToolbar(mToolbar);
            }
        }
    }

    @Override
    public void openFragment(final Class<? extends BaseFragment> fragmentClass, final boolean addToBackStack, final Bundle args) {
        AsyncImageLoader.getInstance(this).clearMemoryCache();
        long time;
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            time = 2 * getResources().getInteger(android.R.integer.config_shortAnimTime);
        } else {
            time = 0;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openScreen(fragmentClass, addToBackStack, args);
            }
        }, time);

        closeDrawer();
    }

    private void openScreen(Class<? extends BaseFragment> fragmentClass, boolean addToBackStack, Bundle args) {
        try {
            // A non-empty back stack means the new screen sits above another one, so the toolbar
            // shows a back arrow instead of the drawer.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                setDrawerEnabled(false);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            BaseFragment fragment = createFragment(fragmentClass, args);
            // The same string serves as the fragment tag and the back-stack name. onBackPressed,
            // hideLastFragment and updateFromBackPressed rely on this to find a fragment from a
            // back-stack entry.
            String name = getTag(fragment);
            // The fragment is added, not replaced, so the one below stays alive until
            // hideLastFragment hides it.
            transaction.add(R.id.container, fragment, name);
            if (addToBackStack) {
                transaction.addToBackStack(name);
            }
            transaction.commit();
            // Posted rather than run directly, so it reads the back stack after this commit has
            // added its entry.
            hideLastFragment(0);
        } catch (Exception ex) {
            // Any failure, including a fragment class that cannot be created, is logged, and no
            // screen opens.
            Log.e(BaseFragmentNavigatorActivity.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    /**
     * Uses the same drawer-close delay as openFragment, then adds every class in order, one
     * transaction each. For [A, B, C], A and B are added hidden and C is shown. With
     * addToBackStack, each becomes its own entry, so Back steps through C, B, A.
     */
    public void openFragmentsChain(final List<Class<? extends BaseFragment>> fragmentClasses, final boolean addToBackStack, final Bundle args) {
        AsyncImageLoader.getInstance(this).clearMemoryCache();
        long time;
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            time = 2 * getResources().getInteger(android.R.integer.config_shortAnimTime);
        } else {
            time = 0;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openScreenCh(fragmentClasses, addToBackStack, args);
            }
        }, time);
        closeDrawer();

    }

    private void openScreenCh(List<Class<? extends BaseFragment>> fragmentClasses, boolean addToBackStack, Bundle args) {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0 || fragmentClasses.size() > 1) {
            // The field is set to true first so setDrawerEnabled(false) passes its equal-value
            // check and really locks the drawer, even when the field was already false.
            mDrawerEnabled = true;
            setDrawerEnabled(false);
        }
        for (int i = 0; i < fragmentClasses.size(); i++) {
            addChainFragment(i, fragmentClasses, addToBackStack, args);
        }
    }

    /**
     * Each fragment is committed on its own, so a failure at one index is logged and the rest of
     * the chain is still added.
     */
    private void addChainFragment(int i, List<Class<? extends BaseFragment>> fragmentClasses, boolean addToBackStack, Bundle args) {

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            BaseFragment fragment = createFragment(fragmentClasses.get(i), args);
            String name = getTag(fragment);
            transaction.add(R.id.container, fragment, name);
            if (addToBackStack) {
                transaction.addToBackStack(name);
            }
            if (i != fragmentClasses.size() - 1) {
                transaction.hide(fragment);
            }
            transaction.commit();
        } catch (Exception ex) {
            Log.e(BaseFragmentNavigatorActivity.class.getSimpleName(), ex.getMessage(), ex);
        }
    }

    /**
     * newInstance needs a public no-argument constructor and throws otherwise, which the callers
     * catch. All fragments in a chain receive the same args Bundle.
     */
    protected BaseFragment createFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) throws Exception {
        BaseFragment fragment = fragmentClass.newInstance();
        fragment.setHasOptionsMenu(true);
        fragment.setArguments(args);
        fragment.setNavigationHandler(this);
        fragment.initToolbar(mToolbar);
        return fragment;
    }

    /**
     * Does nothing when the state is unchanged. Enabling builds a new toggle through initDrawer,
     * because creating a toggle with the toolbar takes back the toolbar's navigation click from
     * the back-arrow listener set when disabling. Disabling locks the drawer closed, so it can't
     * be swiped open, and turns the navigation icon into Back.
     */
    protected void setDrawerEnabled(boolean value) {

        if (this.mDrawerEnabled == value) {
            return;
        }
        if (value) {
            initDrawer();
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.syncState();
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.syncState();
            mToolbar.setNavigationIcon(R.drawable.md_nav_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        this.mDrawerEnabled = value;
    }

    @Override
    public void openRootFragment(Class<? extends BaseFragment> fragmentClass, Bundle args) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack(getSupportFragmentManager().getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        openFragment(fragmentClass, true, args);
        setDrawerEnabled(true);

    }

    @Override
    public void closeFragment(BaseFragment fragment) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
            setDrawerEnabled(true);
        }
        updateFromBackPressed();
        AsyncImageLoader.getInstance(this).clearMemoryCache();
        super.onBackPressed();
    }

    @Override
    public void openActivity(Intent intent, boolean closeCurrent) {
        startActivity(intent);
        if (!closeCurrent) {
            finish();
        }
    }

    protected String getTag(Fragment fragment) {
        // Builds the class name plus the instance hash, for example "MainMapFragment_" followed by
        // its hash code, so two screens of one class get different tags unless their hash codes
        // match.
        return fragment.getClass().getSimpleName() + "_" + fragment.hashCode();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            if (isMainMapOnTop(fragmentManager)) {
                showCloseQuestionDialog();
            } else {
                openRootFragment(MainMapFragment.class, new Bundle());
            }
            return;
        }
        String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null && fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onClose();
        }

    }

    private boolean isMainMapOnTop(FragmentManager fragmentManager) {
        // Finds the top fragment by its back-stack name, which is also its tag.
        String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        return fragment != null && fragment instanceof MainMapFragment;
    }

    private void showCloseQuestionDialog() {
        // Skipped while a question dialog is already shown, so repeated Back presses don't stack
        // dialogs. The locale is applied first so the texts appear in the user's language.
        if (!DialogUtil.isQuestionDialogShow()) {
            initLocale();
            String message = getResources().getString(R.string.dialog_log_out_exit);
            String posButton = getResources().getString(R.string.dialog_button_ok);
            String negButton = getResources().getString(R.string.dialog_button_cancel);
            DialogUtil.showQuestionDialog(this, null, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button ends the activity. The negative listener does
                    // nothing.
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, posButton, negButton);
        }
    }

    protected void initLocale() {
        // Reloads the stored user and applies their preferred language when one is set. Through
        // setLocale, this also writes the preference back.
        settings = Settings.getInstance();
        customer = settings.getCurrentUser();
        if (customer != null) {
            String lang = customer.getPreferredLanguage();
            if (lang != null) {
                setLocale(lang);
            }
        }
    }

    protected void hideLastFragment(long delay) {
        // Hides the entry just below the top. With three entries, the one at index 1 is hidden.
        // With fewer than two entries, nothing is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    String name = getSupportFragmentManager().getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
                    Fragment fragment = fragmentManager.findFragmentByTag(name);
                    trans.hide(fragment);
                    trans.commit();
                }
            }
        }, delay);
    }

    private void updateFromBackPressed() {
        // Counterpart of hideLastFragment. Before the top entry is popped, the one below it is
        // shown again, told it is resuming, and given the toolbar.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            String name = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onResumeFromBackStack();
                baseFragment.initToolbar(mToolbar);
            }
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.show(fragment);
            trans.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every attached fragment receives the raw request code. Each call's exception is logged,
        // so one failing fragment does not stop the rest.
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                try {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } catch (Exception ex) {
                    Log.e(BaseFragmentNavigatorActivity.class.getSimpleName(), ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Empty subscriber for any posted event type, which subclasses can override.
     */
    public void onEvent(Object object) {

    }

    @Override
    protected void onDestroy() {
        if (mIntentService != null) {
            stopService(mIntentService);
        }
        super.onDestroy();
    }

    protected void exit() {
        // Clears the stored settings, then opens the unauthorised main screen and finishes this
        // one, since false is passed as closeCurrent.
        Settings.getInstance().clear();
        Intent intent = new Intent(getBaseContext(), NoAuthorizationMainActivity.class);
        openActivity(intent, false);
    }

    protected void initDrawer() {

        // The toggle is bound to the toolbar, so it drives the hamburger icon and its clicks.
        // Opening the drawer posts ON_PROFILE_UPDATE to subscribers and hides the keyboard.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                mToolbar,
                R.string.menu_drawer_open,
                R.string.menu_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                EventBus.getDefault().post(SimpleActionEvent.ON_PROFILE_UPDATE);
                hideSoftKeyboard();
            }
        };

        // setDrawerListener keeps a single listener, so a toggle rebuilt through setDrawerEnabled
        // replaces the old one.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void initListener() {
        LeftMenuFragment leftMenuFagment = (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        leftMenuFagment.setNavigationHandler(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the indicator match whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the change to the toggle, then applies the user's preferred language to the new
        // configuration again.
        mDrawerToggle.onConfigurationChanged(newConfig);
        initLocale();
    }

    public void closeDrawer() {
        // Does nothing until onCreate has found the drawer layout.
        if(mDrawerLayout == null) {
            return;
        }
        mDrawerLayout.closeDrawers();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers, at once, the latest event posted with postSticky for each
        // subscribed type, so a prompt posted while the activity was stopped still arrives. This
        // is paired with unregister in onStop.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    protected void loadPlaceInformation(final PointPlace pointPlace) {
        // Asks the server for the place by its server id. Only a non-null result leads to the
        // prompt, which uses the local pointPlace. Errors are only logged.
        mPlaceIdTask = new PlaceIdTask(this, new BaseTask.OnCallbackHandler<Place>() {
            @Override
            public void onSuccess(Place place) {
                if (place != null) {
                    onLoadPlaceSuccess(pointPlace);
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e(BaseFragmentNavigatorActivity.class.getSimpleName(), ex.getMessage(), ex);
            }
        });
        mPlaceIdTask.executeAsyncTask(pointPlace.getServerId());
    }

    private void onLoadPlaceSuccess(final PointPlace pointPlace) {
        // The question text reads "<visited message> <place name>". Confirming marks the place
        // visited locally and on the server, and records the visit time.
        initLocale();
        String message = getResources().getString(R.string.place_visited_message) + " " + pointPlace.getName();
        String posBut = getResources().getString(R.string.place_visited_ok);
        String negBut = getResources().getString(R.string.place_visited_cancel);
        DialogUtil.showQuestionDialog(this, null, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                visitedPlace(pointPlace.getServerId());
                updateVisitedTime(pointPlace);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // While getClickCancel() is 0 or 1, a cancel records the time and calls
                // addClickCancel. Once it reaches 2, a cancel marks the point visited locally
                // only, with no server call.
                if (pointPlace.getClickCancel() < 2) {
                    updateVisitedTime(pointPlace);
                    addClickCancel(pointPlace);
                } else {
                    DaoServiceFactory.getInstance().getService(PlacePointDBService.class).visitedPoint(pointPlace.getServerId());
                }
                DialogUtil.cancelQuestionDialog();
            }
        }, posBut, negBut);
    }

    protected void showPointsAddedDialog(String sum) {
        // Shows a custom dialog with the given text as its title and plays a tune. If the player
        // can't be created or started, the error is printed and the dialog still appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_points_added, null, false);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        try {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.tune);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView button = (TextView) dialogView.findViewById(R.id.submit);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(sum);
        button.setOnClickListener(v -> alertDialog.cancel());
        // Not cancelable, so only the submit button closes it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void onEvent(PlaceVisitedEvent placeVisitedEvent) {
        // Ignores events while any question dialog is open, so only one visited prompt, or none
        // next to the exit prompt, is shown at a time.
        if (!DialogUtil.isQuestionDialogShow()) {
            loadPlaceInformation(placeVisitedEvent.getPointPlace());
        }
    }

    /**
     * Sets the point's visit time in the local database by its server id.
     */
    protected void updateVisitedTime(PointPlace pointPlace) {
        DaoServiceFactory.getInstance().getService(PlacePointDBService.class).updateVisitedTime(pointPlace.getServerId());
    }

    protected void addClickCancel(PointPlace pointPlace) {
        DaoServiceFactory.getInstance().getService(PlacePointDBService.class).addClickCancel(pointPlace.getServerId(), this);
    }

    protected void visitedPlace(final String serverId) {
        // The point is marked visited locally before the server call. If the call fails,
        // deVisitedPoint undoes that. Either way, the open question dialog is closed.
        DaoServiceFactory.getInstance().getService(PlacePointDBService.class).visitedPoint(serverId);
        mPlaceVisitedTask = new PlaceVisitedTask(this, new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                DialogUtil.cancelQuestionDialog();
            }

            @Override
            public void onError(Exception ex) {
                DaoServiceFactory.getInstance().getService(PlacePointDBService.class).deVisitedPoint(serverId);
                DialogUtil.cancelQuestionDialog();
            }
        });
        mPlaceVisitedTask.executeAsyncTask(serverId);
    }

    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view or its window token there is nothing to hide the keyboard from,
        // so the method returns.
        if (getCurrentFocus() == null) {
            return;
        }
        IBinder binder = getCurrentFocus().getWindowToken();
        if (binder == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(binder, 0);
    }

    protected void setLocale(String lang) {
        // Null is treated as "def", which means the device language. In that case "def" itself is
        // stored, not the resolved code, so the preference keeps following the device. Input has
        // the form "lang;country": "pt;BR" gives Locale("pt", "BR"), while "pt" or "pt;" gives
        // Locale("pt"), because split drops the trailing empty part.
        if (lang == null) {
            lang = "def";
        }
        boolean isDefault = false;
        if (lang.equals("def")) {
            lang = Locale.getDefault().getLanguage();
            isDefault = true;
        }
        Locale locale;
        String[] parts = lang.split(LANGUAGE_SPLIT_REGULAR_EXPRESSION);
        String pref = parts[0];
        if (parts.length > 1 && !parts[1].isEmpty()) {
            String country = parts[1];
            locale = new Locale(pref, country);
        } else {
            locale = new Locale(pref);
        }

        // Changes the locale of this activity's resource configuration, then applies it so later
        // getString calls use it.
        getResources().getConfiguration().locale = locale;

        getResources().updateConfiguration(getResources().getConfiguration(),
                getResources().getDisplayMetrics());
        // The choice is saved on the user and in the settings only when a user is loaded.
        if (customer != null) {
            if (isDefault) {
                customer.setPreferredLanguage("def");
                settings.setPreferredLanguage("def");
            } else {
                customer.setPreferredLanguage(lang);
                settings.setPreferredLanguage(lang);
            }
            settings.setCurrentUser(customer);
        }
    }
}

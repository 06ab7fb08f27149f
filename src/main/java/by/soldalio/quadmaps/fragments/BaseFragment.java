/*
 * Shared base for the app's screens. It applies the customer's preferred language before inflating
 * the layout a subclass names, then calls the subclass hooks in a fixed order: mapViews once the
 * view exists and initActions once the activity is created. It starts and binds a background
 * service that uploads saved places, and it forwards places to that service only after the binding
 * callback has arrived. Between onStart and onStop it runs a network request manager and an
 * event-bus registration, and it routes navigation, permission and banner requests to a handler
 * supplied by the host.
 */
package by.soldalio.quadmaps.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.services.SendDirtyPlacesServices;
import by.soldalio.quadmaps.services.net.rest.QuadMapsRetrofitSpiceService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.CustomerIdTask;
import by.soldalio.quadmaps.tasks.SubscriptionTask;

import com.android.billingclient.api.BillingClient;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.octo.android.robospice.SpiceManager;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseFragment extends Fragment {

    /**
     * Language codes compared against the stored preference. DEFAULT means "follow the device
     * language" and is the value saved in that case; the split character separates a language from
     * an optional country, as in "pt;BR".
     */
    public static final String RUS = "ru";
    public static final String ENG = "en";
    public static final String DEFAULT = "def";
    public static final String DE = "de";
    public static final String ES = "es";
    public static final String AR = "ar";
    public static final String PT = "pt";
    public static final String TR = "tr";
    public static final String ZN = "zh";
    public static final String CN = "CN";
    public static final String LANGUAGE_SPLIT_REGULAR_EXPRESSION = ";";
    /**
     * Created with the fragment but only started in onStart and asked to stop in onStop, so
     * requests belong between those two calls.
     */
    protected SpiceManager mSpiceManager = new SpiceManager(QuadMapsRetrofitSpiceService.class);
    protected Settings settings;
    protected String language;
    protected Customer customer;
    protected Toolbar mToolbar;
    protected NavigationHandler mNavigationHandler;
    protected SubscriptionTask mSubscriptionTask;
    BillingClient billingClient;
    private Intent mIntentService;
    /**
     * Optional context set from outside; when present, onCreateView inflates through its inflater
     * instead of the one passed in.
     */
    private Context mContext;
    /**
     * True only from the service connection callback until onStop or a disconnect; sendPlace drops
     * places while it is false.
     */
    private boolean mBoundService = false;
    private ServiceConnection mServiceConnection;
    private SendDirtyPlacesServices mSendDirtyPlacesServices;
    private CustomerIdTask mUserIdTask;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied first so that strings in the inflated layout resolve in the
        // customer's language.
        initLocale();
        if (mContext != null) {
            // Inflating through the supplied context's inflater gives the views that context's
            // resources and theme.
            LayoutInflater wrappedInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return wrappedInflater.inflate(getLayoutResourceId(), container, false);
        }
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    /**
     * Reloads settings and the current customer, then switches resources to the customer's stored
     * language. With no customer or no stored preference the configuration is left alone. It also
     * fills the customer field that setLocale and loadUserInformation read.
     */
    protected void initLocale() {
        settings = Settings.getInstance();
        customer = settings.getCurrentUser();
        if (customer != null) {
            language = customer.getPreferredLanguage();
            if (language != null) {
                setLocale(language);
            }
        }
    }

    protected String getLanguage() {
        return Settings.getInstance().getLanguage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapViews(view);
        // The intent and connection are built here, after mapViews, and reused by onStart for
        // binding. The service is started explicitly so that it runs apart from this fragment's
        // binding.
        mIntentService = new Intent(getActivity(), SendDirtyPlacesServices.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Bound to the dirty places service, take its instance from the binder
                SendDirtyPlacesServices.SendDirtyPlacesBinder binder = (SendDirtyPlacesServices.SendDirtyPlacesBinder) service;
                mSendDirtyPlacesServices = binder.getService();
                mBoundService = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBoundService = false;
            }
        };
        getActivity().startService(mIntentService);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActions();
    }

    /**
     * cancel(true) also interrupts the running background thread; a null task is ignored.
     */
    @Deprecated
    protected void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Clears menu items left by a previous screen and keeps the toolbar for title updates. The
     * language refresh event depends on this having been called first.
     */
    public void initToolbar(Toolbar toolbar) {
        this.mToolbar = toolbar;
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
        }
    }

    protected abstract void mapViews(View view);

    protected abstract void initActions();

    @LayoutRes
    protected abstract int getLayoutResourceId();

    @StringRes
    protected abstract int getTitleName();

    /**
     * Because it takes Object and EventBus matches events by type, this receives and ignores every
     * event posted while the fragment is registered; subclasses add typed overloads for the events
     * they need.
     */
    public void onEvent(Object object) {

    }

    /**
     * Re-reads the title resource so it shows in the newly applied language; mToolbar must already
     * be set through initToolbar.
     */
    public void onEvent(RefreshLanguageEvent event) {
        mToolbar.setTitle(getTitleName());

    }

    /**
     * Starts the request manager and the event registration, then binds to the service with flags
     * of 0. Those flags do not create the service, so the bind relies on the start issued in
     * onViewCreated; the bound flag is set only when the connection callback arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
        EventBus.getDefault().register(this);

        // Bind to the dirty places service
        getActivity().bindService(mIntentService, mServiceConnection, 0);

    }

    @Override
    public void onStop() {
        mSpiceManager.shouldStop();
        EventBus.getDefault().unregister(this);
        // Unbind from the service
        if (mBoundService) {
            getActivity().unbindService(mServiceConnection);
            mBoundService = false;
        }
        super.onStop();
    }

    protected void sendPlace(PlaceAddFormDB dirtyPlace) {
        // Places sent before the binding completes, or after onStop, are dropped without being
        // queued.
        if (!mBoundService) {
            return;
        }
        mSendDirtyPlacesServices.sendPlace(dirtyPlace);
    }

    public void onClose() {
        mNavigationHandler.closeFragment(this);
    }

    public void setNavigationHandler(NavigationHandler navigationHandler) {
        this.mNavigationHandler = navigationHandler;
    }

    /**
     * Shows a short error toast and returns false when there is no active network. With no
     * attached activity it returns true and shows nothing, since the toast needs an activity.
     */
    protected boolean isNetworkConnected() {
        if (!(isNetworkConnection()) && getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_net), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reports a connection whenever the system reports any active network; a detached fragment
     * reports none.
     */
    protected boolean isNetworkConnection() {
        if (getActivity() == null)
            return false;
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm
                .hideSoftInputFromWindow((getView().getWindowToken()), 0);
    }

    @Override
    public void onDestroyView() {
        // Runs before super while the fragment's view, and so its window token, still exists. The
        // navigation handler is cleared afterwards, so it must be set again before onClose or
        // initBanner are used.
        hideKeyBoard();
        super.onDestroyView();
        mNavigationHandler = null;
    }

    /**
     * Accepts a language, optionally followed by ";" and a country, or DEFAULT. For example,
     * "pt;BR" gives Locale("pt","BR") and "pt;" gives Locale("pt"). Null or "def" use the device
     * language, but DEFAULT rather than the resolved code is stored back.
     */
    protected void setLocale(String lang) {
        if(lang == null) {
            lang = DEFAULT;
        }
        boolean isDefault = false;
        if (lang.equals(DEFAULT)) {
            isDefault = true;
            lang = Locale.getDefault().getLanguage();
        }

        String[] languages = lang.split(LANGUAGE_SPLIT_REGULAR_EXPRESSION);

        Locale myLocale = new Locale(languages[0]);
        if (languages.length > 1 && !languages[1].isEmpty()) {
            myLocale = new Locale(languages[0], languages[1]);
        }

        // updateConfiguration changes these Resources in place, so later lookups through them,
        // titles included, use the new locale.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        // The choice is saved on both the customer and settings and the customer is written back,
        // so initLocale on the next screen finds the same preference.
        if (customer != null) {
            if (isDefault) {
                customer.setPreferredLanguage(DEFAULT);
                settings.setPreferredLanguage(DEFAULT);
            } else {
                customer.setPreferredLanguage(lang);
                settings.setPreferredLanguage(lang);
            }

            settings.setCurrentUser(customer);
        }

    }

    /**
     * Fetches the customer's account data in the background and recomputes the subscription flag
     * from it. The customer must already be set, as by initLocale, because its id is read at once.
     * Afterwards a non-subscriber is moved off the normal map, settings are saved and a profile
     * update event is posted.
     */
    protected void loadUserInformation() {
        mUserIdTask = new CustomerIdTask(getActivity(), new BaseTask.OnCallbackHandler<CustomerLink>() {
            @Override
            public void onSuccess(CustomerLink response) {
                customer.setAvatarId(response.getAvatarId());
                if (response.getSubscriptionType() != null) {
                    // FULL_TIME always subscribes. MONTHLY subscribes only while today is before
                    // an expiration date in day.month.year form. Any other type, a missing type or
                    // a missing date unsubscribes. An unparseable date is only logged, which
                    // leaves the previous flag in place for the save and event below.
                    if (response.getSubscriptionType().equals("FULL_TIME")) {
                        settings.setSubscribed(true);
                    } else if (response.getSubscriptionType().equals("MONTHLY")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
                        if (response.getExpirationDate() != null && !response.getExpirationDate().isEmpty()) {
                            try {
                                Date expirationDate = formatter.parse(response.getExpirationDate());
                                Date date = new Date();
                                if (date.before(expirationDate)) {
                                    settings.setSubscribed(true);
                                } else {
                                    settings.setSubscribed(false);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            settings.setSubscribed(false);
                        }
                    } else {
                        settings.setSubscribed(false);
                    }
                } else {
                    settings.setSubscribed(false);
                }
                checkForMapType();
                settings.save();
                EventBus.getDefault().post(SimpleActionEvent.ON_PROFILE_UPDATE);
            }

            @Override
            public void onError(Exception e) {
                Log.e(BaseFragment.class.getSimpleName(), e.getMessage(), e);
            }
        });
        mUserIdTask.executeAsyncTask(customer.getId());

    }

    public void onResumeFromBackStack() {
    }

    /**
     * Reloads the customer and asks the host to show a banner unless ads are disabled for that
     * customer; with no customer nothing is shown.
     */
    protected void initBanner() {
        settings = Settings.getInstance();
        customer = settings.getCurrentUser();
        if (customer == null) {
            return;
        }
        if (!customer.isAdvertisementDisabled()) {
            mNavigationHandler.showBanner();
        }
    }

    /**
     * The normal tile source is kept only for subscribers; anyone else on it is switched to
     * satellite and the change is saved.
     */
    public void checkForMapType() {
        if (!settings.getSubscribed() && settings.getTileSource().equals(BaseMapFragment.TILE_SOURCE_NORMAL)) {
            settings.setTileSource(BaseMapFragment.TILE_SOURCE_SATELLITE);
            settings.save();
        }
    }

    /**
     * Runs the Play in-app review flow. The activity is checked again in the callback because the
     * request completes asynchronously, and the fragment may have been detached by then.
     */
    public void showRateApp() {
        ReviewManager manager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                if(getActivity() == null){
                    return;
                }
                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            } else {
                // There was some problem, continue regardless of the result.
            }
        });
    }

    /**
     * Offers the review after five whole days since first install, counted by integer division of
     * milliseconds by 86,400,000. For example, 4.9 days truncates to 4 and shows nothing. Any
     * failure, including a detached fragment, is only logged.
     */
    protected void checkForInstallationDays() {
        PackageInfo packageInfo;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
            Date installed = new Date(packageInfo.firstInstallTime);
            Date today = new Date();
            long diff = today.getTime() - installed.getTime();
            int numOfDays = (int) (diff / (1000 * 60 * 60 * 24));
            if (numOfDays >= 5) {
                showRateApp();
            }
            Log.d("checkForInstallationDays", "Installed: " + installed.toString());
            Log.d("checkForInstallationDays", "numOfDays: " + numOfDays);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRateAppFallbackDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Rate us")
                .setMessage("Liked us? Please rate us on play store")
                .setPositiveButton("Ok", (dialogInterface, i) -> {
                    //on positive button click
                })
                .setNegativeButton("Not now", (dialogInterface, i) -> {
                    //on negative button click
                })
                .setNeutralButton("Cancel", (dialogInterface, i) -> {
                    //neutral button click
                })
                .setOnDismissListener(dialogInterface -> {
                    //handle dismiss event
                });
        builder.show();
    }

    /**
     * Implemented by the hosting screen. Fragments hand it navigation, permission and banner
     * requests, and onClose calls closeFragment on it.
     */
    public interface NavigationHandler {
        List<String> checkPermission(List<String> permissions);

        void requestPermissions(List<String> permissionRequest, int requestPermissionsRequestCode);

        void initPermision();

        void openActivity(Intent intent, boolean isRemoveCurrentActivity);

        void openFragment(Class<? extends BaseFragment> clazz, final boolean addToBackStack, Bundle args);

        void openRootFragment(Class<? extends BaseFragment> clazz, Bundle args);

        void closeFragment(BaseFragment baseFragment);

        void showBanner();

        void resumeBanner();

        void hideBanner();
    }


    /**
     * A tab strip of the settings' look, as high as the theme's action bar, added to R.id.tab_layout.
     */
    protected PagerSlidingTabStrip addTabStrip(View view) {
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(getActivity());
        // The theme's action bar height is read as a pixel dimension and the attribute array is
        // recycled before use; the indicator height below is a raw pixel value.
        TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        tabs.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, actionBarSize));
        tabs.setShouldExpand(true);
        tabs.setBackgroundColor(getResources().getColor(R.color.black_gray));
        tabs.setTextColor(Color.WHITE);
        tabs.setDividerColor(getResources().getColor(R.color.black_gray));
        tabs.setIndicatorHeight(10);
        tabs.setIndicatorColor(getResources().getColor(R.color.primary));
        ((FrameLayout) view.findViewById(R.id.tab_layout)).addView(tabs);
        return tabs;
    }
}

/*
 * Sells app subscriptions through the Google Play Billing library and reports the result to the
 * app's server. initActions lists the two subscription product ids and connects a BillingClient.
 * Once connected, their details are queried and shown in a RecyclerView whose item click starts
 * the purchase flow. onPurchasesUpdated receives the outcome, turns the purchase into an
 * UpdateSubscription (type, expiration date, user id) and sends it with a SubscriptionTask. That
 * task's callback saves the subscribed flag and navigates on, and an optional Tracks argument
 * decides whether the screen just closes or opens the main map.
 */
package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.SubscriptionAdapter;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Subscription;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.models.net.UpdateSubscription;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SubscriptionTask;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.sql.DriverManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubscriptionFragment extends BaseFragment
        implements PurchasesUpdatedListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    protected SearchView mSearch;


    /**
     * Product ids for the SUBS query. They are filled in initActions before connecting, because
     * loadProducts reads them only after the connection succeeds.
     */
    private List skuList = new ArrayList();
    BillingClient billingClient;
    RecyclerView rvSubscription;
    SubscriptionAdapter subscriptionAdapter;


    protected SubscriptionTask mSubscriptionTask;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_subscription;
    }

    @Override
    protected int getTitleName() {
        return R.string.menu_title_subscription;
    }

    /**
     * Last purchase taken in onPurchasesUpdated; it keeps its value between callbacks, so a later
     * call with a null list reuses it.
     */
    private Purchase purchase;

    /**
     * Handles the server reply to the subscription update sent after a purchase.
     */
    private BaseTask.OnCallbackHandler<Subscription> mCallbackHandler = new BaseTask.OnCallbackHandler<Subscription>() {


        @Override
        public void onSuccess(Subscription result) {
            // On confirmation the screen closes if it was opened with a track, whatever the file
            // type. Without a track, Mapnik tiles are chosen and the main map becomes the root
            // screen. In both cases the subscribed flag is then saved in settings.
            if (result.getSubscriptionUpdated()) {

                if (tracks != null) {
                    if (tracks.getTrackFileType().equalsIgnoreCase("GPX")) {
                        onClose();
                    } else {
                        onClose();
                    }
                } else {
                    settings.setTileSource("Mapnik");
                    Bundle bundle = new Bundle();
                    mNavigationHandler.openRootFragment(MainMapFragment.class, bundle);
                }
                settings.setSubscribed(true);
                settings.save();

            } else {
                Toast.makeText(getActivity(), "Issue in Purchasing Item", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Exception e) {
            // The reply can arrive after the fragment is detached, when there is no activity to
            // show a toast on.
            if (getActivity() == null) return;
            Toast.makeText(getActivity(), "Issue in Purchasing Item", Toast.LENGTH_SHORT).show();
        }


    };
    private Tracks tracks;

    @Override
    protected void mapViews(View root) {
        initLocale();
        initBanner();
        // Settings are restored here so the callback and getTableViewerPlaceForm read stored
        // values such as the current user id.
        settings = Settings.getInstance();
        settings.restore();
        rvSubscription = (RecyclerView) root.findViewById(R.id.rvSubscription);
        Bundle args = getArguments();
        // Optional track passed by the opener under TRACK; it is null when there are no arguments
        // or no such entry.
        Tracks tracks = args != null ? (Tracks) args.getSerializable(TRACK) : null;
        this.tracks = tracks;
    }

    public static final String TRACK = "track";

    @Override
    protected void initActions() {

        isNetworkConnected();

        skuList.add("by.soldalio.quadmaps.oneyear.purchase");
        skuList.add("by.soldalio.quadmaps.onetime.purchase");
        setupBillingClient();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.inflateMenu(R.menu.menu_find);
        mToolbar.setTitle(getTitleName());
        mToolbar.setOnMenuItemClickListener(this);
        mSearch = (SearchView) mToolbar.getMenu().findItem(R.id.action_search).getActionView();
        mSearch.setVisibility(View.GONE);
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * The fragment itself is the purchase listener, so each purchase result arrives in
     * onPurchasesUpdated. Connecting is asynchronous, and products are loaded only from the setup
     * callback with an OK code. Other codes and a disconnect are just logged.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.


                    Log.e("In-App", "Service connected");
                    loadProducts();
                } else {
                    Log.e("In-App", "Service connected" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("In-App", "Service disconnected");
            }
        });
    }

    /**
     * Queries details of the listed ids as subscriptions. The list is shown only on an OK
     * response, so on failure the screen stays without products.
     */
    private void loadProducts() {
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, (billingResult1, list) -> {

                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initProductAdapter(list);
                }

            });
        } else
            DriverManager.println("Billing Client not ready");
    }

    private void initProductAdapter(List<SkuDetails> productDetail) {
        subscriptionAdapter = new SubscriptionAdapter(getActivity(), productDetail) {

            // Clicking an item opens the Play purchase dialog for that product; the outcome comes
            // back through onPurchasesUpdated.
            @Override
            public void onLikeClicked(SkuDetails details, int pos) {

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                billingClient.launchBillingFlow(requireActivity(), billingFlowParams);
            }
        };


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        rvSubscription.setLayoutManager(linearLayoutManager);
        rvSubscription.setAdapter(subscriptionAdapter);
    }

    /**
     * OK and ITEM_ALREADY_OWNED both send an UpdateSubscription to the server, but only OK
     * acknowledges the purchase. User cancellation, an unavailable service and all other codes do
     * nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (list != null) {
                    // Only the first purchase of the list is used and acknowledged.
                    purchase = list.get(0);

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(list.get(0).getPurchaseToken())
                                    .build();

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 ->
                            Log.e("onAcknowledgePurchase", "Purchase Acknowledged"));
                }
                // If the list was null, purchase holds whatever an earlier callback left; when
                // that is null, getTableViewerPlaceForm looks up owned subscriptions itself.
                UpdateSubscription defect = getTableViewerPlaceForm(purchase);
                mSubscriptionTask = new SubscriptionTask(getActivity(), mCallbackHandler);
                mSubscriptionTask.executeAsyncTask(defect);
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                break;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (list != null) {
                    purchase = list.get(0);
                }
                UpdateSubscription defect2 = getTableViewerPlaceForm(purchase);
                mSubscriptionTask = new SubscriptionTask(getActivity(), mCallbackHandler);
                mSubscriptionTask.executeAsyncTask(defect2);

                break;

        }
    }

    /**
     * Maps a purchase to the server form. The yearly product id gives FULL_TIME expiring one year
     * after the purchase day, and the other id gives MONTHLY expiring one month after. Any other
     * id gives NONE with an empty date, and a ParseException from getMonth leaves the date unset.
     * The user id from settings is set in every case.
     */
    protected UpdateSubscription getTableViewerPlaceForm(Purchase purchase1) {
        UpdateSubscription subscription = new UpdateSubscription();
        if (purchase1 != null) {
            if (purchase1.getSku().equals("by.soldalio.quadmaps.oneyear.purchase")) {
                subscription.setSubscriptionType("FULL_TIME");
                try {
                    subscription.setExpirationDate(getMonth(purchase1.getPurchaseTime(), 2));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else if (purchase1.getSku().equals("by.soldalio.quadmaps.onetime.purchase")) {
                subscription.setSubscriptionType("MONTHLY");
                try {
                    subscription.setExpirationDate(getMonth(purchase1.getPurchaseTime(), 1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                subscription.setSubscriptionType("NONE");
                subscription.setExpirationDate("");
            }
        } else {
            // With no purchase given, owned subscriptions are read from the billing client's local
            // query.
            Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);


            // If the query is not OK or the list is empty, neither type nor date is set, and only
            // the user id is sent.
            if (queryPurchase.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (queryPurchase.getPurchasesList() != null && queryPurchase.getPurchasesList().size() > 0) {
                    // The loop leaves purchase1 at the last entry, so with several subscriptions
                    // only the last one is mapped.
                    for (int i = 0; i < queryPurchase.getPurchasesList().size(); i++) {
                        purchase1 = queryPurchase.getPurchasesList().get(i);
                    }
                    if (purchase1 != null) {

                        if (purchase1.getSku().equals("by.soldalio.quadmaps.oneyear.purchase")) {
                            subscription.setSubscriptionType("FULL_TIME");
                            try {
                                subscription.setExpirationDate(getMonth(purchase1.getPurchaseTime(), 2));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if (purchase1.getSku().equals("by.soldalio.quadmaps.onetime.purchase")) {
                            subscription.setSubscriptionType("MONTHLY");
                            try {
                                subscription.setExpirationDate(getMonth(purchase1.getPurchaseTime(), 1));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            subscription.setSubscriptionType("NONE");
                            subscription.setExpirationDate("");
                        }

                    } else {
                        subscription.setSubscriptionType("NONE");
                        subscription.setExpirationDate("");
                    }


                }
            }
        }
        subscription.setUserId(settings.getCurrentUserId());
        return subscription;
    }

    /**
     * Returns the expiration date as dd.MM.yyyy in the default time zone. Formatting and reparsing
     * the purchase time drops the time of day. Type 1 then adds one month, and any other value
     * adds one year. Calendar clamps the day, so a purchase on the 31st followed by a 30-day month
     * expires on the 30th.
     */
    private String getMonth(long time, int type) throws ParseException {
        Date result;
        String mdate = new SimpleDateFormat("dd.MM.yyyy").format(new Date(time));
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Date date = format.parse(mdate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (type == 1) {
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.YEAR, 1);
        }

        result = calendar.getTime();

        return format.format(result);
    }

    /**
     * The banner is set up again when returning to this screen, since onDestroyView hides it.
     */
    @Override
    public void onResumeFromBackStack() {
        initBanner();
    }

    @Override
    public void onDestroyView() {
        // The banner is hidden before the view is torn down.
        mNavigationHandler.hideBanner();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


}

/*
 * Tests buying the map subscription and removing ads from the main map screen. openSubscription
 * waits for the map and a tile source and fires the toolbar's layer action. It waits until the
 * subscription list holds two rows and returns the row whose button text starts with the wanted
 * label. A purchase is recorded on BillingClient before the click. The result is read from
 * Settings, the map's tile provider and the server's subscriptionType field.
 */
package by.soldalio.quadmaps.billing;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.settings.SettingsTabsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The map subscription through the Play Billing stand-in and the ad removal through Checkout. */
public class PurchaseTest extends AppTest {

    /**
     * These are the product ids of the two buttons. The yearly one leads the server to FULL_TIME
     * and the monthly one to MONTHLY, as the tests check.
     */
    private static final String YEARLY = "by.soldalio.quadmaps.oneyear.purchase";
    private static final String MONTHLY = "by.soldalio.quadmaps.onetime.purchase";

    /** The map screen; its street layer item opens the subscription screen while unpaid. Returns its buy button with the label. */
    private static View openSubscription(MainActivity activity, int label) {
        waitFor(() -> activity.findViewById(R.id.mapView) != null && Settings.getInstance().getTileSource() != null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_layer_map, 0);
        waitFor(() -> activity.findViewById(R.id.rvSubscription) != null
                && ((RecyclerView) activity.findViewById(R.id.rvSubscription)).getChildCount() == 2);
        return buyButton(activity, label);
    }

    private static View buyButton(MainActivity activity, int label) {
        RecyclerView rows = activity.findViewById(R.id.rvSubscription);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView button = rows.getChildAt(i).findViewById(R.id.itemMonthlySubscribe);
            // The label only has to start the button text, so any text after it does not matter.
            if (button.getText().toString().startsWith(activity.getString(label))) {
                return button;
            }
        }
        // A missing label fails the test with the label in the message instead of returning null.
        throw new AssertionError("no button " + activity.getString(label));
    }

    private static String tileSourceName(MainActivity activity) {
        return ((MapView) activity.findViewById(R.id.mapView)).getTileProvider().getTileSource().name();
    }

    @Test
    public void unpaidSubscriptionStaysUnpaid() throws Exception {
        signIn("+375290000201", "password1", "Unpaid");
        MainActivity activity = SettingsTabsTest.openMain();
        openSubscription(activity, R.string.btn_purchase_monthly).performClick();
        waitFor(() -> true);
        assertNotNull(activity.findViewById(R.id.rvSubscription));
        assertFalse(Settings.getInstance().getSubscribed());
        // With no purchase recorded, the server still reports NONE and Settings keeps the MapBox
        // tile source.
        assertEquals("NONE", server.customer("+375290000201").get("subscriptionType").getAsString());
        assertEquals("MapBox", Settings.getInstance().getTileSource());
    }

    @Test
    public void recordedPurchaseIsReportedAndOpensStreetLayer() throws Exception {
        signIn("+375290000202", "password1", "Paid");
        MainActivity activity = SettingsTabsTest.openMain();
        View buy = openSubscription(activity, R.string.btn_purchase_yearly);
        // The purchase is recorded after the subscription screen is open and before the click that
        // starts the buy.
        BillingClient.recordTestPurchase(RuntimeEnvironment.getApplication(), YEARLY);
        buy.performClick();
        waitFor(() -> "FULL_TIME".equals(server.customer("+375290000202").get("subscriptionType").getAsString()));
        waitFor(() -> activity.findViewById(R.id.rvSubscription) == null && activity.findViewById(R.id.mapView) != null);
        assertTrue(Settings.getInstance().getSubscribed());
        // Settings stores Mapnik while the map's tile provider names its source Open Cycle Map,
        // and each is checked as it is.
        assertEquals("Mapnik", Settings.getInstance().getTileSource());
        assertEquals("Open Cycle Map", tileSourceName(activity));
    }

    @Test
    public void eachLabelledButtonBuysItsOwnProduct() throws Exception {
        signIn("+375290000204", "password1", "Month");
        MainActivity activity = SettingsTabsTest.openMain();
        View buy = openSubscription(activity, R.string.btn_purchase_monthly);
        BillingClient.recordTestPurchase(RuntimeEnvironment.getApplication(), MONTHLY);
        // The yearly button is clicked while only the monthly product is recorded, and the server
        // must stay at NONE. After that, the monthly button must buy its product.
        buyButton(activity, R.string.btn_purchase_yearly).performClick();
        idleTasks();
        assertEquals("NONE", server.customer("+375290000204").get("subscriptionType").getAsString());
        buy.performClick();
        waitFor(() -> "MONTHLY".equals(server.customer("+375290000204").get("subscriptionType").getAsString()));
    }

    @Test
    public void removeAdsReportsBillingUnavailable() throws Exception {
        signIn("+375290000203", "password1", "Ads");
        MainActivity activity = SettingsTabsTest.openMain();
        View removeAds = activity.findViewById(R.id.adMenuButton);
        removeAds.performClick();
        // Ad removal reports billing as unavailable with a toast. The button stays visible and the
        // ad flag stays false both locally and on the server.
        waitFor(() -> activity.getString(R.string.billing_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        assertFalse(Settings.getInstance().getCurrentUser().isAdvertisementDisabled());
        assertFalse(server.customer("+375290000203").get("advertisementDisabled").getAsBoolean());
    }
}

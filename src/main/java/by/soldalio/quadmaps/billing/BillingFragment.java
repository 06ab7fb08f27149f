/*
 * Lets a drawer fragment buy the ad-removal product through the Checkout owned by its host
 * activity, which must be a BaseBillingActivity. purchase waits for billing to be ready, then
 * opens a fresh purchase flow with a PurchaseListener. On success the listener marks the current
 * user in Settings, saves the settings and posts ON_ADVERTISEMENT_DISABLED on the default EventBus
 * for other screens. Unsupported billing, and any error other than a user cancel, is shown as a
 * toast.
 */
package by.soldalio.quadmaps.billing;

import android.widget.Toast;

import by.soldalio.quadmaps.BaseBillingActivity;
import by.soldalio.quadmaps.BaseBillingApplication;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.model.Settings;

import de.greenrobot.event.EventBus;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListenerAdapter;
import org.solovyev.android.checkout.ResponseCodes;

/**
 * Base of the drawer: buys the removal of ads through the activity's Checkout.
 */
public abstract class BillingFragment extends BaseFragment {

    /**
     * The shared settings object; the purchase listener writes the ad flag through it and saves
     * it.
     */
    protected Settings mSettingsModel = Settings.getInstance();

    protected void purchase() {
        // The cast throws ClassCastException if the host activity is not a BaseBillingActivity.
        final ActivityCheckout checkout = ((BaseBillingActivity) getActivity()).getCheckout();
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests, String product, boolean billingSupported) {
                if (!billingSupported) {
                    Toast.makeText(getActivity(), getString(R.string.billing_unavailable), Toast.LENGTH_LONG).show();
                    return;
                }
                // Destroying any earlier flow before creating a new one lets purchase be called
                // again after a previous attempt.
                checkout.destroyPurchaseFlow();
                checkout.createPurchaseFlow(new PurchaseListener());
                // Passing this flow routes the result to the PurchaseListener just created; the
                // null third argument sends no developer payload.
                requests.purchase(product, BaseBillingApplication.ADVERTISEMENT_DISABLED_ID, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * A bought removal is kept on the current user and announced to the screens.
     */
    private class PurchaseListener extends RequestListenerAdapter<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            mSettingsModel.getCurrentUser().setAdvertisementDisabled(true);
            mSettingsModel.save();
            EventBus.getDefault().post(SimpleActionEvent.ON_ADVERTISEMENT_DISABLED);
        }

        @Override
        public void onError(int response, Exception e) {
            // A cancel by the user is silent; every other response code shows the same message as
            // unsupported billing.
            if (response != ResponseCodes.USER_CANCELED) {
                Toast.makeText(getActivity(), getString(R.string.billing_unavailable), Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Holds the billing setup shared by the whole process: a Billing object with a public key and a
 * fallback inventory, a product list with one in-app product, and a Checkout built from both. The
 * constructor stores the instance in a static field. Activities read the checkout through get()
 * while their own fields are still being initialised.
 */
package by.soldalio.quadmaps;

import androidx.multidex.MultiDexApplication;

import java.util.Arrays;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;

public class BaseBillingApplication extends MultiDexApplication {

    public static final String ADVERTISEMENT_DISABLED_ID = "advertisement.disabled";

    @Nonnull
    private static BaseBillingApplication mInstance;

    @Nonnull
    private static final Products mProducts = Products.create()
            .add(ProductTypes.IN_APP, Arrays.asList(ADVERTISEMENT_DISABLED_ID));

    @Nonnull
    private final Billing mBilling = new Billing(this, new Billing.DefaultConfiguration() {

        @Override
        @Nonnull
        public String getPublicKey() {
            return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        }

        @Nullable
        @Override
        public Inventory getFallbackInventory(@Nonnull Checkout checkout, @Nonnull Executor onLoadExecutor) {
            // A fallback inventory is offered only when a Robotmedia database exists for this
            // context; returning null means there is no fallback.
            if (RobotmediaDatabase.exists(mBilling.getContext())) {
                return new RobotmediaInventory(checkout, onLoadExecutor);
            }
            return null;
        }
    });

    /**
     * Field initialisers run in declaration order, so mBilling and the static mProducts already
     * exist when this checkout is built.
     */
    private final Checkout checkout = Checkout.forApplication(mBilling, mProducts);

    public BaseBillingApplication() {
        // Set in the constructor rather than onCreate so get() works as soon as the application
        // object exists.
        mInstance = this;
    }

    public static BaseBillingApplication get() {
        return mInstance;
    }

    public Checkout getCheckout() {
        return checkout;
    }

}

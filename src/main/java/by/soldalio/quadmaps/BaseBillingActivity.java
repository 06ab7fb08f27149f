/*
 * Gives each subclassing activity a billing checkout tied to the application-wide Checkout. The
 * checkout is started in onCreate, receives activity results, and is stopped in onDestroy, so
 * purchase flows begun from the activity can complete.
 */
package by.soldalio.quadmaps;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;

public class BaseBillingActivity extends AppCompatActivity {

    /**
     * Built during field initialisation, before onCreate, so BaseBillingApplication.get() must
     * already return the instance its constructor stored.
     */
    @Nonnull
    protected final ActivityCheckout mCheckout = Checkout.forActivity(this, BaseBillingApplication.get().getCheckout());

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckout.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the checkout can finish a purchase request it launched from
        // this activity.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mCheckout.stop();
        super.onDestroy();
    }

    @Nonnull
    public ActivityCheckout getCheckout() {
        return mCheckout;
    }
}

/*
 * Lists billing SkuDetails as subscription rows, each with a purchase button, and leaves the
 * purchase action to subclasses. Position 0 gets a title header and a monthly label, and every
 * other position gets a yearly label, so the order of the caller's list decides which SKU is shown
 * as which. A button tap passes that row's SkuDetails and position to onLikeClicked.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import by.soldalio.quadmaps.R;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public abstract class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.PlaceViewHolder> {
    private Context mContext;
    private List<SkuDetails> mTracks;
    /**
     * Holds the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private PlaceViewHolder mPlaceViewHolder;

    public SubscriptionAdapter(Context context, List<SkuDetails> mTracks) {
        this.mContext = context;
        this.mTracks = mTracks;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscriberlist, parent, false);
        mPlaceViewHolder = new PlaceViewHolder(v);
        return mPlaceViewHolder;
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int i) {
        SkuDetails val = mTracks.get(i);
        TextView subscribeType = holder.itemView.findViewById(R.id.itemSubscribeType);
        TextView subscribePrice = holder.itemView.findViewById(R.id.itemSubscribePrice);
        TextView subscribeDesc = holder.itemView.findViewById(R.id.itemSubscribeDesc);
        Button btnPurchase = holder.itemView.findViewById(R.id.itemMonthlySubscribe);
        // The first row shows only the title and a button reading the monthly label, then " (",
        // the SKU price and ")". Price and description are written into their views but stay
        // hidden.
        if (i == 0) {
            subscribeType.setVisibility(View.VISIBLE);
            subscribePrice.setVisibility(View.GONE);
            subscribeDesc.setVisibility(View.GONE);
            subscribeType.setText(mContext.getResources().getString(R.string.subscription_title));
            subscribePrice.setText(val.getPrice());
            subscribeDesc.setText(val.getDescription());
            btnPurchase.setText(mContext.getResources().getString(R.string.btn_purchase_monthly) + " (" + val.getPrice() + ")");
        } else {
            subscribeType.setVisibility(View.GONE);
            subscribePrice.setVisibility(View.GONE);
            subscribeDesc.setVisibility(View.GONE);
            btnPurchase.setText(mContext.getResources().getString(R.string.btn_purchase_yearly) + " (" + val.getPrice() + ")");
        }
        // The lambda captures this bind's SkuDetails and position, and a rebind replaces it with
        // the current values.
        btnPurchase.setOnClickListener((view) -> onLikeClicked(val, i));
    }

    /**
     * Receives the tapped row's SKU and position from the button's click listener; what a tap does
     * is up to the subclass.
     */
    public abstract void onLikeClicked(SkuDetails sku, int index);

    @Override
    public int getItemCount() {
        return mTracks.size();
    }

    public static class PlaceViewHolder extends RecyclerView.ViewHolder {
        PlaceViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the error_net toast as a side effect when no network is found.
     */
    protected boolean isNetworkConnected() {
        if (!isNetworkConnection()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_net), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only that the system reports an active network; a null from getActiveNetworkInfo
     * means there is none.
     */
    protected boolean isNetworkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null;
    }
}

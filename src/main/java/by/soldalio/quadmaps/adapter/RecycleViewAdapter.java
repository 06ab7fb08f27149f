/*
 * Lists Place items as SquareCardView rows and routes a tap to a place screen through the
 * NavigationHandler. The click reads the model back from the tapped view, builds a bundle of its
 * id and status, and picks the screen by comparing the place's creator id with the current user id
 * from Settings.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.fragments.PlaceFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.views.SquareCardView;

import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.PlaceViewHolder>{
    private Context mContext ;
    private List<Place> mPlaces;
    private BaseFragment.NavigationHandler mNavigationHandler;
    /**
     * Holds the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private PlaceViewHolder mPlaceViewHolder;

    public RecycleViewAdapter(Context context , List<Place> places, BaseFragment.NavigationHandler mNavigationHandler) {
        this.mContext = context;
        this.mPlaces = places;
        this.mNavigationHandler = mNavigationHandler;
    }
    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_place,parent,false);
        mPlaceViewHolder = new PlaceViewHolder(v);
        return mPlaceViewHolder;
    }

    /**
     * The cast holds only if item_list_place inflates a SquareCardView as its root. A new listener
     * is set on each bind, replacing the one left from the row's previous position.
     */
    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int i) {
        ((SquareCardView)holder.itemView).setModel(mPlaces.get(i));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                Place val = ((SquareCardView)v).getModel();
                itemClick(val);
            }
        });
    }
    /**
     * Passes only the id and the status enum's name as strings, not the Place itself.
     * getPlaceStatus must be non-null here, or name() throws.
     */
    private Bundle initBundle(Place val) {
        Bundle bundle = new Bundle();
        bundle.putString("placeId", val.getId());
        bundle.putString("placeStatus", val.getPlaceStatus().name());
        return bundle;
    }

    private void itemClick(Place val) {
        // Settings are restored before the creator comparison below, which reads getCurrentUserId
        // from this instance.
        Settings settings = Settings.getInstance();
        settings.restore();
        // The network check in the next condition runs first and shows its toast whenever the
        // device is offline. This includes a non-SENT place that then opens anyway. Example:
        // offline plus status SENT gives only the toast; offline plus any other status gives the
        // toast and then the screen.
        Bundle bundle = initBundle(val);
        // Sent places need the network; other places can be opened offline
        if (isNetworkConnected() || !val.getPlaceStatus().equals(PlaceAddFormDB.PlaceStatus.SENT)) {
            mNavigationHandler.hideBanner();
                // Places created by the current user open MyPlaceFragment and all others open
                // PlaceFragment. getCreator() and its id must be non-null, or equals throws here.
                if (val.getCreator().getId().equals(settings.getCurrentUserId())) {
                    mNavigationHandler.openFragment(MyPlaceFragment.class, true, bundle);
                } else {
                    mNavigationHandler.openFragment(PlaceFragment.class, true, bundle);
                }
        }
    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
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

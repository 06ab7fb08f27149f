/*
 * Shows a list of Tracks in a RecyclerView, one SquareTracksView per row, and turns a tap on a row
 * into navigation through the NavigationHandler. Binding puts the model on the row view, and the
 * click listener reads it back from the tapped view, so the opened screen gets whichever track
 * that view holds at tap time. The userTracks flag, fixed at construction, picks the target: the
 * track editor, or the detail screen, which opens only when a network is present.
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
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.fragments.CreateTrackFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.views.SquareTracksView;

import java.util.List;

public class RecycleTracksAdapter extends RecyclerView.Adapter<RecycleTracksAdapter.TrackViewHolder>{
    private Context mContext ;
    private List<Tracks> mTracks;
    private BaseFragment.NavigationHandler mNavigationHandler;
    /**
     * Holds the most recently created holder; each onCreateViewHolder call replaces it.
     */
    private TrackViewHolder mTrackViewHolder;
    /**
     * Unboxed in itemClick, so a null value here would throw on the first tap.
     */
    private Boolean userTracks;

    public RecycleTracksAdapter(Context context , List<Tracks> list, BaseFragment.NavigationHandler mNavigationHandler,Boolean userTracks) {
        this.mContext = context;
        this.mTracks = list;
        this.mNavigationHandler = mNavigationHandler;
        this.userTracks = userTracks;
    }
    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_track, parent, false);
        mTrackViewHolder = new TrackViewHolder(v);
        return mTrackViewHolder;
    }

    /**
     * The cast holds only if item_list_track inflates a SquareTracksView as its root. A new
     * listener is set on each bind, replacing the one left from the row's previous position.
     */
    @Override
    public void onBindViewHolder(TrackViewHolder holder, int i) {
        ((SquareTracksView)holder.itemView).setModel(mTracks.get(i));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracks val = ((SquareTracksView)v).getModel();
                itemClick(val);
            }
        });
    }
    private Bundle initBundle(Tracks val) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("track", val);
        return bundle;
    }

    private void itemClick(Tracks val) {
        // When true, the editor opens at once, with no network check and no settings restore.
        if (userTracks){
            Bundle bundle = new Bundle();
            bundle.putSerializable("track", val);
            mNavigationHandler.openFragment(CreateTrackFragment.class, true, bundle);
        }else {
            // Settings are restored before the network check, so this also runs for taps that end
            // with no navigation.
            Settings settings = Settings.getInstance();
            settings.restore();
            Bundle bundle = initBundle(val);
            // When offline, isNetworkConnected has already shown the error toast, and the tap does
            // nothing more.
            if (!isNetworkConnected()) {
                return;
            }
            mNavigationHandler.hideBanner();
            mNavigationHandler.openFragment(TrackDetailFragment.class, true, bundle);
        }
    }
    @Override
    public int getItemCount() {
        return mTracks.size();
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        TrackViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows the error_net toast as a side effect when no network is found, so callers need not
     * show their own message.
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

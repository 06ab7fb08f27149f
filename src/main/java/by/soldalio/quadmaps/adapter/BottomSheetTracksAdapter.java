/*
 * Shows map clusters as bottom-sheet rows, each filled from JSON stored in the cluster's marker
 * title: owner name, avatar, track title and id. Binding parses that JSON, sets the texts, loads
 * the avatar as a circular image and wires a click that hands the track id and row position to the
 * subclass. The network helpers let subclasses check connectivity before acting, with a toast when
 * offline.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.util.AsyncImageLoader;

import java.util.List;

import org.json.JSONObject;
import org.osmdroid.bonuspack.clustering.StaticCluster;

/**
 * Lists clusters in a bottom sheet; subclasses decide what a row click does through onTrackClicked.
 */
public abstract class BottomSheetTracksAdapter extends RecyclerView.Adapter<BottomSheetTracksAdapter.BottomSheetTracksViewHolder> {

    private Context mContext;
    private List<StaticCluster> mStaticClusterList;
    private BottomSheetTracksViewHolder mBottomSheetTracksViewHolder;


    public BottomSheetTracksAdapter(Context context, List<StaticCluster> staticClusterList) {
        mContext = context;
        mStaticClusterList = staticClusterList;
    }

    @Override
    public BottomSheetTracksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bottom_sheet_dialog, parent, false);
        // Keeps the most recently created holder in a field as well as returning it.
        return mBottomSheetTracksViewHolder = new BottomSheetTracksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BottomSheetTracksViewHolder holder, final int position) {
        String ownerName, ownerAvatar, title, id;

        // The row's views are looked up by id on every bind, since the holder keeps no references
        // to them.
        StaticCluster staticCluster = mStaticClusterList.get(position);
        ImageView imgTrackOwner = holder.itemView.findViewById(R.id.imgTrackOwner);
        TextView txtTrackOwnerName = holder.itemView.findViewById(R.id.txtTrackOwnerName);
        TextView txtTrackName = holder.itemView.findViewById(R.id.txtTrackName);

        try {
            // The marker title carries the track data as JSON
            JSONObject jsonTitle = new JSONObject(staticCluster.getMarker().getTitle());
            // getString throws when a key is absent, so a title missing any of the four fields
            // skips the rest of the binding.
            ownerName = jsonTitle.getString("ownerName");
            ownerAvatar = jsonTitle.getString("ownerAvatar");
            title = jsonTitle.getString("title");
            id = jsonTitle.getString("id");

            txtTrackOwnerName.setText(ownerName);
            txtTrackName.setText(title);

            AsyncImageLoader.getInstance(holder.itemView.getContext()).loadCircleImageByUrl(imgTrackOwner, ownerAvatar);

            // The lambda captures the id and position seen by this bind; a later bind of the same
            // row replaces the listener.
            holder.itemView.setOnClickListener(view -> onTrackClicked(id, position));

        } catch (Exception e) {
            // Any parse or binding failure is only printed, and the row's views keep whatever they
            // showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mStaticClusterList.size();
    }

    abstract public void onTrackClicked(String id, int position);

    /**
     * Gives the same answer as isNetworkConnection, but also shows the error_net toast when there
     * is no network.
     */
    protected boolean isNetworkConnected() {
        if (!isNetworkConnection()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_net), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected boolean isNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network counts as connected; its connection state is not checked.
        return networkInfo != null;
    }


    public static class BottomSheetTracksViewHolder extends RecyclerView.ViewHolder {

        BottomSheetTracksViewHolder(View itemView) {
            super(itemView);
        }
    }


}

/*
 * Bottom sheet that lists map clusters in a RecyclerView and passes a tapped track id, with the
 * point type given at construction, to the caller's listener. The clusters, type and listener are
 * held only in fields set by the three-argument constructor. onCreateView builds a new adapter
 * over those clusters each time it runs, and the close icon dismisses the sheet.
 */
package by.soldalio.quadmaps.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.BottomSheetTracksAdapter;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.services.net.MapService;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.osmdroid.bonuspack.clustering.StaticCluster;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    protected BottomSheetTracksAdapter mAdapter;
    protected BaseFragment.NavigationHandler mNavigationHandler;
    ArrayList<StaticCluster> staticClusterArrayList;
    protected MapService.GeoPointType geoPointType;
    /**
     * The field shares its name with the callback interface below; the adapter reaches it through
     * BottomSheetDialog.this.
     */
    protected onItemClicked onItemClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.bottom_sheet_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_track);
        ImageView closeButton = view.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(view1 -> dismiss());
        // The adapter is also kept in mAdapter so subclasses can reach it after the view is built.
        recyclerView.setAdapter(mAdapter = new BottomSheetTracksAdapter(requireContext(),staticClusterArrayList) {
            @Override
            public void onTrackClicked(String trackId, int position) {
                // Passes the track id outward along with this sheet's point type; the position is
                // not used.
                BottomSheetDialog.this.onItemClicked.onClick(trackId, BottomSheetDialog.this.geoPointType);
            }
        });
        return view;
    }

    /**
     * Used by the system to recreate the sheet after process death or a configuration change. The
     * clusters and the listener are not kept, so a recreated sheet closes itself in onCreate.
     */
    public BottomSheetDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is null only when the no-argument constructor ran.
        if (staticClusterArrayList == null) {
            dismiss();
        }
    }

    /**
     * A null listener would make the first track tap throw, because onTrackClicked calls it
     * without a check.
     */
    public BottomSheetDialog(ArrayList<StaticCluster> staticClusterArrayList,MapService.GeoPointType type, onItemClicked onItemClicked) {
        this.staticClusterArrayList=staticClusterArrayList;
        this.geoPointType =type;
        this.onItemClicked=onItemClicked;
    }

    /**
     * Receives the clicked track id and the point type this sheet was built with.
     */
    public interface onItemClicked{
        void onClick(String id, MapService.GeoPointType type);
    }
}

/*
 * Shows one track's details and lets the user open it on a map, follow it, rate it, or request
 * access to a private track. mapViews binds the views and takes the Tracks passed under TRACK,
 * keeping its id in trackID. initActions then uses those views and that id to wire clicks, install
 * the toolbar fade and start two server requests. Each successful request replaces the tracks
 * field, so later clicks act on the newest server copy. Follow state lives in the shared settings
 * and is saved after each follow or unfollow, and setTrackDetails reads it back to label the
 * follow button.
 */
package by.soldalio.quadmaps.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.UpdateTrackEvent;
import by.soldalio.quadmaps.fragments.tracks.TrackFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.RequestTrackAccess;
import by.soldalio.quadmaps.models.net.TableRateTrack;
import by.soldalio.quadmaps.models.net.TableViewerTrackDetail;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.GetTrackDetailsByIDTask;
import by.soldalio.quadmaps.tasks.RateTrackTask;
import by.soldalio.quadmaps.tasks.RequestTrackAccessTask;
import by.soldalio.quadmaps.tasks.UpdateViewCountTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DataUtil;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.DownloadTask;

import de.greenrobot.event.EventBus;

/**
 * Every tappable view is handled by the single onClick switch below, which dispatches on the
 * clicked view's id.
 */
public class
TrackDetailFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    /**
     * Bounds for the detail toolbar's alpha: 0 is fully transparent and 1 is fully opaque.
     */
    public static final float ALPHA_MIN = 0;
    public static final float ALPHA_MAX = 1;
    /**
     * Argument key under which the caller must put a serializable Tracks for mapViews to read.
     */
    public static final String TRACK = "track";

    private static final String NAME_DIR = "quadmaps";

    private Settings mSettings;
    protected TextView mTxtToolBarTitle;
    protected ImageView mImgToolBarBack;
    private RelativeLayout mViewTopInfo;
    private Toolbar mToolBarFragment;
    private ScrollView mScrollPage;
    /**
     * Set to the screen width by onMeasureImageInfo and used as the scroll distance over which the
     * toolbar fades in.
     */
    private int mHeightAvatar;
    private ImageView imgTrackImage,imgOwnerAvatar;
    private TextView txtDescription,txtTrackOwnerName,txtTrackName,txtTrackDate,txtRating,txtView,txtFollow,txtDiscover,txtRate;
    /**
     * Replaced wholesale by each successful request callback, so clicks and redraws always use the
     * latest copy received.
     */
    private Tracks tracks;
    private RelativeLayout infoBar;
    /**
     * Copied once from the argument track; every request uses this id, even after tracks has been
     * replaced.
     */
    private String trackID;



    @Override
    protected void mapViews(View view) {
        initLocale();
        mToolBarFragment = view.findViewById(R.id.toolbarFragment);
        // The toolbar starts invisible so the square header image shows unobstructed until the
        // page scrolls.
        mToolBarFragment.setAlpha(ALPHA_MIN);
        mScrollPage = view.findViewById(R.id.scrollPage);

        mViewTopInfo = view.findViewById(R.id.rlImageInfo);
        // Must run before the page is laid out so the header already has its square height on
        // first draw.
        onMeasureImageInfo(mViewTopInfo);

        mTxtToolBarTitle = view.findViewById(R.id.imgEdit);
        mImgToolBarBack = view.findViewById(R.id.imgBack);
        txtFollow = view.findViewById(R.id.txtFollow);
        txtDescription = view.findViewById(R.id.txtDescription);
        imgTrackImage = view.findViewById(R.id.imgAvatar);
        txtTrackOwnerName = view.findViewById(R.id.txtTrackOwnerName);
        txtTrackName = view.findViewById(R.id.txtTrackName);
        txtTrackDate = view.findViewById(R.id.txtTrackDate);
        imgOwnerAvatar = view.findViewById(R.id.imgTrack);
        infoBar = view.findViewById(R.id.infoBar);
        txtDiscover = view.findViewById(R.id.txtDiscover);
        txtRate = view.findViewById(R.id.txtRate);
        txtView = view.findViewById(R.id.txtView);
        txtRating = view.findViewById(R.id.txtRating);


        mSettings = Settings.getInstance();
        mSettings.restore();

        // With no arguments, or no Tracks under TRACK, both tracks and trackID stay null.
        Bundle arguments = getArguments();
        tracks = arguments != null ? (Tracks) arguments.getSerializable(TRACK) : null;
        if (tracks != null) {
            trackID = tracks.getId();
        }


    }

    /**
     * The listeners and the scroll fade are installed before the two requests start; each
     * request's callback replaces tracks, so whichever finishes last leaves its copy in place.
     */
    @Override
    protected void initActions() {
        hideKeyBoard();

        mSettings = Settings.getInstance();
        mSettings.restore();

        txtFollow.setOnClickListener(this);
        mImgToolBarBack.setOnClickListener(this);
        infoBar.setOnClickListener(this);
        txtDiscover.setOnClickListener(this);
        txtRate.setOnClickListener(this);

        changesToolbarBackground();
        // The details fetch and the view-count update run independently, and neither waits for the
        // other.
        getTrackDetailsByIDApi();
        runUpdateViewCount();
    }

    /**
     * Hides the shared activity toolbar because this screen draws its own toolbar over the header
     * image.
     */
    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_track_detail;
    }

    /**
     * Returns 0 because the visible title is written into mTxtToolBarTitle by setTrackDetails
     * instead.
     */
    @Override
    protected int getTitleName() {
        return 0;
    }


    /**
     * Makes the header square by setting its height to the display width in pixels; on a 1080 px
     * wide screen the header is 1080 px tall and mHeightAvatar becomes 1080.
     */
    protected void onMeasureImageInfo(RelativeLayout viewTopInfo) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewTopInfo.getLayoutParams();
        lp.height = size.x;
        mHeightAvatar = size.x;
        viewTopInfo.setLayoutParams(lp);
    }

    /**
     * Coming back from the back stack, the shared toolbar is hidden again and the views are
     * redrawn from the tracks already held, without a new fetch.
     */
    @Override
    public void onResumeFromBackStack() {
        mToolbar.setVisibility(View.GONE);

        setTrackDetails();
    }

    /**
     * Toolbar alpha is scrollY divided by the header height, capped at 1; with a 1080 px header,
     * scrolling 540 px gives 0.5, and 1620 px gives 1.5, which is capped to 1.
     */
    private void changesToolbarBackground() {
        mScrollPage.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int scrollY = mScrollPage.getScrollY();
            if (scrollY > 0) {
                float alpha = (float) scrollY / mHeightAvatar;
                mToolBarFragment.setAlpha(Math.min(ALPHA_MAX, alpha));
            } else {
                mToolBarFragment.setAlpha(ALPHA_MIN);
            }
        });
    }


    /**
     * Fills every detail view from tracks; the rating and owner views are written only when those
     * parts are present, so otherwise they keep their current text.
     */
    private void setTrackDetails() {
        // The button reads Unfollow only when settings say a track is being followed and the
        // stored id equals this track's id; in every other case it reads Follow.
        if(settings.getFollowTrack() && settings.getTrackID().equals(trackID)) txtFollow.setText(requireActivity().getString(R.string.track_btn_unfollow));
        else{
            txtFollow.setText(requireActivity().getString(R.string.track_btn_follow));
        }
        txtDescription.setText(tracks.getDescription());
        AsyncImageLoader.getInstance(getContext()).loadImageTracksCustomer(imgTrackImage, tracks.getTrackImagePath());

        // The title shows the distance value as it comes, followed by the KM suffix.
        mTxtToolBarTitle.setText(requireActivity().getString(R.string.track_detail_title) + ": " + tracks.getDistance() + " KM");
        txtTrackName.setText(tracks.getTrackName());
        // A selected TextView is what lets a marquee ellipsis scroll, if the layout uses marquee
        // for the name.
        txtTrackName.setSelected(true);
        txtTrackDate.setText(DataUtil.getDate(getContext(),tracks.getCreatedOn()));
        txtView.setText(String.valueOf(tracks.getTrackViews()));

        if (tracks.getTrackRating() != null) {
            txtRating.setText(String.valueOf(tracks.getTrackRating().getAvgRating()));
        }

        if (tracks.getTrackOwner() != null) {
            txtTrackOwnerName.setText(tracks.getTrackOwner().getName());
            AsyncImageLoader.getInstance(getActivity()).loadCircleImageByUrl(imgOwnerAvatar, tracks.getTrackOwner().getAvatarId());
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }



    @Override
    public void onEvent(RefreshLanguageEvent event) {

    }



    /**
     * Routes each tap by view id to navigation, the access rules, the rate dialog or follow
     * handling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onClose();
                break;
            case R.id.infoBar:
                startUserProfile();
                break;
            case R.id.txtDiscover:
                // Access order: the owner always gets in, then any public track, then a private
                // track with no request yet offers a request dialog; otherwise the stored request
                // status decides. A status outside PENDING, ACCEPTED and DECLINED does nothing.
                // A track without an owner is nobody's own.
                if (tracks.getTrackOwner() != null && tracks.getTrackOwner().getId().equals(settings.getCurrentUserId()))
                    discoverTrack();
                else if (tracks.getPublic())
                    discoverTrack();
                else if(tracks.getTrackAccessStatus() == null || tracks.getTrackAccessStatus().isEmpty())
                    trackAccessDialog();
                else{
                    switch (tracks.getTrackAccessStatus()){
                        case "PENDING":
                            pendingAndDeclinedRequestDialog(getString(R.string.track_pending_request_dialog_title));
                            break;
                        case "ACCEPTED":
                            discoverTrack();
                            break;
                        case "DECLINED":
                            pendingAndDeclinedRequestDialog(getString(R.string.track_declined_request_dialog_title));
                            break;

                    }
                }
                break;
            case R.id.txtRate:
                showRateDialog();
                break;
            case R.id.txtFollow:
                // The button label itself is the follow state: text equal to the localized Follow
                // string means the track is not being followed yet.
                if(txtFollow.getText().equals(getString(R.string.track_btn_follow))) {
                    // The access rules are the same as for Discover, but an allowed tap follows
                    // the track instead of opening it.
                    if (tracks.getTrackOwner() != null && tracks.getTrackOwner().getId().equals(settings.getCurrentUserId()))
                        followTrack();
                    else if (tracks.getPublic())
                        followTrack();
                    else if (tracks.getTrackAccessStatus() == null || tracks.getTrackAccessStatus().isEmpty())
                        trackAccessDialog();
                    else {
                        switch (tracks.getTrackAccessStatus()) {
                            case "PENDING":
                                pendingAndDeclinedRequestDialog(getString(R.string.track_pending_request_dialog_title));
                                break;
                            case "ACCEPTED":
                                followTrack();
                                break;
                            case "DECLINED":
                                pendingAndDeclinedRequestDialog(getString(R.string.track_declined_request_dialog_title));
                                break;

                        }
                    }
                }else {
                    // Unfollowing empties the stored track id and file, clears the flag and track,
                    // then returns to the track list as the root screen.
                    settings.setTrackID("");
                    settings.setTrackFile("");
                    settings.setFollowTrack(false);
                    settings.setTracks(null);
                    mNavigationHandler.openRootFragment(TracksListFragment.class, null);
                }
                // Runs after both branches, so a follow or unfollow change is persisted either
                // way.
                settings.save();
                break;
        }
    }
    /**
     * On API 23 and above the write permission is checked at runtime; if it is missing, the
     * request (code 1) is started and false is returned at once, without waiting for the user's
     * answer.
     */
    private boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Storage Permission","Permission is granted");
                return true;
            } else {

                Log.v("Storage Permission","Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Storage Permission","Permission is granted");
            return true;
        }
    }
    /**
     * Skipped while a question dialog is already showing, so repeated taps do not stack dialogs;
     * only the positive button sends the access request.
     */
    private void trackAccessDialog() {
       if(!DialogUtil.isQuestionDialogShow()){

           String dialogTitle = getString(R.string.track_access_dialog_title);
           String positiveButton =getString(R.string.track_access_dialog_request_access);
           String negativeButton = getString(R.string.track_access_dialog_cancel);


           DialogInterface.OnClickListener positiveListener = (dialog, which) -> runTrackRequestTask();
           DialogInterface.OnClickListener negativeListener = (dialog, which) -> {};

           DialogUtil.showQuestionDialog(getActivity(), null,dialogTitle,positiveListener, negativeListener,positiveButton, negativeButton);

       }
    }
    /**
     * Shows the pending or declined message with an OK button that dismisses it; it is also
     * skipped while a question dialog is showing.
     */
    private void pendingAndDeclinedRequestDialog(String message) {
        if(!DialogUtil.isQuestionDialogShow()){
            DialogInterface.OnClickListener okListener = (dialog, which) -> dialog.dismiss();
            DialogUtil.showInfoDialog(getActivity(),message,okListener);
        }
    }

    /**
     * Sends trackID to request access; a failure shows a short toast using the
     * create_map_location_error string.
     */
    protected void runTrackRequestTask() {

        new RequestTrackAccessTask(getActivity(), new BaseTask.OnCallbackHandler<RequestTrackAccess>() {
            @Override
            public void onSuccess(RequestTrackAccess result) {
                onGetRequestAccessSuccess(result);
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(getActivity(), getString(R.string.create_map_location_error), Toast.LENGTH_SHORT).show();
            }
        }).executeAsyncTask(trackID);
    }

    /**
     * On success, an UpdateTrackEvent carrying this same track object is posted, and the object's
     * status is then set to PENDING, so the next Discover or Follow tap shows the pending dialog.
     */
    protected void onGetRequestAccessSuccess(RequestTrackAccess result) {
        if(result.getSuccess()){
            EventBus.getDefault().post(new UpdateTrackEvent(this.tracks));
            this.tracks.setTrackAccessStatus("PENDING");
        }

        else{
            // A response that is not successful shows the server's own message text.
            Toast.makeText(getActivity(),result.getMessage(),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The file type is matched case-insensitively against GPX, and any other type is passed on as
     * non-GPX; the URL is the configured server URL with the track's file path appended.
     */
    protected void discoverTrack() {
       if(tracks.getTrackFileType().equalsIgnoreCase("GPX")){
           Bundle bundle = new Bundle();
           bundle.putString("URL",getString(R.string.settings_server_url) + tracks.getTrackFilePath());
           bundle.putBoolean("isGPXFile",true);
           mNavigationHandler.openFragment(TrackFragment.class, true, bundle);
       }else{
           Bundle bundle = new Bundle();
           bundle.putString("URL",getString(R.string.settings_server_url) + tracks.getTrackFilePath());
           bundle.putBoolean("isGPXFile",false);
           mNavigationHandler.openFragment(TrackFragment.class, true, bundle);
       }
    }

    /**
     * Stores this track as the followed one, downloads its file as gpx or kml only when storage
     * permission is already granted, and then opens the main map in either case.
     */
    protected void followTrack() {
        if(tracks.getTrackFileType().equalsIgnoreCase("GPX")){
            settings.setFollowTrack(true);
            settings.setTrackID(trackID);
            settings.setTracks(tracks);

            if(isStoragePermissionGranted())
            new DownloadTask().execute(getString(R.string.settings_server_url) + tracks.getTrackFilePath() , "gpx",requireContext());

            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromTrackDetail",true);
            bundle.putBoolean("isGPXFile",true);
            bundle.putString("URL",getString(R.string.settings_server_url) + tracks.getTrackFilePath());
            mNavigationHandler.openFragment(MainMapFragment.class, true, bundle);
        }else{
            settings.setFollowTrack(true);
            settings.setTrackID(trackID);
            settings.setTracks(tracks);

            if(isStoragePermissionGranted())
            new DownloadTask().execute(getString(R.string.settings_server_url) + tracks.getTrackFilePath() , "kml",requireContext());

            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromTrackDetail",true);
            bundle.putBoolean("isGPXFile",false);
            bundle.putString("URL",getString(R.string.settings_server_url) + tracks.getTrackFilePath());
            mNavigationHandler.openFragment(MainMapFragment.class, true, bundle);
        }
        // Saves the follow settings once, after either file-type branch has run.
        settings.save();

    }

    /**
     * The rate dialog's submit button starts disabled. A track the user has already rated shows
     * that rating and hides submit, so only an unrated track can be submitted.
     */
    protected void showRateDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate_tracks, null, false);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();


        ImageView ivCancel = view.findViewById(R.id.ivCancel);
        Button btnSubmit = view.findViewById(R.id.submit);
        RatingBar rateTrack = view.findViewById(R.id.rateTrackView);
        TextView tvUserRate = view.findViewById(R.id.tvUserRate);
        TextView tvTotalRating = view.findViewById(R.id.tvTotalRating);
        TextView txtTotalRating1 = view.findViewById(R.id.txtTotalRating1);
        TextView txtTotalRating2 = view.findViewById(R.id.txtTotalRating2);
        TextView txtTotalRating3 = view.findViewById(R.id.txtTotalRating3);
        TextView txtTotalRating4 = view.findViewById(R.id.txtTotalRating4);
        TextView txtTotalRating5 = view.findViewById(R.id.txtTotalRating5);

        btnSubmit.setEnabled(false);

        if( tracks.getUserRating() == 0)
        btnSubmit.setVisibility(View.VISIBLE);
        else {
            rateTrack.setRating(tracks.getUserRating());
            tvUserRate.setText(String.valueOf(tracks.getUserRating()));
            btnSubmit.setVisibility(View.GONE);
        }


        // The per-star counts and the total are filled in only when rating data is present.
        if(tracks.getTrackRating()!=null){
            txtTotalRating1.setText(tracks.getTrackRating().getEachRateSum().getOne() + " " + getString(R.string.ratings));
            txtTotalRating2.setText(tracks.getTrackRating().getEachRateSum().getTwo() + " " + getString(R.string.ratings));
            txtTotalRating3.setText(tracks.getTrackRating().getEachRateSum().getThree() + " " + getString(R.string.ratings));
            txtTotalRating4.setText(tracks.getTrackRating().getEachRateSum().getFour() + " " + getString(R.string.ratings));
            txtTotalRating5.setText(tracks.getTrackRating().getEachRateSum().getFive() + " " + getString(R.string.ratings));

            tvTotalRating.setText(tracks.getTrackRating().getTotalRatings() + " " + getString(R.string.ratings));
        }
        // The label shows the rating truncated to an int, so 3.5 stars displays 3, and submit is
        // enabled only for ratings above 0.
        rateTrack.setOnRatingBarChangeListener(((ratingBar, rating, fromUser) -> {
            tvUserRate.setText(String.valueOf((int)ratingBar.getRating()));
            btnSubmit.setEnabled(ratingBar.getRating() > 0);

        }));


        ivCancel.setOnClickListener(view1 -> alertDialog.cancel());

        // The dialog closes before the request starts, and the star value is truncated to a whole
        // number, so 4.5 stars is sent as 4.
        btnSubmit.setOnClickListener(view1 -> {
            alertDialog.cancel();
            runRateTrack((int)rateTrack.getRating());
        });

        alertDialog.show();

    }

    /**
     * On success the returned track replaces tracks, but only the average rating label is redrawn
     * from it.
     */
    protected void runRateTrack(Integer rating) {
        new RateTrackTask(getActivity(), new BaseTask.OnCallbackHandler<Tracks>() {
            @Override
            public void onSuccess(Tracks tracks) {
                TrackDetailFragment.this.tracks =tracks;
                if (TrackDetailFragment.this.tracks.getTrackRating() != null) {
                    txtRating.setText(String.valueOf(TrackDetailFragment.this.tracks.getTrackRating().getAvgRating()));
                }
                Toast.makeText(getActivity(), getString(R.string.rate_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(getActivity(), getString(R.string.rate_failed), Toast.LENGTH_SHORT).show();
            }
        }).executeAsyncTask(getTableRateTrack(rating));
    }

    /**
     * Builds the rating request from the given value, this fragment's trackID and the current user
     * id stored in Settings.
     */
    protected TableRateTrack getTableRateTrack(Integer rating) {
        TableRateTrack tableRateTrack = new TableRateTrack();
        tableRateTrack.setRating(rating);
        tableRateTrack.setTrackId(trackID);
        tableRateTrack.setUserId(Settings.getInstance().getCurrentUserId());
        return tableRateTrack;
    }

    /**
     * Each time the screen's actions are set up, the server is asked to update the view count; on
     * success the returned track replaces tracks and only the views label is redrawn.
     */
    protected void runUpdateViewCount() {
        new UpdateViewCountTask(getActivity(), new BaseTask.OnCallbackHandler<Tracks>() {
            @Override
            public void onSuccess(Tracks tracks) {
                TrackDetailFragment.this.tracks =tracks;
                txtView.setText(String.valueOf(TrackDetailFragment.this.tracks.getTrackViews()));
            }
            @Override
            public void onError(Exception ex) {
                Toast.makeText(getActivity(), getString(R.string.view_count_failed), Toast.LENGTH_SHORT).show();
            }
        }).executeAsyncTask(trackID);
    }
    private void startUserProfile() {
        // A track without an owner has no profile to open.
        if (tracks.getTrackOwner() == null) {
            return;
        }
        // The owner's id is passed as userId; when it matches the current user, the user's own
        // profile screen opens instead of the public one.
        Bundle bundle = new Bundle();
        String id = tracks.getTrackOwner().getId();
        bundle.putString("userId", id);
        if (mSettings.getCurrentUserId().equals(id)){
            mNavigationHandler.openFragment(MyUserFragment.class, true, bundle);
        }else {
            mNavigationHandler.openFragment(UserFragment.class, true, bundle);
        }
    }


    /**
     * Fetches this track's full details; on success the result replaces tracks and all views are
     * redrawn, while a failure shows the view_count_failed message.
     */
    protected void  getTrackDetailsByIDApi(){
        new GetTrackDetailsByIDTask(getActivity(), new BaseTask.OnCallbackHandler<Tracks>() {
            @Override
            public void onSuccess(Tracks tracks) {
                TrackDetailFragment.this.tracks =tracks;
                setTrackDetails();
            }
            @Override
            public void onError(Exception ex) {
                Toast.makeText(getActivity(), getString(R.string.view_count_failed), Toast.LENGTH_SHORT).show();
            }
        }).executeAsyncTask(tableViewerTrackDetail());
    }

    /**
     * The request carries the track id and the last stored latitude and longitude, each turned
     * into text, so a latitude of 53.9 is sent as "53.9".
     */
    protected TableViewerTrackDetail tableViewerTrackDetail() {
        TableViewerTrackDetail  viewerTrackDetail = new TableViewerTrackDetail();
        viewerTrackDetail.setId(trackID);
        viewerTrackDetail.setLat(String.valueOf(Settings.getInstance().getLastLatitude()));
        viewerTrackDetail.setLng(String.valueOf(Settings.getInstance().getLastLongitude()));

        return viewerTrackDetail;
    }
}

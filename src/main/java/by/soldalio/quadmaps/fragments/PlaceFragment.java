/*
 * Shows one place, chosen by the id and status in the fragment arguments. A SENT place is fetched
 * from the server through PlaceIdTask. Any other status is read as a local draft through
 * PlaceAddFormDBService, which shows its send status and, for ERROR, a repeat button that marks
 * the draft DIRTY, saves it and sends it again. The favorite checkbox starts add or delete tasks,
 * updates the count on screen and posts a MessagePlaceEvent on the EventBus. initActions relies on
 * mStatus and mIdPlace being set by mapViews, and mModel stays null until a load succeeds, so
 * handlers that need it check it first.
 */
package by.soldalio.quadmaps.fragments;

import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB.PlaceStatus;
import by.soldalio.quadmaps.events.MessagePlaceEvent;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.UpdateRemovePlaceEvent;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.GetAddressTask;
import by.soldalio.quadmaps.tasks.PlaceAddFavorite;
import by.soldalio.quadmaps.tasks.PlaceDeleteFavorite;
import by.soldalio.quadmaps.tasks.PlaceIdTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DataUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Both listener interfaces are implemented, but onMenuItemClick handles no item and onClick does
 * all the work. startEditPlace does nothing here, and the edit icon is hidden.
 */
public class PlaceFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * For a SENT place this is the server id; for a draft it is a local row id that is parsed with
     * Long.parseLong.
     */
    protected String mIdPlace;
    private ScrollView mScrollPage;
    /**
     * Null until onLoadPlaceSuccess runs, and stays null if a draft row is missing.
     */
    protected Place mModel;
    private RelativeLayout mViewTopInfo;
    private RelativeLayout mViewNameInfo;
    private RelativeLayout mRlVisitorsAndFavorite;
    private TextView mTxtDate;
    protected TextView mTxtInfo;
    private TextView mTxtFavorite;
    private TextView mTxtVisitors;
    private TextView mTxtName;
    private ImageView mImgAvatar;
    private ImageView mImgMap;
    protected ImageView mImgToolBarBack;
    protected ImageView mImgToolBarEdit;
    private ImageView mImgAvatarCustomer;
    private CheckBox mCBFavorite;
    private CheckBox mCBVisitors;
    private Toolbar mToolBarFragment;
    /**
     * Set to the display width in pixels by onMeasureImageInfo; it is both the header height and
     * the divisor for the toolbar alpha.
     */
    private int mHeightAvatar;
    public static final float ALPHA_MIN = 0.0f;
    public static final float ALPHA_MAX = 1.0f;
    private GetAddressTask mAddressTask;
    /**
     * Filled with the place coordinates by runGetAddressTask before geocoding.
     */
    protected Location mSelectedLocation = new Location("gps");
    /**
     * First address line from reverse geocoding, passed to the map screen; null until a lookup
     * returns a result.
     */
    private String mAddress;
    protected PlaceStatus mStatus;
    /**
     * Argument keys read in mapViews; the status string is turned into a PlaceStatus by
     * PlaceStatus.forName.
     */
    public static final String PLACE_ID = "placeId";
    public static final String PLACE_STATUS = "placeStatus";
    private PlaceAddFavorite mPlaceAddFavorite;
    private PlaceDeleteFavorite mPlaceDeleteFavorite;
    private PlaceIdTask mPlaceIdTask;
    private Settings mSettings;
    private Button mBtnRepeat;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_place;
    }

    @Override
    protected int getTitleName() {
        return 0;
    }

    @Override
    protected void mapViews(View view) {
        initLocale();
        mToolBarFragment = view.findViewById(R.id.toolbarFragment);
        // The toolbar starts fully transparent, and the scroll listener fades it in.
        mToolBarFragment.setAlpha(ALPHA_MIN);
        mScrollPage = view.findViewById(R.id.scrollPage);
        mViewTopInfo = view.findViewById(R.id.rlImageInfo);
        mViewNameInfo = view.findViewById(R.id.rlNameInfo);
        // Sizes the header square before any data arrives, so the layout does not jump once the
        // image loads.
        onMeasureImageInfo(mViewTopInfo);
        mRlVisitorsAndFavorite = view.findViewById(R.id.rlVisitorsAndFavorite);
        mTxtName = view.findViewById(R.id.txtName);
        mTxtDate = view.findViewById(R.id.txtDate);
        mTxtInfo = view.findViewById(R.id.txtInfoText);
        mTxtFavorite = view.findViewById(R.id.txtFavorite);
        mTxtVisitors = view.findViewById(R.id.txtVisitors);
        mImgAvatar = view.findViewById(R.id.imgAvatar);
        mImgToolBarBack = view.findViewById(R.id.imgBack);
        mImgToolBarEdit = view.findViewById(R.id.imgEdit);
        mImgAvatarCustomer = view.findViewById(R.id.imgAvatarCustomer);
        mImgMap = view.findViewById(R.id.imgMap);
        mCBFavorite = view.findViewById(R.id.chbFavorite);
        mCBVisitors = view.findViewById(R.id.chbVisitors);
        mBtnRepeat = view.findViewById(R.id.btnRepeat);
        Bundle bundle = getArguments();
        mSettings = Settings.getInstance();
        mSettings.restore();
        mIdPlace = bundle.getString(PlaceFragment.PLACE_ID);
        // mStatus is later compared without a null check, so the arguments must carry a status
        // that forName recognises.
        mStatus = (PlaceStatus.forName(bundle.getString(PlaceFragment.PLACE_STATUS)));
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        // Hides the shared activity toolbar because fragment_place draws its own toolbarFragment.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initActions() {
        hideKeyBoard();
        mSettings = Settings.getInstance();
        mSettings.restore();
        // Only a sent place exists on the server; every other status is read from the local
        // database further down.
        if (mStatus.equals(PlaceStatus.SENT)) {
            loadPlaceInformation();
        }
        mViewNameInfo.setOnClickListener(this);
        mImgMap.setOnClickListener(this);
        mCBVisitors.setOnClickListener(this);
        mTxtVisitors.setOnClickListener(this);
        mCBFavorite.setOnClickListener(this);
        mImgToolBarEdit.setVisibility(View.GONE);
        mImgToolBarEdit.setOnClickListener(this);
        mImgToolBarBack.setOnClickListener(this);
        changesToolbarBackground();
        if (!mStatus.equals(PlaceStatus.SENT)) {
            PlaceAddFormDBService service = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
            // If the draft row is gone, nothing is shown and mModel stays null, so the null checks
            // in the click handlers make the clicks do nothing.
            PlaceAddFormDB modelDB = service.readById(Long.parseLong(mIdPlace));
            if (modelDB != null) {
                onLoadPlaceSuccess(Place.convert(modelDB, mSettings.getCurrentUser()), true);
            }
        }
        // The button is only made visible for ERROR drafts. A click re-reads the row, stores DIRTY
        // before sendPlace, hides the button and shows the dirty status text.
        mBtnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaceAddFormDBService service = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
                PlaceAddFormDB modelDB = service.readById(Long.parseLong(mModel.getId()));
                modelDB.setPlaceStatus(PlaceStatus.DIRTY);
                service.save(modelDB);
                sendPlace(modelDB);
                mBtnRepeat.setVisibility(View.GONE);
                mTxtDate.setText(R.string.place_status_dirty);
            }
        });
    }

    /**
     * Sets the header height to the display width, so a 1080-pixel-wide screen gets a 1080×1080
     * header. That same value becomes mHeightAvatar for the toolbar fade.
     */
    protected void onMeasureImageInfo(RelativeLayout view) {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int width = size.x;
        layoutParams.height = width;
        mHeightAvatar = width;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    protected void placeAddFavorite(String id) {
        // Disabled until the request finishes, so repeated taps cannot start overlapping tasks.
        mCBFavorite.setEnabled(false);
        mPlaceAddFavorite = new PlaceAddFavorite(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                onPlaceAddFavoriteSuccess();
            }

            @Override
            public void onError(Exception ex) {
                // The user's tap already checked the box, so a failed request unchecks it again.
                mCBFavorite.setEnabled(true);
                mCBFavorite.setChecked(false);
            }
        });
        mPlaceAddFavorite.executeAsyncTask(id);

    }

    /**
     * The count is raised locally instead of reloading the place. The event carries the id and the
     * new favorite state so other screens can follow.
     */
    private void onPlaceAddFavoriteSuccess() {
        mCBFavorite.setEnabled(true);
        mCBFavorite.setChecked(true);
        int favCount = mModel.getFavoritesCount() + 1;
        mModel.setFavoritesCount(favCount);
        mTxtFavorite.setText(String.valueOf(favCount));
        EventBus.getDefault().post(new MessagePlaceEvent(mModel.getId(), true));
    }

    protected void placeDeleteFavorite(String id) {
        // Mirrors placeAddFavorite: disabled while in flight, and re-checked on failure because
        // the tap had unchecked it.
        mCBFavorite.setEnabled(false);
        mPlaceDeleteFavorite = new PlaceDeleteFavorite(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void result) {
                onPlaceDeleteFavoriteSuccess();
            }

            @Override
            public void onError(Exception ex) {
                mCBFavorite.setEnabled(true);
                mCBFavorite.setChecked(true);
            }
        });
        mPlaceDeleteFavorite.executeAsyncTask(id);
    }

    private void onPlaceDeleteFavoriteSuccess() {
        mCBFavorite.setEnabled(true);
        mCBFavorite.setChecked(false);
        // The local count is lowered by one without re-fetching; the event reports the place as no
        // longer a favorite.
        int favCount = mModel.getFavoritesCount() - 1;
        mModel.setFavoritesCount(favCount);
        mTxtFavorite.setText(String.valueOf(favCount));
        EventBus.getDefault().post(new MessagePlaceEvent(mModel.getId(), false));
    }

    protected void loadPlaceInformation() {
        // A draft has only a local id, which the server does not know.
        if (!mStatus.equals(PlaceStatus.SENT)) {
            return;
        }
        // A server result is passed on with fromDB false, which enables geocoding and the creation
        // date.
        mPlaceIdTask = new PlaceIdTask(getActivity(), new BaseTask.OnCallbackHandler<Place>() {
            @Override
            public void onSuccess(Place result) {
                onLoadPlaceSuccess(result, false);
            }

            @Override
            public void onError(Exception ex) {
                onLoadPlaceFail();
            }
        });
        mPlaceIdTask.executeAsyncTask(mIdPlace);

    }

    /**
     * Returning from a later screen, such as an edit, reloads a sent place from the server. The
     * shared activity toolbar is hidden again because this screen draws its own.
     */
    @Override
    public void onResumeFromBackStack() {
        loadPlaceInformation();
        mToolbar.setVisibility(View.GONE);
    }

    private void changesToolbarBackground() {
        // Alpha is scrollY divided by the header height, capped at 1. With a 1080-pixel header, a
        // scroll of 540 gives 0.5, and 1500 gives 1.39, which is capped to 1.0. At the top the
        // alpha is 0.
        mScrollPage.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mScrollPage.getScrollY();
                if (scrollY > 0) {
                    float toolbarAlpha = (float) scrollY / mHeightAvatar;
                    mToolBarFragment.setAlpha(Math.min(ALPHA_MAX, toolbarAlpha));
                } else {
                    mToolBarFragment.setAlpha(ALPHA_MIN);
                }
            }
        });
    }

    private void onLoadPlaceSuccess(Place result, boolean fromDB) {
        // The model is stored before the activity check, so it is kept even when the fragment is
        // detached, but the views are left untouched then.
        mModel = result;
        if (getActivity() == null) {
            return;
        }
        if (!fromDB) {
            // Geocoding runs on whichever thread delivers the task callback and blocks it until
            // the Geocoder answers.
            runGetAddressTask();
            mTxtDate.setText(DataUtil.getDate(getActivity(), mModel.getCreationDate()));
        } else {
            // A draft has no visitor or favorite data worth showing, so that row is hidden and the
            // date line shows the send status instead.
            mRlVisitorsAndFavorite.setVisibility(View.GONE);
            int res = 0;
            switch (mModel.getPlaceStatus()) {
                case DIRTY:
                    res = R.string.place_status_dirty;
                    break;
                case ERROR:
                    // Only an ERROR draft offers the repeat button; DIRTY just shows its status
                    // text.
                    mBtnRepeat.setVisibility(View.VISIBLE);
                    res = R.string.place_status_error;
                    break;
                case SENT:
                    break;
                default:
                    break;
            }
            mTxtDate.setText(res);
        }
        mTxtFavorite.setText(String.valueOf(mModel.getFavoritesCount()));
        mTxtVisitors.setText(String.valueOf(mModel.getVisitorsCount()));
        // The creator is shown as name and surname joined by a space.
        mTxtName.setText(mModel.getCreator().getName() + " " + mModel.getCreator().getSurname());
        mTxtInfo.setText(mModel.getDescription());
        mCBFavorite.setChecked(mModel.getFavorite());
        AsyncImageLoader.getInstance(getActivity()).loadImagePlaceCustomer(mImgAvatar, mModel.getPictureId());
        AsyncImageLoader.getInstance(getActivity()).loadCircleImageByUrl(mImgAvatarCustomer, mModel.getCreator().getAvatarId());
        // Re-applies the square header height after the content is bound.
        onMeasureImageInfo(mViewTopInfo);
    }

    private void onLoadPlaceFail() {
        Toast.makeText(getActivity(), getResources().getString(R.string.place_data_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Cancels every task that this screen may have started before the views are released.
        cancelTask(mPlaceIdTask);
        cancelTask(mPlaceDeleteFavorite);
        cancelTask(mPlaceAddFavorite);
        super.onDestroyView();
    }

    /**
     * Opens the creator's profile. MyUserFragment is used when the creator id equals the signed-in
     * user id, otherwise UserFragment; both get the id under "userId".
     */
    private void startUserProfile() {
        String id = mModel.getCreator().getId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        if (mSettings.getCurrentUserId().equals(id)) {
            mNavigationHandler.openFragment(MyUserFragment.class, true, bundle);
        } else {
            mNavigationHandler.openFragment(UserFragment.class, true, bundle);
        }
    }

    private void startUserPlaceList() {
        // With no visitors there is nothing to list, so a tap does nothing.
        if (mModel.getVisitorsCount() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("placeId", mModel.getId());
            mNavigationHandler.openFragment(CustomerPlaceListFragment.class, true,
                    bundle);
        }
    }

    private void startMapPlace() {
        // The map screen is opened only with a network connection and a loaded model.
        if (!isNetworkConnected()) {
            return;
        }
        if (mModel == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putDouble("placeLat", mModel.getLocation().getLat());
        bundle.putDouble("placeLon", mModel.getLocation().getLon());
        bundle.putString("placeId", mModel.getId());
        // May be null if geocoding has not produced an address.
        bundle.putString("placeAddress", mAddress);
        bundle.putString("placeAvatarId", mModel.getPictureId());
        mNavigationHandler.openFragment(PlaceMapFragment.class, true,
                bundle);
    }

    /**
     * Reverse geocodes the place on the calling thread, using only the first result and its first
     * address line. On an IOException or an empty or null result mAddress keeps its previous value, so the
     * map screen may receive null.
     */
    protected synchronized void runGetAddressTask() {
        mSelectedLocation.setLongitude(mModel.getLocation().getLon());
        mSelectedLocation.setLatitude(mModel.getLocation().getLat());
        StringBuilder builder = new StringBuilder();
        try {
            List<Address> address = new Geocoder(getActivity(), Locale.getDefault())
                    .getFromLocation(mModel.getLocation().getLat(),
                            mModel.getLocation().getLon(), 1);
            if (address != null && address.size() > 0) {
                builder.append(address.get(0).getAddressLine(0));
                mAddress = builder.toString();
            }
        } catch (IOException e) {
            Log.e(PlaceFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // rlNameInfo, txtVisitors, chbVisitors and imgEdit return early while mModel is null;
            // startMapPlace and onFavoriteClick do their own checks.
            case R.id.rlNameInfo:
                if (mModel == null) {
                    return;
                }
                startUserProfile();
                break;
            case R.id.rlMap:
            case R.id.imgMap:
                startMapPlace();
                break;
            case R.id.txtVisitors:
            case R.id.chbVisitors:
                if (mModel == null) {
                    return;
                }
                startUserPlaceList();
                break;
            case R.id.chbFavorite:
                onFavoriteClick(v);
                break;
            case R.id.imgBack:
                // The back icon closes this fragment through the navigation handler instead of the
                // system back stack.
                mNavigationHandler.closeFragment(this);
                break;
            case R.id.imgEdit:
                if (mModel == null) {
                    return;
                }
                startEditPlace();
                break;
        }
    }

    /**
     * The checkbox state has already been toggled by the click, so checked means add and unchecked
     * means delete. The request uses mIdPlace, not the model id.
     */
    protected void onFavoriteClick(View v) {
        if (mModel == null) {
            return;
        }
        CheckBox chbFavorite = (CheckBox) v;
        if (chbFavorite.isChecked()) {
            placeAddFavorite(mIdPlace);
        } else {
            placeDeleteFavorite(mIdPlace);
        }
    }

    protected void startEditPlace() {

    }

    /**
     * A removal closes this screen. Any other update hides the shared toolbar again and reloads
     * the place, which only has an effect for SENT places. A null event is ignored.
     */
    public void onEvent(UpdateRemovePlaceEvent event) {
        if (event != null) {
            if (event.isUpdateRemove()) {
                mNavigationHandler.closeFragment(this);
            } else {
                mToolbar.setVisibility(View.GONE);
                loadPlaceInformation();
            }
        }
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        // Only a loaded sent place shows a date; a draft keeps its status text.
        if (mModel == null || !mStatus.equals(PlaceStatus.SENT)) {
            return;
        }
        // Reformats the creation date through DataUtil so it matches the newly chosen language.
        mTxtDate.setText(DataUtil.getDate(getActivity(), mModel.getCreationDate()));
    }
}

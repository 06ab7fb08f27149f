/*
 * Collects a description, a visibility switch and an optional photo for a point passed in the
 * arguments, then uploads it or stores it locally. mapViews finds the views, and initActions reads
 * the arguments and wires the clicks. A gallery result sets mAvatarFile. savePlace validates and
 * calls runSavePlaceTask, which opens a progress dialog. Either onSavePlaceSuccess or the
 * server-error branch of onSavePlaceFail closes that dialog. getPlaceDraft builds one object that
 * serves both as the network request, through convert, and as the local row.
 */
package by.soldalio.quadmaps.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.JSDialogUtils;
import by.soldalio.quadmaps.JSFileUtils;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SavePlaceTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DialogUtil;

import java.io.File;
import java.util.Locale;

/**
 * The form for a new place at the point picked on the map (arguments placeLat, placeLon,
 * placeDirty, placeTextLocation). Online it is sent at once; offline, or when the network fails,
 * it is kept as a local draft that the place screen sends later.
 */
public class CreatePlaceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code of JSDialogUtils.startGallery.
     */
    private static final int REQUEST_GALLERY = 101;

    protected EditText mEdtContent;
    protected SwitchCompat mSwitchInvisible;
    protected View mLayoutSwitch;
    protected ImageView mImgAvatar;
    protected Button mBtnSave;
    protected Button mBtnRemove;
    protected TextView mTxtAddress;
    /**
     * Null until a gallery pick returns a non-empty path. It goes to SavePlaceTask as the photo,
     * and its absolute path goes into the draft.
     */
    protected File mAvatarFile;
    /**
     * Set by savePlace before any task runs. getPlaceDraft reads it, so a draft built before
     * savePlace has a null description.
     */
    protected String mTextContent;

    private double mLat;
    private double mLon;
    /**
     * When true, the place is always stored as a draft, even with a network connection.
     */
    private boolean mDirty;
    private String mTextLocation;

    @Override
    protected void mapViews(View view) {
        initLocale();
        mEdtContent = view.findViewById(R.id.edtContent);
        mSwitchInvisible = view.findViewById(R.id.switchInvisible);
        mLayoutSwitch = view.findViewById(R.id.layoutSwitch);
        mImgAvatar = view.findViewById(R.id.imgAvatar);
        mBtnSave = view.findViewById(R.id.btnSave);
        mBtnRemove = view.findViewById(R.id.btnRemove);
        mTxtAddress = view.findViewById(R.id.txtAddress);
    }

    @Override
    protected void initActions() {
        // Needs mTxtAddress, so it must run after mapViews has found the views.
        initLocationAddress();
        mBtnSave.setOnClickListener(this);
        mBtnRemove.setOnClickListener(this);
        mImgAvatar.setOnClickListener(this);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(getTitleName());
        mToolbar.setVisibility(View.VISIBLE);
    }

    protected void initLocationAddress() {
        Bundle arguments = getArguments();
        // getArguments must not be null here. A missing key reads as 0.0, false or null.
        mLat = arguments.getDouble("placeLat");
        mLon = arguments.getDouble("placeLon");
        mDirty = arguments.getBoolean("placeDirty");
        mTextLocation = arguments.getString("placeTextLocation");
        // Locale.US keeps a dot as the decimal separator. For example, 53.9045 and 27.5615 show as
        // "53.90450, 27.56150".
        mTxtAddress.setText(mTextLocation != null ? mTextLocation
                : String.format(Locale.US, "%.5f, %.5f", mLat, mLon));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                savePlace();
                break;
            case R.id.btnRemove:
                removePlace();
                break;
            case R.id.imgAvatar:
                new JSDialogUtils(getActivity()).startGallery();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data leaves any earlier photo in place.
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = JSFileUtils.getPath(getActivity(), data.getData());
            // An empty path also keeps the previous photo.
            if (!path.isEmpty()) {
                mAvatarFile = new File(path);
                AsyncImageLoader.getInstance(getActivity()).loadImageByUri(mImgAvatar, path);
            }
        }
    }

    /**
     * A visible place needs a photo, and every place a description.
     */
    protected void savePlace() {
        mTextContent = mEdtContent.getText().toString().trim();
        // The photo check comes first, so with no photo and an empty description only the toast
        // appears. The description error shows only after a photo is chosen.
        if (mAvatarFile == null && mSwitchInvisible.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.create_place_save_error_pictures), Toast.LENGTH_SHORT).show();
        } else if (mTextContent.isEmpty()) {
            mEdtContent.setError(getResources().getString(R.string.registration_error_valid_empty));
        } else {
            // Disabling the button stops a second tap from starting another save. Only the
            // server-error branch turns it back on; the success path leaves the screen.
            mBtnSave.setEnabled(false);
            runSavePlaceTask();
        }
    }

    protected void runSavePlaceTask() {
        DialogUtil.showNotCancelableProgressDialog(getActivity(), R.string.create_place_save_title, R.string.create_place_save_main);
        // The draft path calls onSavePlaceSuccess itself, which closes the dialog opened just
        // above.
        if (mDirty || !isNetworkConnection()) {
            saveDraft();
            return;
        }
        // The request body comes from the draft's convert, and the photo travels separately as
        // mAvatarFile.
        new SavePlaceTask(getActivity(), new BaseTask.OnCallbackHandler<Place>() {
            @Override
            public void onSuccess(Place place) {
                onSavePlaceSuccess();
            }

            @Override
            public void onError(Exception e) {
                onSavePlaceFail(e);
            }
        }, mAvatarFile, 0, 0L, null).executeAsyncTask(getPlaceDraft().convert());
    }

    /**
     * A refusal of the server is shown; any other failure keeps the place as a draft.
     */
    protected void onSavePlaceFail(Exception e) {
        // Any other exception, such as a network failure, saves the place as a draft and then
        // continues as a success, closing the dialog and opening the map.
        if (!(e instanceof ServerException)) {
            saveDraft();
            return;
        }
        DialogUtil.cancelProgressDialog();
        mBtnSave.setEnabled(true);
        String message = e.getLocalizedMessage();
        // A null or empty server message falls back to the generic error text.
        DialogUtil.showInfoDialog(getActivity(), message == null || message.isEmpty()
                ? getString(R.string.create_map_location_error) : message);
    }

    protected void removePlace() {
    }

    private PlaceAddFormDB getPlaceDraft() {
        PlaceAddFormDB place = new PlaceAddFormDB();
        place.setUserId(settings.getCurrentUserId());
        place.setPlaceStatus(PlaceAddFormDB.PlaceStatus.DIRTY);
        place.setDescription(mTextContent);
        // The stored flag is the inverse of the switch: a checked switch saves personal as false.
        place.setPersonal(!mSwitchInvisible.isChecked());
        place.setGpsLat(mLat);
        place.setGpsLon(mLon);
        place.setLocationText(mTextLocation);
        // Null when no photo was picked; otherwise the absolute path of the chosen file.
        place.setPhotoFileUri(mAvatarFile == null ? null : mAvatarFile.getAbsolutePath());
        return place;
    }

    private void saveDraft() {
        // The row is saved before navigation, so the map screen opened next can already read it.
        DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class).save(getPlaceDraft());
        onSavePlaceSuccess();
    }

    private void onSavePlaceSuccess() {
        DialogUtil.cancelProgressDialog();
        // The new map screen shows the new place or draft.
        mNavigationHandler.openRootFragment(MainMapFragment.class, new Bundle());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_create_place;
    }

    @Override
    protected int getTitleName() {
        return R.string.title_place_new;
    }
}

package by.soldalio.quadmaps.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB.PlaceStatus;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.RemovePlaceEvent;
import by.soldalio.quadmaps.events.UpdateRemovePlaceEvent;
import by.soldalio.quadmaps.models.net.PlaceEditForm;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.PlaceRemoveTask;
import by.soldalio.quadmaps.tasks.UpdatePlaceTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DialogUtil;

import de.greenrobot.event.EventBus;

/**
 * Edit screen for an existing place, reusing the create form. Places still held locally (DIRTY or
 * ERROR) are saved and removed in the local store only; SENT places go through network tasks.
 */
public class EditPlaceFragment extends CreatePlaceFragment {

    public static final String PLACE_DISCRIPTION = "placeDescription";
    public static final String PLACE_ID = "placeId";
    public static final String PLACE_AVATAR_ID = "placeAvatarId";
    public static final String PLACE_PERSONAL = "placePersonal";
    public static final String PLACE_STATUS = "placeStatus";
    private PlaceRemoveTask mPlaceRemoveTask;
    private UpdatePlaceTask mUpdatePlaceTask;
    private PlaceAddFormDBService mPlaceAddFormDBService;

    private String mPlaceId;
    private String mPlaceAvatarId;

    /**
     * Default when no arguments are given; the status from arguments replaces it, so a missing
     * status string depends on how PlaceStatus.forName handles null.
     */
    private PlaceStatus mStatus = PlaceStatus.SENT;
    private PlaceAddFormDB mPlaceAddFormDB;

    @Override
    protected void initLocationAddress() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mEdtContent.setText(arguments.getString(PLACE_DISCRIPTION));
            // The switch shows "visible", so it is the inverse of the personal flag.
            mSwitchInvisible.setChecked(!arguments.getBoolean(PLACE_PERSONAL));
            mPlaceId = arguments.getString(PLACE_ID);
            mPlaceAvatarId = arguments.getString(PLACE_AVATAR_ID);
            // mStatus must stay non-null from here on: later code calls mStatus.equals without a
            // null check.
            mStatus = PlaceStatus.forName(arguments.getString(PLACE_STATUS));
            if (mPlaceAvatarId != null) {
                // The view is cleared before loading so an image left from an earlier bind does
                // not show while the new one loads.
                AsyncImageLoader.getInstance(getActivity())
                        .clearImageView(mImgAvatar);
                AsyncImageLoader.getInstance(getActivity()).
                        loadImagePlaceCustomer(mImgAvatar, mPlaceAvatarId);
            }
        }
        // The service must be set here, before any save or remove path uses it.
        mPlaceAddFormDBService = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);

        // Local-only places take their visibility from the stored form, not the arguments, and it
        // is locked because visibility cannot be changed for them here.
        if (mStatus.equals(PlaceStatus.DIRTY) || mStatus.equals(PlaceStatus.ERROR)) {
            // For local-only places the id must be the numeric database key; a non-numeric or null
            // id throws here.
            mPlaceAddFormDB = mPlaceAddFormDBService.readById(Long.parseLong(mPlaceId));
            mSwitchInvisible.setChecked(!mPlaceAddFormDB.getPersonal());
            mSwitchInvisible.setEnabled(false);
            mLayoutSwitch.setEnabled(false);
        }

    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
    }


    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initActions() {
        super.initActions();
        mBtnRemove.setVisibility(View.VISIBLE);
        mToolbar.setTitle(getResources().getString(R.string.title_place_edit));
    }

    @Override
    protected void savePlace() {
        // A visible place needs a picture: either a new file or the avatar it already has.
        if (mAvatarFile == null && mPlaceAvatarId == null && mSwitchInvisible.isChecked()) {
            Toast.makeText(getActivity(),
                    getString(R.string.create_place_save_error_pictures), Toast.LENGTH_SHORT).show();
        } else {
            mTextContent = mEdtContent.getText().toString();
            if (!mTextContent.isEmpty()) {
                // Save is disabled so a second tap cannot start a second save; every failure path
                // must enable it again.
                mBtnSave.setEnabled(false);
                runSavePlaceTask();
            } else {
                mEdtContent.setError(getResources().getString(R.string.registration_error_valid_empty));

            }
        }
    }

    @Override
    protected void runSavePlaceTask() {
        DialogUtil.showNotCancelableProgressDialog(
                getActivity(),
                R.string.create_place_save_title,
                R.string.create_place_save_main);
        PlaceEditForm placeEditForm = getPlaceEditForm();

        // A local-only place is rewritten in the local store and the screen closes, with no
        // network call. Without a new file, the photo path already stored is kept.
        if (mStatus.equals(PlaceStatus.DIRTY) || mStatus.equals(PlaceStatus.ERROR)) {
            mPlaceAddFormDB.setNewData(placeEditForm, mAvatarFile == null ?
                    mPlaceAddFormDB.getPhotoFileUri() :
                    mAvatarFile.getAbsolutePath());
            mPlaceAddFormDBService.save(mPlaceAddFormDB);
            // onSuccessRemove is reused here to close the screen and post refresh events.
            onSuccessRemove();
            DialogUtil.cancelNotCancelableProgressDialog();
        } else {
            mUpdatePlaceTask = new UpdatePlaceTask(
                    getActivity(),
                    new BaseTask.OnCallbackHandler<Void>() {
                        @Override
                        public void onSuccess(Void placeFull) {
                            onSaveSuccess();
                        }

                        @Override
                        public void onError(Exception e) {
                            onSavePlaceFail(e);
                        }
                    }, mAvatarFile);

            mUpdatePlaceTask.executeAsyncTask(placeEditForm);
        }
    }

    @Override
    protected void onSavePlaceFail(Exception e) {
        // This clears the ordinary progress dialog, while runSavePlaceTask shows the
        // not-cancelable one.
        DialogUtil.cancelProgressDialog();
        mBtnSave.setEnabled(true);
        if (e instanceof ServerException) {
            DialogUtil.showInfoDialog(getActivity(), getResources().getString(R.string.update_map_location_error));
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.create_map_location_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void onSaveSuccess() {
        // false means "updated, not removed"; MyPlaceFragment reloads the place when it gets this.
        EventBus.getDefault().post(new UpdateRemovePlaceEvent(false));
        DialogUtil.cancelProgressDialog();
        mBtnSave.setEnabled(true);
        mToolbar.setVisibility(View.VISIBLE);

    }

    private PlaceEditForm getPlaceEditForm() {
        PlaceEditForm placeEditForm = new PlaceEditForm();
        placeEditForm.setId(mPlaceId);
        // personal is the inverse of the visibility switch, as in initLocationAddress.
        placeEditForm.setPersonal(!mSwitchInvisible.isChecked());
        placeEditForm.setDescription(mTextContent);
        return placeEditForm;
    }

    @Override
    protected void removePlace() {
        // Removing a SENT place needs the server, so with no network the dialog is not shown.
        // Local-only places can always be removed.
        if (!mStatus.equals(PlaceStatus.SENT) || isNetworkConnected()) {
            showQuestionRemoveDialog();
        }
    }

    private void onRemoveConfirmed() {
        // Disabled so a second confirm cannot start a second removal; it is enabled again only if
        // the network removal fails.
        mBtnRemove.setEnabled(false);

        if (mStatus.equals(PlaceStatus.DIRTY) || mStatus.equals(PlaceStatus.ERROR)) {
            PlaceAddFormDB placeAddFormDB = mPlaceAddFormDBService
                    .readById(Long.parseLong(mPlaceId));
            mPlaceAddFormDBService.delete(placeAddFormDB);
            this.onSuccessRemove();
        } else {
            mPlaceRemoveTask = new PlaceRemoveTask(
                    getActivity(),
                    new BaseTask.OnCallbackHandler<Void>() {
                        @Override
                        public void onSuccess(Void someObject) {
                            onSuccessRemove();
                        }

                        @Override
                        public void onError(Exception ex) {
                            mBtnSave.setEnabled(true);
                            mBtnRemove.setEnabled(true);
                        }
                    });
            mPlaceRemoveTask.executeAsyncTask(mPlaceId);
        }
    }

    private void onSuccessRemove() {
        // The fragment is closed first, then the local copy is deleted by id, then listeners are
        // told; true marks a removal.
        mNavigationHandler.closeFragment(this);
        mPlaceAddFormDBService.deletePointPlace(mPlaceId);
        EventBus.getDefault().post(new RemovePlaceEvent(mPlaceId));
        EventBus.getDefault().post(new UpdateRemovePlaceEvent(true));
    }

    private void showQuestionRemoveDialog() {
        String titleText = getResources().getString(R.string.place_remove_message);

        String posButtonText = getResources().getString(R.string.place_remove_ok);
        String negButtonText = getResources().getString(R.string.place_remove_cancel);

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRemoveConfirmed();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtil.cancelQuestionDialog();
            }
        };

        DialogUtil.showQuestionDialog(getActivity(),
                null,
                titleText,
                positiveListener,
                negativeListener,
                posButtonText,
                negButtonText);
    }

}

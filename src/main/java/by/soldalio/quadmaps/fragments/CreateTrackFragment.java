/*
 * Form to create, edit or delete one's own track through three server tasks. mapViews reads the
 * optional Tracks argument. initActions wires the clicks, resets the selected-user lists in
 * settings (prefilled with the accepted users when editing) and fills the form. Two activity
 * results set mAvatarFile and mTrackFile. saveTrack validates and builds a TrackAddForm whose user
 * ids come from settings. runTask disables the buttons and shows progress, and TrackCallback
 * either leaves the screen or turns the buttons back on. Settings is state shared with
 * UserSelectionFragment, so the users-button count is refreshed on return.
 */
package by.soldalio.quadmaps.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.JSDialogUtils;
import by.soldalio.quadmaps.JSFileUtils;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.RefreshTrackListEvent;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.models.net.Track;
import by.soldalio.quadmaps.models.net.TrackAddForm;
import by.soldalio.quadmaps.models.net.Tracks;
import by.soldalio.quadmaps.tasks.AddTrackTask;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.DeleteTrackTask;
import by.soldalio.quadmaps.tasks.EditTrackTask;
import by.soldalio.quadmaps.util.AsyncImageLoader;
import by.soldalio.quadmaps.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates one's own track, or edits and deletes it (argument "track", a Tracks). A new track needs
 * its image and its GPX or KML file; the users of a private track are picked in
 * UserSelectionFragment, which keeps them in Settings.
 */
public class CreateTrackFragment extends BaseFragment implements View.OnClickListener {
    public static final String TRACK = "track";
    /**
     * Request code of JSDialogUtils.startGallery.
     */
    private static final int REQUEST_GALLERY = 101;
    /**
     * This is started through the activity, so its result reaches onActivityResult here only if
     * the activity passes it on to the fragment.
     */
    private static final int REQUEST_TRACK_FILE = 102;

    /**
     * Null means create mode. It decides the title, the required inputs and whether AddTrackTask
     * or EditTrackTask runs.
     */
    private Tracks mTrack;
    private File mAvatarFile;
    private File mTrackFile;

    private ImageView mImgAvatar;
    private EditText mEdtName;
    private EditText mEdtDescription;
    private EditText mEdtType;
    private RadioGroup mRgComplexity;
    private SwitchCompat mSwitchPublic;
    private Button mBtnFile;
    private Button mBtnUsers;
    private Button mBtnSave;
    private Button mBtnRemove;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_create_track;
    }

    @Override
    protected int getTitleName() {
        // The choice depends on whether the key is present, not on its value.
        return getArguments() != null && getArguments().containsKey(TRACK) ? R.string.title_track_edit : R.string.title_track_new;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setTitle(getTitleName());
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void mapViews(View view) {
        initLocale();
        mImgAvatar = view.findViewById(R.id.imgAvatar);
        mEdtName = view.findViewById(R.id.edtTrackName);
        mEdtDescription = view.findViewById(R.id.edtDescription);
        mEdtType = view.findViewById(R.id.edtTrackType);
        mRgComplexity = view.findViewById(R.id.rgTrackComplexity);
        mSwitchPublic = view.findViewById(R.id.switchPublic);
        mBtnFile = view.findViewById(R.id.btnFile);
        mBtnUsers = view.findViewById(R.id.btnSelectUsers);
        mBtnSave = view.findViewById(R.id.btnSave);
        mBtnRemove = view.findViewById(R.id.btnRemove);
        mTrack = getArguments() != null ? (Tracks) getArguments().getSerializable(TRACK) : null;
    }

    @Override
    protected void initActions() {
        mImgAvatar.setOnClickListener(this);
        mBtnFile.setOnClickListener(this);
        mBtnUsers.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnRemove.setOnClickListener(this);
        // Registered before fillForm runs, so a setChecked there that changes the state also sets
        // the users button's visibility.
        mSwitchPublic.setOnCheckedChangeListener((button, checked) -> mBtnUsers.setVisibility(checked ? View.GONE : View.VISIBLE));
        // The selection screen reads and fills these two lists; the users already let in stay.
        List<String> ids = new ArrayList<>();
        List<CustomerLink> users = new ArrayList<>();
        // Each accepted user is marked selected, from the edit screen and accepted, and enters
        // both lists. The selection screen then shows these users as already chosen.
        if (mTrack != null) {
            for (CustomerLink user : mTrack.getAcceptedCustomers()) {
                user.setSelected(true);
                user.setFromEditScreen(true);
                user.setAcceptedUser(true);
                ids.add(user.getId());
                users.add(user);
            }
            fillForm();
        }
        // Both lists are overwritten every time, and with empty lists in create mode, so a
        // selection left from an earlier track does not carry over.
        settings.setCustomerLinkList(ids);
        settings.setCustomerLinkArray(users);
        settings.save();
        updateUsersButton();
    }

    private void fillForm() {
        mEdtName.setText(mTrack.getTrackName());
        mEdtDescription.setText(mTrack.getDescription());
        mEdtType.setText(mTrack.getTrackType());
        // The server keeps the type and the file of a track.
        mEdtType.setEnabled(false);
        mBtnFile.setText(mTrack.getTrackFileType());
        mBtnFile.setEnabled(false);
        // Complexity is matched by the button's displayed text, which must equal the stored string
        // exactly. If none matches, every button ends up unchecked.
        for (int i = 0; i < mRgComplexity.getChildCount(); i++) {
            RadioButton button = (RadioButton) mRgComplexity.getChildAt(i);
            button.setChecked(button.getText().toString().equals(mTrack.getTrackComplexity()));
        }
        // A null public flag counts as public.
        mSwitchPublic.setChecked(mTrack.getPublic() == null || mTrack.getPublic());
        mBtnRemove.setVisibility(View.VISIBLE);
        AsyncImageLoader.getInstance(getActivity()).loadImageTracksCustomer(mImgAvatar, mTrack.getTrackImagePath());
    }

    private void updateUsersButton() {
        // The count is the number of ids in settings. For example, three selected users give the
        // label followed by " (3)".
        mBtnUsers.setText(getString(R.string.create_track_select_users) + " (" + settings.getCustomerLinkList().size() + ")");
    }

    @Override
    public void onResumeFromBackStack() {
        // On return from UserSelectionFragment the id list in settings may have changed, so the
        // count is read again.
        updateUsersButton();
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
        // The label is rebuilt with the string for the new language.
        updateUsersButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAvatar:
                new JSDialogUtils(getActivity()).startGallery();
                break;
            case R.id.btnFile:
                getActivity().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_TRACK_FILE);
                break;
            case R.id.btnSelectUsers:
                Bundle bundle = new Bundle();
                // Without "fromMenu" the users list would not offer its check boxes.
                bundle.putBoolean("fromMenu", false);
                mNavigationHandler.openFragment(UserSelectionFragment.class, true, bundle);
                break;
            case R.id.btnSave:
                saveTrack();
                break;
            case R.id.btnRemove:
                // The positive button runs DeleteTrackTask with the track id, and the negative
                // button only closes the question.
                DialogUtil.showQuestionDialog(getActivity(), null, getString(R.string.create_track_remove_message),
                        (dialog, which) -> runTask(new DeleteTrackTask(getActivity(), new TrackCallback<>()), mTrack.getId()),
                        (dialog, which) -> DialogUtil.cancelQuestionDialog(),
                        getString(R.string.place_remove_ok), getString(R.string.place_remove_cancel));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early on a cancel, missing data or an unknown request code, so neither file
        // changes.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || (requestCode != REQUEST_GALLERY && requestCode != REQUEST_TRACK_FILE)) {
            return;
        }
        String path = JSFileUtils.getPath(getActivity(), data.getData());
        // An empty path leaves the earlier image or file in place.
        if (path.isEmpty()) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            mAvatarFile = new File(path);
            AsyncImageLoader.getInstance(getActivity()).loadImageByUri(mImgAvatar, path);
        } else {
            mTrackFile = new File(path);
            mBtnFile.setText(mTrackFile.getName());
        }
    }

    private void saveTrack() {
        String name = mEdtName.getText().toString().trim();
        if (name.isEmpty()) {
            mEdtName.setError(getString(R.string.registration_error_valid_empty));
        } else if (mTrack == null && mAvatarFile == null) {
            Toast.makeText(getActivity(), getString(R.string.create_track_error_image), Toast.LENGTH_SHORT).show();
        } else if (mTrack == null && mTrackFile == null) {
            Toast.makeText(getActivity(), getString(R.string.create_track_error_file), Toast.LENGTH_SHORT).show();
        } else if (isNetworkConnected()) {
            TrackAddForm form = new TrackAddForm();
            form.setTrackName(name);
            form.setDescription(mEdtDescription.getText().toString().trim());
            form.setTrackType(mEdtType.getText().toString().trim());
            // When no button is checked, the id is -1, the lookup returns null, and the complexity
            // is sent as null.
            RadioButton complexity = mRgComplexity.findViewById(mRgComplexity.getCheckedRadioButtonId());
            form.setTrackComplexity(complexity != null ? complexity.getText().toString() : null);
            form.setPublic(mSwitchPublic.isChecked());
            // These are the ids kept in settings, filled by UserSelectionFragment or prefilled by
            // initActions.
            form.setUserIds(settings.getCustomerLinkList());
            if (mTrack == null) {
                runTask(new AddTrackTask(getActivity(), new TrackCallback<Track>(), mAvatarFile, mTrackFile), form);
            } else {
                // mAvatarFile is null when no new image was picked during editing.
                runTask(new EditTrackTask(getActivity(), new TrackCallback<Tracks>(), mAvatarFile, mTrack.getId()), form);
            }
        }
    }

    @SafeVarargs
    private final <P> void runTask(BaseTask<P, ?, ?> task, P... params) {
        // Both buttons stay off until TrackCallback reports an error; on success the screen
        // closes.
        mBtnSave.setEnabled(false);
        mBtnRemove.setEnabled(false);
        DialogUtil.showNotCancelableProgressDialog(getActivity(), 0, R.string.please_with_dialog_progress_message);
        task.executeAsyncTask(params);
    }

    /**
     * After a save or delete the track lists reload and this screen closes.
     */
    private class TrackCallback<T> implements BaseTask.OnCallbackHandler<T> {
        @Override
        public void onSuccess(T result) {
            DialogUtil.cancelProgressDialog();
            // A refresh value of true makes each listening MyTracksListFragment reload its list.
            EventBus.getDefault().post(new RefreshTrackListEvent(true));
            onClose();
        }

        @Override
        public void onError(Exception e) {
            DialogUtil.cancelProgressDialog();
            mBtnSave.setEnabled(true);
            mBtnRemove.setEnabled(true);
            // Every failure shows the same generic message, whatever the exception.
            Toast.makeText(getActivity(), getString(R.string.create_map_location_error), Toast.LENGTH_SHORT).show();
        }
    }
}

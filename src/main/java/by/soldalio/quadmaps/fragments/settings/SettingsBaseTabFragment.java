/*
 * Base for the settings tabs. It inflates each tab's own layout into a shared container that holds
 * a save button, and it keeps the current user in mUser. A save click, when the network is up,
 * runs the subclass validation, asks for confirmation and then calls save. Subclasses report the
 * outcome through onUpdateSuccess or onUpdateError, which both close the progress dialog and show
 * a toast. mUser is written to Settings when instance state is saved and re-read when view state
 * is restored. Subclass tasks are cancelled on destroy.
 */
package by.soldalio.quadmaps.fragments.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.events.SimpleActionEvent;
import by.soldalio.quadmaps.fragments.BaseFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.services.net.exception.ServerException;
import by.soldalio.quadmaps.util.DialogUtil;

import de.greenrobot.event.EventBus;

public abstract class SettingsBaseTabFragment extends BaseFragment implements View.OnClickListener {

    protected Customer mUser;
    private Button btnSave;

    @Override
    protected void mapViews(View fragmentView) {
        // The user is loaded before mapTabViews runs, so tab code can read mUser while mapping its
        // views.
        initLocale();
        updateUser();
        btnSave = fragmentView.findViewById(R.id.btnSave);
        RelativeLayout settingsContainer = fragmentView.findViewById(R.id.settingsTabContainer);
        // The layout is inflated with the container only for layout params and is then added
        // explicitly.
        View customContentView = getActivity().getLayoutInflater().inflate(getTabLayoutResourceId(), settingsContainer, false);
        settingsContainer.addView(customContentView);
        mapTabViews(customContentView);
    }

    protected abstract int getTabLayoutResourceId();

    protected abstract void mapTabViews(View customContentView);

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings_base_tab;
    }

    protected void saveUser() {
        Settings.getInstance().setCurrentUser(mUser);
        Settings.getInstance().save();
    }

    protected void updateUser() {
        // Restoring first makes the read pick up what was last persisted, for example by another
        // tab.
        Settings.getInstance().restore();
        mUser = Settings.getInstance().getCurrentUser();
    }

    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {
        // getResources needs an attached activity, so a detached tab skips the refresh.
        if (getActivity() == null) {
            return;
        }
        btnSave.setText(getResources().getString(R.string.settings_save));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The user is persisted before the framework saves state, so a recreated tab restores it
        // in onViewStateRestored.
        saveUser();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        updateUser();
    }

    @Override
    protected void initActions() {
        btnSave.setOnClickListener(this);
    }

    protected void onUpdateSuccess(int msgResId) {
        DialogUtil.cancelProgressDialog();
        showToast(msgResId);
        // Other listeners learn of the profile change through this event after the toast.
        EventBus.getDefault().post(SimpleActionEvent.ON_PROFILE_UPDATE);
    }

    protected void onUpdateError(Exception e) {
        DialogUtil.cancelProgressDialog();
        // A ServerException shows its localized message; any other exception shows its plain
        // message.
        if (e instanceof ServerException) {
            showToast(e.getLocalizedMessage());
        } else {
            showToast(e.getMessage());
        }
    }

    protected void showToast(int textResId) {
        Toast.makeText(getActivity(), textResId, Toast.LENGTH_LONG).show();
    }

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        cancelTasks();
        super.onDestroy();
    }

    protected abstract void cancelTasks();

    @Override
    public void onClick(View v) {
        // When there is no network connection, every click is dropped with no feedback.
        if (!isNetworkConnected()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btnSave:
                onSave();
                break;
            default:
                break;
        }
    }

    protected void onSave() {
        // A failed validation stops the flow before the confirmation dialog opens.
        if (!inputValidation()) {
            return;
        }
        initLocale();
        DialogUtil.showQuestionDialog(getActivity(), R.string.settings_title, R.string.settings_save_dialog_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
    }

    /**
     * Must return false to block saving; it runs before the dialog is shown.
     */
    protected abstract boolean inputValidation();

    /**
     * Runs only from the confirmation listener. A progress dialog opened here is closed by
     * onUpdateSuccess or onUpdateError.
     */
    protected abstract void save();
}

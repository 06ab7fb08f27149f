/*
 * Password tab of the settings. It maps three MaterialEditText fields for the old, new and
 * confirmed password, checks them, and sends the old and new values in a ChangePassword through
 * ChangePasswordTask. The checks run in order: every field is non-empty, every field has at least
 * MIN_CHAR_PASSWORD characters, and the new password equals the confirmation. The first failing
 * check stops the save. The task callback goes to the inherited onUpdateSuccess or onUpdateError,
 * which close the progress dialog that save opens. A language refresh updates the field hints
 * after the base class relabels the save button.
 */
package by.soldalio.quadmaps.fragments.settings;

import android.view.View;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.fragments.BaseNoAuthorizationFragment;
import by.soldalio.quadmaps.models.net.ChangePassword;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.ChangePasswordTask;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.util.InputValidationUtil;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

public class SettingsLoginFragment extends SettingsBaseTabFragment {

    private ChangePasswordTask mChangePasswordTask;

    protected MaterialEditText edtPasswordOld;
    protected MaterialEditText edtPasswordNew;
    protected MaterialEditText edtPasswordConfirm;

    @Override
    protected boolean inputValidation() {
        // The same three fields feed both list checks, in old, new, confirm order.
        List<MaterialEditText> materialEditTextList = new ArrayList<>();
        materialEditTextList.add(edtPasswordOld);
        materialEditTextList.add(edtPasswordNew);
        materialEditTextList.add(edtPasswordConfirm);
        if (!InputValidationUtil.emptyValidation(getActivity(), materialEditTextList)) {
            return false;
        }
        // The same minimum as set on the fields in mapTabViews.
        if (!InputValidationUtil.minLengthValidation(getActivity(), materialEditTextList, BaseNoAuthorizationFragment.MIN_CHAR_PASSWORD)) {
            return false;
        }
        // The confirmation is only compared here; it is never sent to the server.
        if (!InputValidationUtil.equalsValidation(getActivity(), edtPasswordNew, edtPasswordConfirm)) {
            return false;
        }
        return true;
    }

    @Override
    protected void save() {
        // This dialog stays open until one of the base update handlers cancels it.
        DialogUtil.showProgressDialog(getActivity(), R.string.settings_change_password_title, R.string.please_with_dialog_progress_message, null);
        // The task is kept in a field so that cancelTasks can stop it on destroy; each save
        // replaces the previous reference.
        mChangePasswordTask = new ChangePasswordTask(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void entity) {
                onUpdateSuccess(R.string.settings_change_password_success);
            }

            @Override
            public void onError(Exception e) {
                onUpdateError(e);
            }
        });
        ChangePassword changePassword = new ChangePassword();
        // Values are read at save time, after the user has confirmed the dialog.
        changePassword.setOldPassword(edtPasswordOld.getText().toString());
        changePassword.setNewPassword(edtPasswordNew.getText().toString());
        mChangePasswordTask.executeAsyncTask(changePassword);
    }

    @Override
    protected void mapTabViews(View customContentView) {
        initLocale();
        // The fields are looked up in the inflated tab layout, not in the fragment's outer view.
        edtPasswordOld = customContentView.findViewById(R.id.edtPasswordOld);
        edtPasswordNew = customContentView.findViewById(R.id.edtPasswordNew);
        edtPasswordConfirm = customContentView.findViewById(R.id.edtPasswordConfirm);
        edtPasswordOld.setMinCharacters(BaseNoAuthorizationFragment.MIN_CHAR_PASSWORD);
        edtPasswordNew.setMinCharacters(BaseNoAuthorizationFragment.MIN_CHAR_PASSWORD);
        edtPasswordConfirm.setMinCharacters(BaseNoAuthorizationFragment.MIN_CHAR_PASSWORD);
    }

    @Override
    public void onEvent(RefreshLanguageEvent refreshLanguageEvent) {
        // The base call relabels the save button before the hints here are changed.
        super.onEvent(refreshLanguageEvent);
        edtPasswordOld.setHint(getResources().getString(R.string.settings_edit_text_hint_password_old));
        edtPasswordNew.setHint(getResources().getString(R.string.settings_edit_text_hint_password_new));
        edtPasswordConfirm.setHint(getResources().getString(R.string.settings_edit_text_hint_password_confirm));
    }

    @Override
    protected void cancelTasks() {
        // The password task is the only task this tab starts.
        cancelTask(mChangePasswordTask);
    }

    @Override
    protected int getTabLayoutResourceId() {
        return R.layout.fragment_settings_login;
    }

    @Override
    protected int getTitleName() {
        return R.string.settings_title;
    }
}

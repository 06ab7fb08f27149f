/*
 * Button that shows the current user's status from Settings and, on each click, asks the server to
 * move to the next status. initView reads the stored user and paints the button. clickButton picks
 * the next status, and changingState sends a ChangeStatusForm through ChangeStatusFormTask. The
 * button's state, look and the stored user change only in the success callback, so a failed
 * request leaves all three as they were.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.ChangeStatusForm;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.ChangeStatusFormTask;

public class ButtonStatus extends AppCompatButton {

    /**
     * Public so callers can reach the request in flight; it is replaced by each click.
     */
    public ChangeStatusFormTask mChangeStatusFormTask;

    private STATUS mStatus = STATUS.OK;
    private Settings settings;
    /**
     * Cached by initView; getChangeStatusForm reads it and saveSetting edits and saves this same
     * object.
     */
    private Customer user;

    public ButtonStatus(Context context) {
        super(context);
        initView();
    }

    public ButtonStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ButtonStatus(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Changes only the look; nothing is sent or saved.
     */
    public void setStatus(STATUS status) {
        mStatus = status;

        initButton();
    }

    /**
     * Re-reads the user from Settings so changes made elsewhere are picked up.
     */
    public void reloadButton() {
        initView();
    }


    private void initView() {
        settings = Settings.getInstance();
        user = settings.getCurrentUser();
        String status = "";
        if (user.getStatus() != null)
            status = user.getStatus();
        // Invisibility wins over the stored text, so an invisible user shows INVISIBLE whatever
        // status is saved. A status that matches no enum name leaves mStatus and the button
        // unchanged.
        if (user.isInvisible()) {
            mStatus = STATUS.INVISIBLE;
            initButton();
        } else if (STATUS.NEED_HELP.toString().equals(status)) {
            mStatus = STATUS.NEED_HELP;
            initButton();

        } else if (STATUS.OK.toString().equals(status)) {
            mStatus = STATUS.OK;
            initButton();

        } else if (STATUS.SEARCH_HITCHER.toString().equals(status)) {
            mStatus = STATUS.SEARCH_HITCHER;
            initButton();

        }
    }

    /**
     * Cycle order: OK, SEARCH_HITCHER, NEED_HELP, INVISIBLE, then back to OK. A user with no or an
     * unknown status counts as OK, the value mStatus starts with.
     */
    public void clickButton() {

        STATUS status = null;
        switch (mStatus) {
            case SEARCH_HITCHER:
                status = STATUS.NEED_HELP;
                break;
            case NEED_HELP:
                status = STATUS.INVISIBLE;
                break;
            case INVISIBLE:
                status = STATUS.OK;
                break;
            case OK:
                status = STATUS.SEARCH_HITCHER;
                break;
        }

        // The next status is only requested here; it is applied in onSuccess.
        changingState(status);
    }

    private void initButton() {
        switch (mStatus) {
            case SEARCH_HITCHER:
                setBackgroundResource(R.drawable.button_green);
                setText(R.string.settings_status_search_hitcher);
                break;
            case NEED_HELP:
                setBackgroundResource(R.drawable.button_red);
                setText(R.string.settings_status_need_help);
                break;
            case INVISIBLE:
                setBackgroundResource(R.drawable.button_yellow);
                setText(R.string.settings_status_invisible);
                break;
            case OK:
                setBackgroundResource(R.drawable.button_blue);
                setText(R.string.settings_status_ok);
                break;
            default:
                break;
        }
    }

    protected void changingState(final STATUS status) {
        mChangeStatusFormTask = new ChangeStatusFormTask(getContext(), new BaseTask.OnCallbackHandler<Void>() {

            @Override
            public void onSuccess(Void data) {
                // Set only on success, so the button and Settings switch together; onError just
                // logs.
                mStatus = status;
                initButton();
                saveSetting(status);
            }

            @Override
            public void onError(Exception exception) {
                Log.e(ButtonStatus.class.getSimpleName(), exception.getMessage(), exception);
            }
        });
        ChangeStatusForm form = getChangeStatusForm(status);
        mChangeStatusFormTask.executeAsyncTask(form);
    }

    private ChangeStatusForm getChangeStatusForm(STATUS status) {
        ChangeStatusForm form = new ChangeStatusForm();
        // Going invisible resends the user's current status text with the flag set. For example, a
        // NEED_HELP user who becomes invisible keeps NEED_HELP stored, and any other status clears
        // the flag.
        if (status.toString().equals(STATUS.INVISIBLE.toString())) {
            form.setInvisible(true);
            form.setStatus(user.getStatus());
        } else {
            form.setInvisible(false);
            form.setStatus(status.toString());
        }
        return form;
    }

    private void saveSetting(STATUS status) {

        // Mirrors getChangeStatusForm: INVISIBLE sets only the flag and keeps the old status text.
        if (status.toString().equals(STATUS.INVISIBLE.toString())) {
            user.setInvisible(true);
        } else {
            user.setStatus(status.toString());
            user.setInvisible(false);
        }

        settings.setCurrentUser(user);
        settings.save();
    }

    /**
     * Through toString the names double as the status strings sent in the form and compared with
     * the stored user's status.
     */
    public enum STATUS {
        INVISIBLE, OK, SEARCH_HITCHER, NEED_HELP
    }

}

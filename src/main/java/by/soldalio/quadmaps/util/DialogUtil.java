/*
 * Shows and closes app-wide dialogs kept in static fields, with one slot each for a progress
 * dialog, a question dialog and an info dialog. Showing a dialog first cancels the one already in
 * its slot, so at most one of each kind is tracked, and the cancel methods act on whatever the
 * slot holds. Question dialogs can be built from resource ids, which the int overloads turn into
 * strings before calling the String-based builder. Every show method needs an Activity to host the
 * dialog.
 */
package by.soldalio.quadmaps.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import by.soldalio.quadmaps.R;

/**
 * The methods in this class display and hide various dialogs,
 * such as: progress dialog, question dialog, info dialog.
 */

public class DialogUtil {

    private static ProgressDialog progressDialog;
    /**
     * Shared by both question variants, so a cancelable and a non-cancelable question dialog
     * replace each other.
     */
    private static android.app.AlertDialog questionDialog;
    private static android.app.AlertDialog infoDialog;

    private DialogUtil() {
    }

    // ProgressDialog ///

    /**
     * Shows simple progress dialog.
     */
    public static void showNotCancelableProgressDialog(Activity activity, int titleId, int messageId) {
        // A null listener means no Cancel button, so the user cannot close this dialog; only
        // cancelProgressDialog can.
        DialogUtil.showProgressDialog(activity, titleId, messageId, null);
    }

    /**
     * Shows progress dialog, with a cancel button if a listener is given.
     */
    public static void showProgressDialog(Activity activity, int titleId, int messageId,
                                               final DialogInterface.OnClickListener cancelDownloadListener) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(activity);

        // A title id of 0 or below is treated as no title.
        if (titleId > 0)
            progressDialog.setTitle(titleId);

        progressDialog.setMessage(activity.getResources().getString(messageId));

        if (cancelDownloadListener != null) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    activity.getResources().getString(R.string.dialog_button_cancel),
                    cancelDownloadListener);
        }

        // The back key and outside touches never close it. The negative button, when present, is
        // the only way for the user to leave.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Uses the same slot as the cancelable variant, so it closes whichever progress dialog is
     * current.
     */
    public static void cancelNotCancelableProgressDialog() {
        DialogUtil.cancelProgressDialog();
    }

    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    // QuestionDialog ///

    public static boolean isQuestionDialogShow() {
        // Returns false when no question dialog was ever created or the last one is already
        // closed.
        return questionDialog != null && questionDialog.isShowing();
    }

    // InfoDialog ///

    /**
     * Shows info dialog.
     */
    public static void showInfoDialog(Activity activity, String message,
                                      String title, final DialogInterface.OnClickListener infoClickListener) {
        // Replaces any earlier info dialog, so only the newest one is tracked.
        if (infoDialog != null) {
            infoDialog.cancel();
        }

        android.app.AlertDialog.Builder builder
                = new android.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

        builder.setMessage(message);

        // A null or empty title leaves the dialog without a title.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        // With a null listener, OK still shows and simply closes the dialog.
        builder.setPositiveButton(R.string.dialog_button_ok, infoClickListener);

        // The user must press OK; the back key does not close it.
        builder.setCancelable(false);

        infoDialog = builder.create();

        if (infoDialog != null) {
            infoDialog.show();
        }
    }

    /**
     * Shows info dialog without a title, with OnClick listener.
     */
    public static void showInfoDialog(Activity activity, String message, final DialogInterface.OnClickListener infoClickListener) {
        showInfoDialog(activity, message, null, infoClickListener);
    }

    /**
     * Shows info dialog without a title or listener.
     */
    public static void showInfoDialog(Activity activity, String message) {
        showInfoDialog(activity, message, null, null);
    }

    public static void showInfoDialog(Activity activity, int message) {
        // Resolves the message id through the application context's resources.
        showInfoDialog(activity, activity.getApplicationContext().getResources().getString(message), null, null);
    }

    public static void cancelInfoDialog() {
        if (infoDialog != null) {
            infoDialog.cancel();
        }
    }

    // QuestionDialog

    /**
     * Shows question dialog.
     * With OK and Cancel buttons and a positive listener.
     */
    public static void showQuestionDialog(Activity activity, int title, int message,
                                          DialogInterface.OnClickListener positiveAction) {
        // Uses OK and Cancel labels with no negative listener, so Cancel only closes the dialog.
        int positiveBtn = R.string.dialog_button_ok;
        int negativeBtn = R.string.dialog_button_cancel;
        showQuestionDialog(activity, title, message,
                positiveAction,
                null,
                positiveBtn, negativeBtn);
    }

    public static void showQuestionDialog(Activity activity, int title, int message,
                                               final DialogInterface.OnClickListener positiveAction,
                                               final DialogInterface.OnClickListener negativeAction,
                                               int positiveBtn, int negativeBtn) {
        Resources resource = activity.getResources();
        // An id of 0 becomes null for the title, the message and either button text; for example,
        // negativeBtn 0 passes a null negative label.
        String negativeBtnText = negativeBtn == 0 ? null : resource.getString(negativeBtn);
        showQuestionDialog(activity,
                title == 0 ? null : resource.getString(title),
                message == 0 ? null : resource.getString(message),
                positiveAction, negativeAction,
                positiveBtn != 0 ? resource.getString(positiveBtn) : null, negativeBtnText);
    }

    /**
     * Shows question dialog.
     * With title, message, buttons.
     */
    public static void showQuestionCancelableDialog(Activity activity,
                                                    String title,
                                                    String message,
                                                    final DialogInterface.OnClickListener positiveAction,
                                                    final DialogInterface.OnClickListener negativeAction,
                                                    String positiveButtonText,
                                                    String negativeButtonText) {

        // Replaces the current question dialog. setCancelable(true) below lets the back key or an
        // outside touch close this one.
        if (questionDialog != null) {
            questionDialog.cancel();
        }

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

        builder.setMessage(message);

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        builder.setMessage(message);

        builder.setPositiveButton(positiveButtonText, positiveAction);
        builder.setNegativeButton(negativeButtonText, negativeAction);

        builder.setCancelable(true);

        questionDialog = builder.create();
        questionDialog.show();
    }

    /**
     * Shows question dialog.
     * With title, message, buttons.
     */
    public static void showQuestionDialog(Activity activity,
                                          String title,
                                          String message,
                                          final DialogInterface.OnClickListener positiveAction,
                                          final DialogInterface.OnClickListener negativeAction,
                                          String positiveButtonText,
                                          String negativeButtonText) {

        // The old dialog is cancelled only while the activity is non-null and not finishing. Any
        // exception from cancel is printed and ignored, so it does not stop the new dialog from
        // being built.
        if (questionDialog != null && activity != null && !activity.isFinishing()) {
            try {
                questionDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);

        builder.setMessage(message);

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        builder.setMessage(message);

        builder.setPositiveButton(positiveButtonText, positiveAction);
        builder.setNegativeButton(negativeButtonText, negativeAction);

        // Unlike showQuestionCancelableDialog, the back key and outside touches do not close it; a
        // button must be pressed.
        builder.setCancelable(false);

        questionDialog = builder.create();
        questionDialog.show();
    }

    /**
     * Closes whichever question dialog is tracked, cancelable or not.
     */
    public static void cancelQuestionDialog() {
        if (questionDialog != null) {
            questionDialog.cancel();
        }
    }

}

/*
 * Validates the contents of MaterialEditText fields and sets error messages on those that fail.
 * Each check returns true when the input passes.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;

import by.soldalio.quadmaps.R;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

/**
 * Input data validation.
 */

public class InputValidationUtil {

    private InputValidationUtil() {

    }

    public static boolean emptyValidation(Context context, MaterialEditText editText) {
        String text = editText.getText().toString();
        if (text.isEmpty()) {
            editText.setError(context.getString(R.string.registration_error_valid_empty));
            return false;
        }

        return true;
    }

    /**
     * Checks every field without stopping at the first failure, so each empty field gets its
     * error. An empty list returns true.
     */
    public static boolean emptyValidation(Context context, List<MaterialEditText> list) {
        boolean emptyFlag = false;
        for (MaterialEditText editText : list) {
            if (!emptyValidation(context, editText)) {
                emptyFlag = true;
            }
        }

        return !emptyFlag;
    }

    public static boolean minLengthValidation(Context context, MaterialEditText editText, int length) {
        String text = editText.getText().toString();

        // Only a strictly shorter text fails: with length 6, five characters fail and six pass.
        // The error shown is the password message.
        if (text.length() < length) {
            editText.setError(context.getString(R.string.registration_error_valid_password));
            return false;
        }

        return true;
    }

    /**
     * Like the list form of emptyValidation, every field is checked and gets its own error.
     */
    public static boolean minLengthValidation(Context context, List<MaterialEditText> list, int length) {
        boolean minLengthFlag = false;
        for (MaterialEditText editText : list) {
            if (!minLengthValidation(context, editText, length)) {
                minLengthFlag = true;
            }
        }

        return !minLengthFlag;
    }

    public static boolean equalsValidation(Context context, MaterialEditText editText, MaterialEditText editTextConfirm) {
        String text1 = editText.getText().toString();
        String text2 = editTextConfirm.getText().toString();
        // An exact, case-sensitive match is required. On a mismatch, both fields show the same
        // error.
        if (!text1.equals(text2)) {
            editText.setError(context.getString(R.string.registration_error_valid_password_forgot));
            editTextConfirm.setError(context.getString(R.string.registration_error_valid_password_forgot));
            return false;
        }

        return true;
    }

}

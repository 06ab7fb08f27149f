/*
 * Radio button whose toggle() unchecks it on a second tap instead of ignoring the tap. Inside a
 * RadioGroup it clears the whole group, so the group's checked id is reset as well.
 */
package by.soldalio.quadmaps.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A radio button that a second tap unchecks; in a RadioGroup the group is cleared.
 */
public class ToggleableRadioButton extends AppCompatRadioButton {

    public ToggleableRadioButton(Context context) {
        super(context);
    }

    public ToggleableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        // Unchecking through the parent group, rather than with setChecked(false), keeps the
        // group's stored checked id in step. A button outside any group just unchecks itself.
        if (!isChecked()) {
            super.toggle();
        } else if (getParent() instanceof RadioGroup) {
            ((RadioGroup) getParent()).clearCheck();
        } else {
            setChecked(false);
        }
    }

}

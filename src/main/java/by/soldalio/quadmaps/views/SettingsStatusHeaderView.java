/*
 * Checked text view that acts as the invisibility switch, with its checked state serving as the
 * invisible flag read and written through getInvisible and setInvisible. Every constructor runs
 * init, which gives the view the platform's multiple-choice check mark, row padding and its label.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import by.soldalio.quadmaps.R;

/**
 * Header of the status list: the invisibility switch, checked while invisible.
 */
public class SettingsStatusHeaderView extends AppCompatCheckedTextView {

    public SettingsStatusHeaderView(Context context) {
        super(context);
        init();
    }

    public SettingsStatusHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsStatusHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean getInvisible() {
        return isChecked();
    }

    public void setInvisible(boolean invisible) {
        setChecked(invisible);
    }

    /**
     * Reads the label again, after a language change.
     */
    public void reloadContent() {
        setText(R.string.settings_status_invisible);
    }

    private void init() {
        // Reads the theme's multiple-choice indicator so the mark matches the platform's check
        // boxes. The TypedArray is recycled once the drawable has been taken from it.
        TypedArray attrs = getContext().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
        setCheckMarkDrawable(attrs.getDrawable(0));
        attrs.recycle();
        int padding = getResources().getDimensionPixelSize(R.dimen.view_row_padding);
        setPadding(padding, padding, padding, padding);
        // The label is set through reloadContent, so the first setting and any later refresh share
        // one code path.
        reloadContent();
    }

}

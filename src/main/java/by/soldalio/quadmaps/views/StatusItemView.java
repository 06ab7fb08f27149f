package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Status;
import by.soldalio.quadmaps.util.StatusUtil;

/**
 * Status list row; the active status shows checked, highlighted like the drawer items.
 */
public class StatusItemView extends AppCompatCheckedTextView implements AdjustableModelView<Status> {

    private Status mModel;

    public StatusItemView(Context context) {
        super(context);
        init();
    }

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Also clears the active look, since recycled rows are bound again and only the active one is
     * set active afterwards.
     */
    @Override
    public void setModel(Status model) {
        mModel = model;
        // The label comes from the status's string resource, so it follows the current language.
        setText(StatusUtil.getStatusStringResId(model));
        setChecked(false);
    }

    @Override
    public Status getModel() {
        return mModel;
    }

    /**
     * Call this after setModel, because setModel unchecks the row.
     */
    public void setActive() {
        setChecked(true);
    }

    private void init() {
        int padding = getResources().getDimensionPixelSize(R.dimen.view_row_padding);
        setPadding(padding, padding, padding, padding);
        // The drawer items' background is used, so a checked row is highlighted the same way they
        // are.
        setBackgroundResource(R.drawable.bg_menu_item);
    }

}

/*
 * Radio button used as a momentary button: it shows as checked and pressed only while a finger is
 * down, and it clears both on release or cancel. It consumes every touch itself and calls the
 * stored click listener on release, wherever the finger is lifted.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

public class ChangeIconButton extends RadioButton {

    protected View.OnClickListener mOnClickListener;

    public ChangeIconButton(Context context) {
        super(context);
    }

    public ChangeIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangeIconButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Masking strips the pointer index bits, leaving only the action code.
        final int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {

            case MotionEvent.ACTION_DOWN:
                setChecked(true);
                setPressed(true);
                break;

            case MotionEvent.ACTION_UP:
                if (mOnClickListener != null) {
                    // Called before unchecking, so the listener still sees isChecked() as true.
                    mOnClickListener.onClick(this);
                }
                setPressed(false);
                setChecked(false);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setPressed(false);
                setChecked(false);
                break;

            default:
                break;
        }

        // Returning true for every event without calling super keeps the base class's own click
        // and toggle handling from running.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // Kept so onTouchEvent can call the listener directly on release.
        mOnClickListener = onClickListener;
    }
}

/*
 * Extends DynamicListView so that turning on swipe to dismiss with undo also installs a check on
 * each row. The check asks the innermost adapter whether that row may be dismissed. It runs on
 * every swipe and unwraps the decorator adapters each time, so it follows whichever adapter is set
 * at that moment.
 */
package by.soldalio.quadmaps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;

import by.soldalio.quadmaps.adapter.SwipeDeleteAdapter;

/**
 * DynamicListView whose swipe to dismiss (with undo) is allowed only for the rows its root
 * adapter, when a SwipeDeleteAdapter, enables.
 */
public class DisableItemDynamicListView extends DynamicListView {

    public DisableItemDynamicListView(Context context) {
        super(context);
    }

    public DisableItemDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableItemDynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the SwipeUndoAdapter already set as the adapter.
     */
    public void enableSwipeToDismiss() {
        enableSimpleSwipeUndo();
        setDismissableManager(new DismissableManager() {
            @Override
            public boolean isDismissable(long id, int position) {
                Adapter adapter = getAdapter();
                // Adapters from the animation library wrap one another, so peeling off every
                // BaseAdapterDecorator reaches the adapter that holds the data. For example, a
                // SwipeUndoAdapter around a SwipeDeleteAdapter yields the SwipeDeleteAdapter.
                while (adapter instanceof BaseAdapterDecorator) {
                    adapter = ((BaseAdapterDecorator) adapter).getDecoratedBaseAdapter();
                }
                // An adapter that is not a SwipeDeleteAdapter leaves every row dismissable; only a
                // SwipeDeleteAdapter can refuse a row, by its position.
                return !(adapter instanceof SwipeDeleteAdapter) || ((SwipeDeleteAdapter) adapter).isEnabledDelete(position);
            }
        });
    }

}

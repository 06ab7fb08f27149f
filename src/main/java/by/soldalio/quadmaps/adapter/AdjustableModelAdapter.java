/*
 * Binds list items to rows whose layout root implements AdjustableModelView. A row is reused or
 * inflated, then given its item through setModel. Subclasses pick the layout and may add work
 * around this.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import by.soldalio.quadmaps.views.AdjustableModelView;

import java.util.List;

public class AdjustableModelAdapter<T> extends ArrayAdapter<T> {

    private int layoutResId;

    public AdjustableModelAdapter(Context context, List<T> items, int layoutResId) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        AdjustableModelView<T> view;

        // Reusing the recycled row skips inflation. Either way, the row must implement
        // AdjustableModelView or the cast throws.
        if (convertView != null) {
            view = (AdjustableModelView<T>) convertView;
        } else {
            view = (AdjustableModelView<T>) View.inflate(getContext(), layoutResId, null);
        }
        
        view.setModel(item);
        
        return (View) view;
    }
}

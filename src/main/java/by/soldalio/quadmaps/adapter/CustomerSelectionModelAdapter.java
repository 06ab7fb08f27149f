/*
 * Shows customer links in rows of the selection layout, binding each item to a
 * CustomerSelectionItemView.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.views.CustomerSelectionItemView;

import java.util.ArrayList;
import java.util.List;

public class CustomerSelectionModelAdapter extends AdjustableModelAdapter<CustomerLink> {

    List<CustomerLink> objects = new ArrayList<>();

    public CustomerSelectionModelAdapter(Context context, List<CustomerLink> customers) {
        super(context, customers, R.layout.item_list_customer_selection);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter reuses or inflates the row and sets its model.
        View view = super.getView(position, convertView, parent);

        CustomerLink model = getItem(position);
        // The selection row layout's root must be a CustomerSelectionItemView for this cast to
        // succeed.
        CustomerSelectionItemView modelView = (CustomerSelectionItemView) super.getView(position, convertView, parent);

        modelView.setModel(model);

        return view;
    }

    /**
     * Each position reports its own index as its view type, so no two positions share a type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}

/*
 * Shows customer links in rows of the customer layout, binding each item to a CustomerItemView.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.models.net.CustomerLink;
import by.soldalio.quadmaps.views.CustomerItemView;

import java.util.List;

public class CustomerModelAdapter extends AdjustableModelAdapter<CustomerLink> {

    public CustomerModelAdapter(Context context, List<CustomerLink> customers) {
        super(context, customers, R.layout.item_list_customer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter reuses or inflates the row and sets its model.
        View view = super.getView(position, convertView, parent);

        CustomerLink model = getItem(position);
        // The customer row layout's root must be a CustomerItemView for this cast to succeed.
        CustomerItemView modelView = (CustomerItemView) super.getView(position, convertView, parent);

        modelView.setModel(model);

        return view;
    }
}

/*
 * Fills a list with StatusItemView rows for Status values and marks the row whose model is the
 * active status, which setActiveStatus can change after construction.
 */
package by.soldalio.quadmaps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.model.Status;
import by.soldalio.quadmaps.views.StatusItemView;

import java.util.List;

public class StatusAdapter extends AdjustableModelAdapter<Status>
{
	private Status mActiveStatus = null;

	public StatusAdapter(final Context context, final List<Status> objects, final Status activeStatus)
	{
		super(context, objects, R.layout.item_list_status);
		mActiveStatus = activeStatus;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast relies on the base adapter producing a StatusItemView from item_list_status.
		final StatusItemView view = (StatusItemView) super.getView(position, convertView, parent);
		view.setModel(getItem(position));
		// Compares by identity, so an equal but distinct Status object is not marked active.
		if (mActiveStatus != null && view.getModel() == mActiveStatus)
			view.setActive();
		
		return view;
	}
	public void setActiveStatus(final Status activeStatus)
	{
		mActiveStatus = activeStatus;
	}
	
	public Status getActiveStatus()
	{
		return mActiveStatus;
	}
}

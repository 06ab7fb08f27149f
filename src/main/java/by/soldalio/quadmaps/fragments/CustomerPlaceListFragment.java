/*
 * Lists the customers linked to one place, keeping the parent's paging, search and selection.
 * Requests carry the place id from the fragment arguments and run through a place-specific search
 * task.
 */
package by.soldalio.quadmaps.fragments;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.model.TableResultCustomer;
import by.soldalio.quadmaps.models.net.TableViewerCustomer;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SearchCustomerPlaceTask;

public class CustomerPlaceListFragment extends CustomerListFragment {

    public static final String PLACE_ID = "placeId";

    private SearchCustomerPlaceTask mCustomerPlaceTask;

    private String mPlaceId;

    @Override
    protected void doLoadNextPage(String query, TableViewerCustomer tableViewerForm, BaseTask.OnCallbackHandler<TableResultCustomer> callbackHandler) {
        mCustomerPlaceTask = new SearchCustomerPlaceTask(getActivity(), callbackHandler);
        mCustomerPlaceTask.executeAsyncTask(tableViewerForm);
    }

    @Override
    protected TableViewerCustomer getTableViewerCustomerForm(String query) {
        TableViewerCustomer tableViewerForm = super.getTableViewerCustomerForm(query);
        // Repeats the parent's sort and order on the parent's form, then adds the place id.
        tableViewerForm.getTableInfo().setSort("position");
        tableViewerForm.getTableInfo().setOrder("desc");
        tableViewerForm.setPlaceId(mPlaceId);
        return tableViewerForm;
    }

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);
        // This requires fragment arguments; a missing PLACE_ID key leaves the id null.
        mPlaceId = getArguments().getString(PLACE_ID);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // The parent's onDestroyView cancels only its own task field, which this class never
        // fills, so the place task is cancelled here.
        cancelTask(mCustomerPlaceTask);
        super.onDestroyView();
    }
}

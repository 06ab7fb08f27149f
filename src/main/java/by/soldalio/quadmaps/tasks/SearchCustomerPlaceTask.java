/*
 * Searches customers linked to a place via UserService. It passes the TableViewerCustomer filter
 * and, separately, the place id read from that same filter, and returns the TableResultCustomer
 * result.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.model.TableResultCustomer;
import by.soldalio.quadmaps.models.net.TableViewerCustomer;
import by.soldalio.quadmaps.services.net.UserService;

public class SearchCustomerPlaceTask extends BaseTask<TableViewerCustomer,Void,TableResultCustomer> {
    public SearchCustomerPlaceTask(Context context, OnCallbackHandler<TableResultCustomer> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected TableResultCustomer doExecute(TableViewerCustomer... params) throws Exception {
        UserService searchService = new UserService(mContext);
        return searchService.customerPlace(params[0],params[0].getPlaceId());
    }
}

/*
 * Runs a customer search by passing the TableViewerCustomer filter in the first argument to
 * UserService.customer and returning its TableResultCustomer. Unlike SearchCustomerPlaceTask, it
 * sends no separate place id.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.model.TableResultCustomer;
import by.soldalio.quadmaps.models.net.TableViewerCustomer;
import by.soldalio.quadmaps.services.net.UserService;

public class SearchCustomerTask extends BaseTask<TableViewerCustomer,Void,TableResultCustomer> {
    public SearchCustomerTask(Context context, OnCallbackHandler<TableResultCustomer> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected TableResultCustomer doExecute(TableViewerCustomer... params) throws Exception {
        UserService searchService = new UserService(mContext);
        return searchService.customer(params[0]);
    }
}

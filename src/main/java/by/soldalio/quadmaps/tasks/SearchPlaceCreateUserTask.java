/*
 * Lists places created by a user through UserService. It passes the TableViewerPlace filter along
 * with that filter's item id as a separate argument, and returns the TableResultPlace the service
 * builds.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.services.net.UserService;

public class SearchPlaceCreateUserTask extends BaseTask<TableViewerPlace,Void,TableResultPlace> {
    public SearchPlaceCreateUserTask(Context context, OnCallbackHandler<TableResultPlace> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected TableResultPlace doExecute(TableViewerPlace... params) throws Exception {
        UserService userService = new UserService(mContext);
        return userService.placeCreateUser(params[0],params[0].getItemId());
    }
}

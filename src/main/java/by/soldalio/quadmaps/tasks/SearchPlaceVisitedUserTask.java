/*
 * Lists places a user has visited through UserService.placeVisitedUser. It passes the
 * TableViewerPlace filter plus the item id taken from it, and returns the TableResultPlace
 * produced.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.services.net.UserService;

public class SearchPlaceVisitedUserTask extends BaseTask<TableViewerPlace,Void,TableResultPlace> {
    public SearchPlaceVisitedUserTask(Context context, OnCallbackHandler<TableResultPlace> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected TableResultPlace doExecute(TableViewerPlace... params) throws Exception {
        UserService userService = new UserService(mContext);
        return userService.placeVisitedUser(params[0],params[0].getItemId());
    }
}

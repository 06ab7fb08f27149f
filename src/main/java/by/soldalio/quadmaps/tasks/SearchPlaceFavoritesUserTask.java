/*
 * Lists a user's favorite places through UserService.placeFavoritesUser. It sends the
 * TableViewerPlace filter and also that filter's item id as its own argument, and returns the
 * resulting TableResultPlace.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.services.net.UserService;

public class SearchPlaceFavoritesUserTask extends BaseTask<TableViewerPlace,Void,TableResultPlace> {
    public SearchPlaceFavoritesUserTask(Context context, OnCallbackHandler<TableResultPlace> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected TableResultPlace doExecute(TableViewerPlace... params) throws Exception {
        UserService userService = new UserService(mContext);
        return userService.placeFavoritesUser(params[0],params[0].getItemId());
    }
}

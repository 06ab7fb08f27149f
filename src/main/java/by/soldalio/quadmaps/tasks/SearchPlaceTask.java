/*
 * Searches places with PlaceService.placeList, passing the TableViewerPlace filter as it is and
 * returning a TableResultPlace. Unlike the user-scoped place searches, it sends no separate item
 * id.
 */
package by.soldalio.quadmaps.tasks;

import android.content.Context;

import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.services.net.PlaceService;

public class SearchPlaceTask extends BaseTask<TableViewerPlace,Void,TableResultPlace> {
    public SearchPlaceTask(Context context, OnCallbackHandler<TableResultPlace> callbackHandler) {
        super(context, callbackHandler);
    }

    @Override
    protected TableResultPlace doExecute(TableViewerPlace... params) throws Exception {
        PlaceService searchService = new PlaceService(mContext);
        return searchService.placeList(params[0]);
    }
}

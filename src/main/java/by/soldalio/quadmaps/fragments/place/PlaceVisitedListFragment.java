/*
 * Lists the places a user visited through SearchPlaceVisitedUserTask. It ignores the query and the
 * request passed in, and sends its own form: empty query, page mCurrentPage, 50 per page, newest
 * place.visitedOn first, item id mIdUser. Results go to the inherited onGetPlaceListSuccess, which
 * appends pages and advances the page counter.
 */
package by.soldalio.quadmaps.fragments.place;

import by.soldalio.quadmaps.model.PlaceFilter;
import by.soldalio.quadmaps.model.TableInfo;
import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SearchPlaceVisitedUserTask;

public class PlaceVisitedListFragment extends PlaceBaseListFragment {

    protected SearchPlaceVisitedUserTask mSearchVisitedPlaceTask;

    @Override
    protected void doLoadNextPage(String query, TableViewerPlace tableViewerPlaceRequest, BaseTask.OnCallbackHandler<TableResultPlace> callbackHandler) {
        mSearchVisitedPlaceTask = new SearchPlaceVisitedUserTask(getActivity(), callbackHandler);
        mSearchVisitedPlaceTask.executeAsyncTask(getTableViewerPlaceForm());
    }

    /**
     * Because the inherited success handler increments mCurrentPage, each later call to this form
     * asks for the following page.
     */
    protected TableViewerPlace getTableViewerPlaceForm() {
        TableViewerPlace request = new TableViewerPlace();
        PlaceFilter pf = new PlaceFilter();
        pf.setQuery("");
        TableInfo tableInfo = new TableInfo();
        tableInfo.setPage(mCurrentPage);
        tableInfo.setOrder("desc");
        tableInfo.setPageSize(50);
        tableInfo.setSort("place.visitedOn");
        request.setItemId(mIdUser);
        request.setSearchForm(pf);
        request.setTableInfo(tableInfo);
        return request;
    }
}

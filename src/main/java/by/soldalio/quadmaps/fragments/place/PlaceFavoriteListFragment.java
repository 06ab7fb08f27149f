/*
 * Lists a user's favourite places through SearchPlaceFavoritesUserTask. The request is built here
 * with an empty query, sorted by favoriteOn newest first, 50 per page, for mIdUser. Each success
 * replaces the whole list rather than appending, and the list reloads on return from the back
 * stack and on every UpdateFavoriteEvent.
 */
package by.soldalio.quadmaps.fragments.place;

import by.soldalio.quadmaps.events.UpdateFavoriteEvent;
import by.soldalio.quadmaps.model.PlaceFilter;
import by.soldalio.quadmaps.model.TableInfo;
import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SearchPlaceFavoritesUserTask;

import java.util.List;

public class PlaceFavoriteListFragment extends PlaceBaseListFragment {

    protected SearchPlaceFavoritesUserTask mSearchFavoritesPlaceTask;


    @Override
    protected void doLoadNextPage(String query, TableViewerPlace tableViewerPlaceRequest, final BaseTask.OnCallbackHandler<TableResultPlace> callbackHandler) {
        mSearchFavoritesPlaceTask = new SearchPlaceFavoritesUserTask(getActivity(), callbackHandler);
        // The query and the request passed in are ignored in favour of the no-argument form below.
        mSearchFavoritesPlaceTask.executeAsyncTask(getTableViewerPlaceForm());
    }

    @Override
    protected void onGetPlaceListSuccess(TableResultPlace data) {
        // Unlike the parent, this clears the list on every success and never advances
        // mCurrentPage, so every request asks for the same page.
        mPlaces.clear();
        List<Place> places = data.getData();
        if (places.isEmpty()) {
            mAvailableMore = false;
        }
        mPlaces.addAll(places);
        mAdapter.notifyDataSetChanged();
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        // Reloading here shows favourites changed on other screens while this fragment was in the
        // back stack.
        reloadContent();
    }

    public void onEvent(UpdateFavoriteEvent updateFavoriteEvent) {
        if (updateFavoriteEvent != null) {
            reloadContent();
        }
    }

    /**
     * The page number comes from mCurrentPage; the filter query is always empty.
     */
    protected TableViewerPlace getTableViewerPlaceForm() {
        TableViewerPlace request = new TableViewerPlace();
        PlaceFilter pf = new PlaceFilter();
        pf.setQuery("");
        TableInfo tableInfo = new TableInfo();
        tableInfo.setPage(mCurrentPage);
        tableInfo.setOrder("desc");
        tableInfo.setPageSize(50);
        tableInfo.setSort("favoriteOn");
        request.setItemId(mIdUser);
        request.setSearchForm(pf);
        request.setTableInfo(tableInfo);
        return request;
    }
}

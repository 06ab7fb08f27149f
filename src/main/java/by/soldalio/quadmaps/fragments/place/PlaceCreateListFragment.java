/*
 * Lists the places a user created, loaded through SearchPlaceCreateUserTask. On the first page it
 * puts place forms that the DB service reports as dirty in front of the server results.
 * doLoadNextPage wraps the caller's handler. A first-page success merges the local forms before
 * passing the result on. A first-page error becomes a success with an empty result, so local forms
 * still show when offline. Errors on later pages go to the caller unchanged.
 */
package by.soldalio.quadmaps.fragments.place;

import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.models.net.TableViewerPlace;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.SearchPlaceCreateUserTask;

import java.util.ArrayList;
import java.util.List;

public class PlaceCreateListFragment extends PlaceBaseListFragment {
    protected SearchPlaceCreateUserTask mSearchCreatePlaceTask;

    @Override
    protected void doLoadNextPage(String query, TableViewerPlace tableViewerPlaceRequest, final BaseTask.OnCallbackHandler<TableResultPlace> callbackHandler) {

        // The wrapper is kept in a field and is replaced on every call. It reads the page from the
        // request it closes over, not from mCurrentPage.
        mCallbackHandler = new BaseTask.OnCallbackHandler<TableResultPlace>() {
            @Override
            public void onSuccess(TableResultPlace entity) {
                if (tableViewerPlaceRequest.getTableInfo().getPage() == FIRST_PAGE) {
                    addDirtyList(entity);
                }
                callbackHandler.onSuccess(entity);
            }

            @Override
            public void onError(Exception e) {
                if (tableViewerPlaceRequest.getTableInfo().getPage() == FIRST_PAGE) {
                    // The empty TableResultPlace goes back through onSuccess and so through
                    // addDirtyList, which gives it a data list.
                    onSuccess(new TableResultPlace());
                } else {
                    callbackHandler.onError(e);
                }
            }
        };
        mSearchCreatePlaceTask = new SearchPlaceCreateUserTask(getActivity(), mCallbackHandler);
        mSearchCreatePlaceTask.executeAsyncTask(tableViewerPlaceRequest);
    }

    private BaseTask.OnCallbackHandler<TableResultPlace> mCallbackHandler;

    private void addDirtyList(TableResultPlace entity) {
        // When the fragment is detached, the entity is passed on without local forms.
        if (getActivity() == null) {
            return;
        }
        List<PlaceAddFormDB> placeAddFormList = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class).getAllDirty(getActivity());
        List<Place> dataPlace = new ArrayList<>();
        // Local forms are shown only when the listed user is the current user; a null id on either
        // side skips them.
        if (mIdUser != null) {
            if (mSettings.getCurrentUserId() != null && mIdUser.equals(mSettings.getCurrentUserId())) {
                dataPlace.addAll(Place.convert(placeAddFormList));
            }
        }
        if (entity.getData() == null) {
            entity.setData(new ArrayList<Place>());
        }
        // Local places come first, followed by the server's places in their order.
        dataPlace.addAll(entity.getData());
        entity.getData().clear();
        entity.setData(dataPlace);
        // The total grows by the number of dirty forms read; for example, a server total of 10 and
        // 2 stored forms gives 12.
        entity.setTotalCount(entity.getTotalCount() + placeAddFormList.size());
    }
}

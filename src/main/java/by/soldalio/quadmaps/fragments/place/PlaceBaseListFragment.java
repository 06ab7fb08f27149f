/*
 * Lists the places tied to one user on top of the inherited paged place list, taking the user id
 * from the fragment's bundle under USER_ID. initActions stores that id before the parent setup
 * runs, and getTableViewerPlaceForm stamps it as the item id on every request it builds. Each
 * successful page is merged into mPlaces, and personal places are dropped unless the current user
 * created them. Every remove, update-remove or message place event reloads the whole list.
 */
package by.soldalio.quadmaps.fragments.place;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import by.soldalio.quadmaps.events.MessagePlaceEvent;
import by.soldalio.quadmaps.events.RemovePlaceEvent;
import by.soldalio.quadmaps.events.UpdateRemovePlaceEvent;
import by.soldalio.quadmaps.fragments.PlaceListFragment;
import by.soldalio.quadmaps.model.TableResultPlace;
import by.soldalio.quadmaps.models.net.Place;
import by.soldalio.quadmaps.models.net.TableViewerPlace;

import java.util.List;

public class PlaceBaseListFragment extends PlaceListFragment {
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    protected String mIdUser;

    @Override
    protected void initActions() {
        // Without a bundle, mIdUser stays null and requests go out with a null item id.
        if (null != mBundle) {
            mIdUser = mBundle.getString(USER_ID);
        }
        // The id is read first, so it is already set by the time the parent's setup runs.
        super.initActions();
    }

    @Override
    protected TableViewerPlace getTableViewerPlaceForm(String query) {
        TableViewerPlace request = super.getTableViewerPlaceForm(query);
        request.setItemId(mIdUser);
        return request;
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        this.mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onGetPlaceListSuccess(TableResultPlace data) {
        // Only the first page clears the list; the counter then moves on, so the next success
        // appends instead. For example, a page equal to FIRST_PAGE clears the list and becomes
        // FIRST_PAGE + 1.
        if (mCurrentPage == FIRST_PAGE)
            mPlaces.clear();
        mCurrentPage++;
        List<Place> places = data.getData();
        // An empty page switches further loading off; a non-empty page never switches it back on
        // here.
        if (places.isEmpty()) {
            mAvailableMore = false;
        }
        for (Place place : places) {
            // Public places are always kept. A personal one is kept only when its creator id
            // equals the current user id, so with no current user every personal place is dropped.
            if (!place.getPersonal() || place.getCreator().getId().equals(mSettings.getCurrentUserId())) {
                mPlaces.add(place);
            }
        }
        mAdapter.notifyDataSetChanged();
        mProcessUpdate = false;
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onEvent(UpdateRemovePlaceEvent updateRemovePlaceEvent) {
        if (updateRemovePlaceEvent != null) {
            reloadContent();
        }
    }

    @Override
    public void onEvent(RemovePlaceEvent removePlaceEvent) {
        if (removePlaceEvent != null) {
            reloadContent();
        }
    }

    @Override
    public void onEvent(MessagePlaceEvent messagePlaceEvent) {
        if (messagePlaceEvent != null) {
            reloadContent();
        }
    }
}

/*
 * Covers the lists of places. One is the grid opened from the left menu, with search and paging.
 * The other is a user's places reached from a profile and split into created, visited and
 * favourite tabs. grid and tab are helpers that work on whatever screen is on top. Tests seed
 * server places and local drafts, then poll adapter item counts and look up cards by their text.
 */
package by.soldalio.quadmaps.places;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.fragments.MyPlaceListFragment;
import by.soldalio.quadmaps.fragments.MyUserFragment;
import by.soldalio.quadmaps.fragments.PlaceListFragment;
import by.soldalio.quadmaps.fragments.UserFragment;
import by.soldalio.quadmaps.fragments.place.PlaceCreateListFragment;
import by.soldalio.quadmaps.fragments.place.PlaceFavoriteListFragment;
import by.soldalio.quadmaps.fragments.place.PlaceVisitedListFragment;
import by.soldalio.quadmaps.map.MapScreenTest;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.map.UserMapDataCluster;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.views.SquareCardView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The places grid from the left menu (PlaceListFragment) and a user's places in three tabs (MyPlaceListFragment). */
public class PlaceListsTest extends MapScreenTest {

    /**
     * Every list screen here keeps its RecyclerView under the id recycleView, so one helper serves
     * the grid and each tab fragment. The fragment's view must already exist.
     */
    private static RecyclerView grid(Fragment screen) {
        return screen.getView().findViewById(R.id.recycleView);
    }

    /**
     * Clicks every touchable TextView in tab_layout whose text equals the given string resource,
     * not just the first one. When none matches, nothing is clicked and the caller's next waitFor
     * times out. The pause gives the tab switch time to show its fragment.
     */
    private void tab(int title) {
        for (View v : top().getView().findViewById(R.id.tab_layout).getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(activity.getString(title))) {
                v.performClick();
            }
        }
        pass(500);
    }

    @Test
    public void allPlacesAreBrowsedSearchedAndPaged() throws Exception {
        signIn("+375291140001", "secret12", "Ola");
        server.addCustomer("+375291140002", "secret12", "Pat", "Rider");
        // 55 places, each 0.001° of latitude apart, so all are distinct. The search should return
        // a first page of 50 and then, after scrolling, the remaining 5, which makes 55.
        for (int i = 0; i < 55; i++) {
            server.addPlace("+375291140002", "Juniper " + i, 54.0 + i * 0.001, 27.7, false);
        }
        setPosition(54.0, 27.6);
        startMain();
        activity.findViewById(R.id.placesMenuButton).performClick();
        waitFor(() -> top() instanceof PlaceListFragment && grid(top()).getAdapter().getItemCount() > 0);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Juniper", false);
        waitFor(() -> grid(top()).getAdapter().getItemCount() == 50);
        // The card of the last place created is among those found once the first page of 50 has
        // loaded.
        assertNotNull(card(top().getView(), "Juniper 54"));

        // Scrolling to position 49, the last item of the first page, must load the next page. The
        // 3-second pause lets the smooth scroll finish first.
        grid(top()).smoothScrollToPosition(49);
        pass(3000);
        waitFor(() -> grid(top()).getAdapter().getItemCount() == 55);
    }

    @Test
    public void aQueryTypedWhileTheFirstPageLoadsIsSearched() throws Exception {
        signIn("+375291140031", "secret12", "Val");
        server.addPlace("+375291140031", "Cedar hill", 54.4, 27.6, false);
        server.addPlace("+375291140031", "Willow bank", 54.41, 27.6, false);
        setPosition(54.4, 27.6);
        startMain();
        // The server answers nothing until the query is typed, so the first page is still loading.
        synchronized (server) {
            activity.findViewById(R.id.placesMenuButton).performClick();
            pass(500);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Cedar", false);
        }
        // Once the block is left, both requests are answered. idleTasks runs what they post. A
        // count of exactly 1 shows that the searched result replaced the unfiltered first page
        // instead of being added to it.
        idleTasks();
        assertEquals(1, grid(top()).getAdapter().getItemCount());
        assertNotNull(card(top().getView(), "Cedar hill"));
    }

    @Test
    public void aUsersPlacesAreShownInCreatedVisitedAndFavouriteTabs() throws Exception {
        signIn("+375291140011", "secret12", "Rex");
        server.addCustomer("+375291140012", "secret12", "Sam", "Rider");
        server.addCustomer("+375291140013", "secret12", "Tom", "Rider");
        // Marking the other customer online at this point puts a UserMapDataCluster marker on the
        // map. Tapping that marker opens their profile, UserFragment.
        server.setOnline("+375291140012", 54.2003, 27.6);
        server.addPlace("+375291140012", "Pine grove", 54.21, 27.6, false);
        String birch = server.addPlace("+375291140013", "Birch grove", 54.22, 27.6, false);
        String oak = server.addPlace("+375291140013", "Oak grove", 54.23, 27.6, false);
        // The other customer visits one place and favourites another, so each tab has one distinct
        // place; the created tab holds the place they added themselves.
        asUser("+375291140012", "secret12", "PUT", "/place/" + birch + "/visit");
        asUser("+375291140012", "secret12", "PUT", "/place/" + oak + "/tofavorites");
        setPosition(54.2, 27.6);
        startMain();
        awaitMarkers(UserMapDataCluster.class, 1);
        tapPin(drawMap(), new GeoPoint(54.2003, 27.6));
        waitFor(() -> top() instanceof UserFragment && visibleTexts(top().getView()).toString().contains("Sam"));
        click(R.id.btnPlace);
        waitFor(() -> top() instanceof MyPlaceListFragment);

        // The created tab is the one shown first, so it is checked without clicking a tab.
        waitFor(() -> card(fragment(PlaceCreateListFragment.class).getView(), "Pine grove") != null);
        tab(R.string.my_place_tab_visit);
        waitFor(() -> card(fragment(PlaceVisitedListFragment.class).getView(), "Birch grove") != null);
        tab(R.string.my_place_tab_favorite);
        waitFor(() -> card(fragment(PlaceFavoriteListFragment.class).getView(), "Oak grove") != null);
    }

    @Test
    public void draftSentFromMyPlacesLeavesOtherPlaceScreensAsTheyAre() throws Exception {
        signIn("+375291140021", "secret12", "Uma");
        // One place comes from the server and one is a local ERROR draft 0.01° further north, so
        // the map shows two markers. The tap at the server place's coordinates opens that place.
        server.addPlace("+375291140021", "Boat shed", 54.3, 27.6, true);
        PlaceAddFormDBService drafts = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
        drafts.save(new PlaceAddFormDB(null, Settings.getInstance().getCurrentUserId(),
                PlaceAddFormDB.PlaceStatus.ERROR, "Old mill", true, 54.31, 27.6, null, null));
        setPosition(54.3003, 27.6);
        startMain();
        clickMenu(R.id.action_filter_places);
        awaitMarkers(PlacesMapDataCluster.class, 2);
        tapPin(drawMap(), new GeoPoint(54.3, 27.6));
        waitFor(() -> top() instanceof MyPlaceFragment && visibleTexts(top().getView()).contains("Boat shed"));
        // The first place screen is kept so its state can be checked after the draft is sent.
        Fragment shed = top();

        click(R.id.rlNameInfo);
        waitFor(() -> top() instanceof MyUserFragment && visibleTexts(top().getView()).toString().contains("Uma"));
        click(R.id.btnPlace);
        waitFor(() -> top() instanceof MyPlaceListFragment
                && card(fragment(PlaceCreateListFragment.class).getView(), "Boat shed") != null);
        RecyclerView created = grid(fragment(PlaceCreateListFragment.class));
        // Position 0 of the created list holds the local draft ahead of the server place, and its
        // imgStatus icon is visible.
        SquareCardView first = (SquareCardView) created.getLayoutManager().findViewByPosition(0);
        assertEquals("Old mill", first.getModel().getDescription());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgStatus).getVisibility());

        first.performClick();
        // Requiring top() != shed makes sure a new MyPlaceFragment opened for the draft, rather
        // than the earlier screen being reused.
        waitFor(() -> top() instanceof MyPlaceFragment && top() != shed && visibleTexts(top().getView()).contains("Old mill"));
        // Sending again must leave no dirty drafts and create the place on the server.
        click(R.id.btnRepeat);
        waitFor(() -> drafts.getAllDirty(activity).isEmpty()
                && server.places().stream().anyMatch(p -> "Old mill".equals(p.get("description").getAsString())));
        // After a pause, the earlier screen must still be added and still show its own place, so
        // sending the draft did not change it.
        pass(1000);
        assertTrue(shed.isAdded());
        assertEquals("Boat shed", ((TextView) shed.getView().findViewById(R.id.txtInfoText)).getText().toString());
    }
}

/*
 * Drives a place's screen end to end against the `server` that tests share. Each test signs in,
 * seeds places on the server or drafts in the local database, and puts the device near the place.
 * It then starts the main activity and opens the place by tapping its pin, so openFromMap needs
 * startMain to have run. Checks poll with waitFor on both the server's stored JSON and the visible
 * texts of the top fragment. They cover favourites, visitors, the single-place map, editing,
 * deletion and a draft that stays on the device.
 */
package by.soldalio.quadmaps.places;

import android.widget.EditText;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.fragments.CustomerPlaceListFragment;
import by.soldalio.quadmaps.fragments.EditPlaceFragment;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.fragments.PlaceFragment;
import by.soldalio.quadmaps.fragments.PlaceMapFragment;
import by.soldalio.quadmaps.map.MapScreenTest;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.map.SinglePlaceMapDataCluster;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A place's screen (PlaceFragment / MyPlaceFragment) and its edit screen, opened from the map. */
public class PlaceDetailsTest extends MapScreenTest {

    /**
     * Scans the server's current place list for the given id and returns null when none matches;
     * the deletion test waits for exactly that null.
     */
    private JsonObject serverPlace(String id) {
        return server.places().stream().filter(p -> id.equals(p.get("id").getAsString())).findFirst().orElse(null);
    }

    /**
     * The places filter is switched on first, and the helper waits for one PlacesMapDataCluster
     * marker, so the tap lands on a pin that is already drawn. Each test seeds a single place near
     * the position it sets.
     */
    private void openFromMap(double lat, double lng) {
        clickMenu(R.id.action_filter_places);
        awaitMarkers(PlacesMapDataCluster.class, 1);
        tapPin(drawMap(), new GeoPoint(lat, lng));
    }

    @Test
    public void detailsShowCountsFavouriteVisitorsAndTheMap() throws Exception {
        // The device sits 0.0003° of latitude (about 33 m) north of the place, which is close to
        // the coordinates the pin is then tapped at.
        signIn("+375291130001", "secret12", "Kim");
        server.addCustomer("+375291130002", "secret12", "Lee", "Rider");
        String id = server.addPlace("+375291130002", "Old bridge", 53.97, 27.56, false);
        // Another customer records a visit through the server API, so the visitors part of the
        // screen shows that customer's full name.
        asUser("+375291130002", "secret12", "PUT", "/place/" + id + "/visit");
        setPosition(53.9703, 27.56);
        startMain();
        openFromMap(53.97, 27.56);
        // The place belongs to another user, so the screen must be PlaceFragment rather than the
        // owner's MyPlaceFragment.
        waitFor(() -> top() instanceof PlaceFragment && visibleTexts(top().getView()).contains("Old bridge"));
        assertTrue(visibleTexts(top().getView()).contains("Lee Rider"));

        // Toggling the favourite twice takes the count from 0 to 1 and back to 0. Each server wait
        // comes before the matching txtFavorite check, so the screen is checked only after the
        // change is recorded.
        click(R.id.chbFavorite);
        waitFor(() -> serverPlace(id).get("favoritesCount").getAsInt() == 1);
        waitFor(() -> visibleTexts(top().getView().findViewById(R.id.txtFavorite)).contains("1"));
        click(R.id.chbFavorite);
        waitFor(() -> serverPlace(id).get("favoritesCount").getAsInt() == 0);
        waitFor(() -> visibleTexts(top().getView().findViewById(R.id.txtFavorite)).contains("0"));

        // The visitors line opens the customer list. The pause after going back lets the details
        // screen return before its map icon is clicked.
        click(R.id.txtVisitors);
        waitFor(() -> top() instanceof CustomerPlaceListFragment && visibleTexts(top().getView()).toString().contains("Lee"));
        activity.onBackPressed();
        pass(500);
        click(R.id.imgMap);
        waitFor(() -> top() instanceof PlaceMapFragment);
        // The single-place map must show exactly one marker, the place itself.
        awaitMarkers(SinglePlaceMapDataCluster.class, 1);
    }

    @Test
    public void ownPlaceIsEditedThenDeleted() throws Exception {
        signIn("+375291130011", "secret12", "Max");
        // The signed-in user owns this place, so tapping it opens MyPlaceFragment with the edit
        // icon.
        String id = server.addPlace("+375291130011", "Quarry", 53.975, 27.56, true);
        setPosition(53.9753, 27.56);
        startMain();
        openFromMap(53.975, 27.56);
        waitFor(() -> top() instanceof MyPlaceFragment && visibleTexts(top().getView()).contains("Quarry"));

        click(R.id.imgEdit);
        waitFor(() -> top() instanceof EditPlaceFragment);
        ((EditText) top().getView().findViewById(R.id.edtContent)).setText("Deep quarry");
        click(R.id.btnSave);
        // The save is confirmed on the server first. idleTasks then runs the pending main-thread
        // work, so going back finds the details screen already showing the new description.
        waitFor(() -> "Deep quarry".equals(serverPlace(id).get("description").getAsString()));
        idleTasks();
        activity.onBackPressed();
        waitFor(() -> top() instanceof MyPlaceFragment && visibleTexts(top().getView()).contains("Deep quarry"));

        click(R.id.imgEdit);
        waitFor(() -> top() instanceof EditPlaceFragment);
        click(R.id.btnRemove);
        // Removal asks for confirmation; pressing the positive button of the latest dialog must
        // delete the place on the server and return to the main map.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> serverPlace(id) == null);
        waitFor(() -> top() instanceof MainMapFragment);
    }

    @Test
    public void draftIsShownFromTheDeviceAndEditedThereOnly() throws Exception {
        signIn("+375291130021", "secret12", "Ned");
        PlaceAddFormDBService drafts = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
        // The draft has a null id and ERROR status and is stored only in the local database. It
        // must still appear as a pin and open the owner's screen with the error status text.
        PlaceAddFormDB draft = new PlaceAddFormDB(null, Settings.getInstance().getCurrentUserId(),
                PlaceAddFormDB.PlaceStatus.ERROR, "Beaver dam", true, 53.98, 27.56, null, null);
        drafts.save(draft);
        setPosition(53.9803, 27.56);
        startMain();
        openFromMap(53.98, 27.56);
        String failed = activity.getString(R.string.place_status_error);
        waitFor(() -> top() instanceof MyPlaceFragment && visibleTexts(top().getView()).contains("Beaver dam")
                && visibleTexts(top().getView()).contains(failed));
        // A language change (posted by the profile settings) keeps the draft's status text.
        EventBus.getDefault().post(RefreshLanguageEvent.UPDATE);
        assertTrue(visibleTexts(top().getView()).contains(failed));

        // Opening the draft's map and coming back must keep the error status. It must also not
        // raise the place_data_error toast. That check passes when no toast was shown at all, or
        // when the latest toast has other text.
        click(R.id.imgMap);
        waitFor(() -> top() instanceof PlaceMapFragment);
        activity.onBackPressed();
        pass(1000);
        waitFor(() -> top() instanceof MyPlaceFragment);
        assertTrue(visibleTexts(top().getView()).contains(failed));
        assertTrue(ShadowToast.getTextOfLatestToast() == null
                || !ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.place_data_error)));

        click(R.id.imgEdit);
        waitFor(() -> top() instanceof EditPlaceFragment);
        ((EditText) top().getView().findViewById(R.id.edtContent)).setText("Beaver lodge");
        click(R.id.btnSave);
        waitFor(() -> top() instanceof MainMapFragment);
        // Saving an edited draft changes only the local row, read back by its id. No server place
        // begins with the draft's name.
        assertEquals("Beaver lodge", drafts.readById(draft.getId()).getDescription());
        assertTrue(server.places().stream().noneMatch(p -> p.get("description").getAsString().startsWith("Beaver")));
    }
}

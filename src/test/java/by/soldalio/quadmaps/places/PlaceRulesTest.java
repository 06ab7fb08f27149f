/*
 * Checks the rules that creating a place rests on. These are the form's checks, the refusal of a
 * spot close to an existing place online and offline, the change of draft status at start, and
 * sending stored drafts. saveOnMap opens the map picker and saves; latestDialog reads the message
 * of the latest AlertDialog. Results are read from the top screen, toasts, dialogs, the server and
 * the local draft database.
 */
package by.soldalio.quadmaps.places;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB.PlaceStatus;
import by.soldalio.quadmaps.fragments.CreatePlaceFragment;
import by.soldalio.quadmaps.fragments.CreatePlaceMapFragment;
import by.soldalio.quadmaps.map.MapScreenTest;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.services.SendDirtyPlacesServices;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules place creation rests on: the form's checks, the 10 m check, the draft statuses. */
public class PlaceRulesTest extends MapScreenTest {

    /**
     * Opens the create-place map and saves there. What follows is the form or a refusal dialog,
     * depending on the rules.
     */
    private void saveOnMap() {
        click(R.id.createPlaceButton);
        waitFor(() -> top() instanceof CreatePlaceMapFragment);
        click(R.id.savePlaceButton);
    }

    /**
     * Returns null when no dialog has been shown since the last ShadowAlertDialog.reset, so
     * callers compare with refused.equals(...) and get false instead of an exception.
     */
    private String latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void formRefusesAnEmptyDescriptionAndAVisiblePlaceWithoutPhoto() throws Exception {
        signIn("+375291160001", "secret12", "Xia");
        setPosition(54.5, 27.6);
        startMain();
        saveOnMap();
        waitFor(() -> top() instanceof CreatePlaceFragment);
        EditText text = top().getView().findViewById(R.id.edtContent);

        // With a description but no photo, and the invisible switch left as it starts, saving is
        // refused with the pictures toast. Once the switch is toggled, a whitespace-only
        // description sets the empty-field error on the text box.
        text.setText("Pond");
        click(R.id.btnSave);
        assertEquals(activity.getString(R.string.create_place_save_error_pictures), ShadowToast.getTextOfLatestToast());
        click(R.id.switchInvisible);
        text.setText("   ");
        click(R.id.btnSave);
        assertEquals(activity.getString(R.string.registration_error_valid_empty), text.getError().toString());
        // After a pause the form must still be on top, and no place at latitude 54.5 may exist on
        // the server.
        pass(1000);
        assertTrue(top() instanceof CreatePlaceFragment);
        assertTrue(server.places().stream().noneMatch(p -> p.get("location").getAsJsonObject().get("lat").getAsDouble() == 54.5));
    }

    @Test
    public void aPlaceWithin10MetresOfAnotherIsRefusedOnlineAndOffline() throws Exception {
        signIn("+375291160011", "secret12", "Yan");
        server.addCustomer("+375291160012", "secret12", "Zoe", "Rider");
        server.addPlace("+375291160012", "Cave", 54.6, 27.6, false);
        // 0.00005° of latitude is about 5.6 m, so the device is inside 10 m of the existing place.
        setPosition(54.60005, 27.6);
        startMain();
        clickMenu(R.id.action_filter_places);
        awaitMarkers(PlacesMapDataCluster.class, 1);
        String refused = activity.getString(R.string.map_exist_create_error);

        saveOnMap();
        waitFor(() -> refused.equals(latestDialog()));
        // The dialog is dismissed and the picker left, so the offline attempt starts from the main
        // map again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.onBackPressed();
        pass(500);

        setNetwork(false);
        // Resetting the dialogs makes latestDialog return null until a new dialog appears, so the
        // refusal shown online cannot satisfy the offline wait.
        ShadowAlertDialog.reset();
        saveOnMap();
        waitFor(() -> refused.equals(latestDialog()));
        pass(1000);
        // A refused save leaves the map picker on top.
        assertTrue(top() instanceof CreatePlaceMapFragment);
    }

    @Test
    public void draftsOfTheSignedInUserTurnFromDirtyToErrorAtStart() throws Exception {
        signIn("+375291160021", "secret12", "Abe");
        PlaceAddFormDBService drafts = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
        String me = Settings.getInstance().getCurrentUserId();
        // There are three drafts: the user's DIRTY one, the user's SENT one, and another user's
        // DIRTY one. After start only the user's DIRTY draft must come back from getAllDirty, now
        // with ERROR status.
        drafts.save(new PlaceAddFormDB(null, me, PlaceStatus.DIRTY, "Mine", true, 54.7, 27.6, null, null));
        drafts.save(new PlaceAddFormDB(null, me, PlaceStatus.SENT, "Sent", true, 54.7, 27.61, null, null));
        drafts.save(new PlaceAddFormDB(null, "someone-else", PlaceStatus.DIRTY, "Theirs", true, 54.7, 27.62, null, null));
        setPosition(54.7, 27.6);
        startMain();

        List<PlaceAddFormDB> dirty = drafts.getAllDirty(activity);
        assertEquals(1, dirty.size());
        assertEquals("Mine", dirty.get(0).getDescription());
        assertEquals(PlaceStatus.ERROR, dirty.get(0).getPlaceStatus());
        // The other user's draft keeps its DIRTY status.
        for (PlaceAddFormDB row : drafts.readAll()) {
            if (row.getDescription().equals("Theirs")) {
                assertEquals(PlaceStatus.DIRTY, row.getPlaceStatus());
            }
        }
    }

    @Test
    public void sendAllUploadsTheStoredDrafts() throws Exception {
        signIn("+375291160031", "secret12", "Bea");
        PlaceAddFormDBService drafts = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
        drafts.save(new PlaceAddFormDB(null, Settings.getInstance().getCurrentUserId(), PlaceStatus.DIRTY, "Quiet bay", true, 54.8, 27.6, null, null));
        // sendAll is run on a service built by Robolectric, without the activity, and must upload
        // the draft and leave no dirty rows.
        Robolectric.setupService(SendDirtyPlacesServices.class).sendAll();
        waitFor(() -> drafts.getAllDirty(RuntimeEnvironment.getApplication()).isEmpty()
                && server.places().stream().anyMatch(p -> p.get("description").getAsString().equals("Quiet bay")));
    }
}

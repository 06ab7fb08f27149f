/*
 * Map-screen tests of marking a place. The create button opens CreatePlaceMapFragment and its save
 * button opens the CreatePlaceFragment form. One test saves online with a picked photo and checks
 * the place the server stores. The other saves offline, checks the draft in PlaceAddFormDBService
 * and its map marker, then reconnects, retries from the draft's MyPlaceFragment and waits until
 * the server has the place and no draft is left dirty.
 */
package by.soldalio.quadmaps.places;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.CreatePlaceFragment;
import by.soldalio.quadmaps.fragments.CreatePlaceMapFragment;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.map.MapScreenTest;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Mark place" on the map: CreatePlaceMapFragment, then CreatePlaceFragment, online and as an offline draft. */
public class CreatePlaceTest extends MapScreenTest {

    /**
     * Returns the first server place whose description is exactly equal, or null if there is none.
     */
    private JsonObject serverPlace(String description) {
        return server.places().stream().filter(p -> description.equals(p.get("description").getAsString()))
                .findFirst().orElse(null);
    }

    private void openCreateForm() {
        click(R.id.createPlaceButton);
        waitFor(() -> top() instanceof CreatePlaceMapFragment);
        click(R.id.savePlaceButton);
        waitFor(() -> top() instanceof CreatePlaceFragment);
    }

    /**
     * Lets one second pass, then counts CreatePlaceFragment instances, so a form opened twice
     * would show up as 2.
     */
    private long openForms() {
        pass(1000);
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CreatePlaceFragment).count();
    }

    @Test
    public void visiblePlaceWithPhotoIsCreatedOnline() throws Exception {
        signIn("+375291120001", "secret12", "Ivy");
        setPosition(53.95, 27.56);
        startMain();
        openCreateForm();

        // The photo button starts a picker for a result. The test writes an 8×8 JPEG into the
        // app's files directory and returns its file Uri as that result.
        click(R.id.imgAvatar);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "meadow.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) top().getView().findViewById(R.id.edtContent)).setText("Sunny meadow");
        click(R.id.btnSave);

        waitFor(() -> serverPlace("Sunny meadow") != null && top() instanceof MainMapFragment);
        JsonObject place = serverPlace("Sunny meadow");
        // A place saved without the invisible switch is not personal, and the picked photo gives
        // it a picture id.
        assertFalse(place.get("personal").getAsBoolean());
        assertFalse(place.get("pictureId").isJsonNull());
        assertEquals(53.95, place.getAsJsonObject("location").get("lat").getAsDouble(), 1e-6);
    }

    @Test
    public void placeMarkedOfflineIsKeptAsDraftAndSentLater() throws Exception {
        signIn("+375291120011", "secret12", "Jon");
        setPosition(53.96, 27.56);
        startMain();
        // The network is turned off before the form opens, so the save becomes a local draft.
        setNetwork(false);
        openCreateForm();
        assertEquals(1, openForms());
        ((EditText) top().getView().findViewById(R.id.edtContent)).setText("Hidden spring");
        // The invisible switch makes the place personal, which the server copy shows at the end.
        click(R.id.switchInvisible);
        click(R.id.btnSave);
        waitFor(() -> top() instanceof MainMapFragment);
        PlaceAddFormDBService drafts = DaoServiceFactory.getInstance().getService(PlaceAddFormDBService.class);
        assertEquals(1, drafts.getAllDirty(activity).size());

        clickMenu(R.id.action_filter_places);
        // The place filter shows the draft's marker even though the server never received it.
        awaitMarkers(PlacesMapDataCluster.class, 1);

        setNetwork(true);
        // The position moves slightly from the draft's 53.96 so the tap lands on the draft's pin
        // and not on the user's own position.
        setPosition(53.9603, 27.56);
        startMain();
        clickMenu(R.id.action_filter_places);
        awaitMarkers(PlacesMapDataCluster.class, 1);
        tapPin(drawMap(), new GeoPoint(53.96, 27.56));
        waitFor(() -> top() instanceof MyPlaceFragment
                && visibleTexts(top().getView()).contains(activity.getString(R.string.place_status_error)));
        // The draft screen shows the error status; Repeat sends the draft again now that the
        // network is on.
        click(R.id.btnRepeat);

        waitFor(() -> serverPlace("Hidden spring") != null && drafts.getAllDirty(activity).isEmpty());
        assertTrue(serverPlace("Hidden spring").get("personal").getAsBoolean());
        // The draft's screen now shows the place the server holds.
        waitFor(() -> top() instanceof MyPlaceFragment && visibleTexts(top().getView()).contains("Hidden spring")
                && !visibleTexts(top().getView()).contains(activity.getString(R.string.place_status_dirty)));
    }
}

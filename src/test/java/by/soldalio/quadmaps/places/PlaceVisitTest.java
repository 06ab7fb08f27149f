package by.soldalio.quadmaps.places;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.dao.model.PointPlace;
import by.soldalio.quadmaps.map.MapScreenTest;
import by.soldalio.quadmaps.map.PlacesMapDataCluster;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlacePointDBService;

import static org.robolectric.Shadows.shadowOf;

/** A visit: LocationGPSLogger finds a cached place within 50 m, the activity asks, PUT /place/{id}/visit records it. */
public class PlaceVisitTest extends MapScreenTest {

    @Test
    public void arrivingAtAPlaceAsksAndRecordsTheVisit() throws Exception {
        String me = signIn("+375291150001", "secret12", "Vic").getId();
        // A stored place with no visited time, listed first, does not stop the check of the places after it.
        DaoServiceFactory.getInstance().getService(PlacePointDBService.class)
                .save(new PointPlace(null, "p-old", me, "Old ford", 54.0, 27.0, false, false, null, 0));
        server.addCustomer("+375291150002", "secret12", "Wes", "Rider");
        String id = server.addPlace("+375291150002", "Waterfall", 54.4, 27.6, false);
        // The place sits at 54.4, 27.6. A latitude 0.0008° north is about 89 m away (0.0008 × 111
        // km), so this start lies outside the 50 m range.
        setPosition(54.4008, 27.6);
        startMain();
        clickMenu(R.id.action_filter_places);
        // The place marker must be on the map before the fix arrives, so the place cache holds the
        // Waterfall.
        awaitMarkers(PlacesMapDataCluster.class, 1);

        String question = activity.getString(R.string.place_visited_message) + " Waterfall";
        // The fix repeats, as a GPS receiver's does: a map update may have the place table emptied when one arrives.
        waitFor(() -> {
            // 0.0002° of latitude is about 22 m, inside the 50 m range, so this fix should bring
            // the question.
            setPosition(54.4002, 27.6);
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && question.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A visitorsCount of 1 shows that the PUT reached the server after the positive answer.
        waitFor(() -> server.places().stream().anyMatch(p -> id.equals(p.get("id").getAsString())
                && p.get("visitorsCount").getAsInt() == 1));
    }
}

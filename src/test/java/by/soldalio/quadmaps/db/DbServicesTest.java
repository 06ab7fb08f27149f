/*
 * Checks the database services the app gets from DaoServiceFactory, with a real signed-in user,
 * since reads return only the current user's rows. Each test first empties the services it uses
 * with emptied, then builds rows with the small factory helpers, saves them and reads them back.
 * The tests cover place drafts and their send states, merging server GeoJSON features into place
 * points, chat bundles and messages with their people resolved, and renaming the user's own link.
 */
package by.soldalio.quadmaps.db;

import android.content.Context;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Point;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.dao.model.ChatMessagesBundle;
import by.soldalio.quadmaps.dao.model.CustomerLink;
import by.soldalio.quadmaps.dao.model.CustomerMessage;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.dao.model.PlaceAddFormDB.PlaceStatus;
import by.soldalio.quadmaps.dao.model.PointPlace;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.services.db.BaseDBService;
import by.soldalio.quadmaps.services.db.ChatMessageBundleDBService;
import by.soldalio.quadmaps.services.db.ChatMessageDBService;
import by.soldalio.quadmaps.services.db.CustomerLinkDBService;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.db.PlaceAddFormDBService;
import by.soldalio.quadmaps.services.db.PlacePointDBService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the app's own DB services, reached through DaoServiceFactory as the app reaches them. */
public class DbServicesTest extends AppTest {

    private static <T extends BaseDBService<?>> T emptied(Class<T> serviceClass) {
        T service = DaoServiceFactory.getInstance().getService(serviceClass);
        // The tables are cleared first, so counts in each test see only the rows that test saved.
        service.deleteAll();
        return service;
    }

    private static PlaceAddFormDB draft(String userId, PlaceStatus status) {
        PlaceAddFormDB draft = new PlaceAddFormDB();
        draft.setUserId(userId);
        draft.setPlaceStatus(status);
        draft.setDescription("Ford");
        return draft;
    }

    /**
     * Builds a point feature with the properties the merge reads: type, id, description, visited
     * and createdByMe.
     */
    private static Feature feature(String type, String id, double lat, double lon, boolean visited) throws Exception {
        Feature feature = new Feature(new Point(lat, lon));
        feature.setProperties(new JSONObject().put("type", type).put("id", id).put("description", "Spring " + id)
                .put("visited", visited).put("createdByMe", false));
        return feature;
    }

    private static PointPlace point(List<PointPlace> points, String serverId) {
        return points.stream().filter(p -> p.getServerId().equals(serverId)).findFirst().orElse(null);
    }

    private static ChatMessagesBundle bundle(String partnerId, String name) {
        CustomerLink partner = new CustomerLink();
        partner.setServerId(partnerId);
        partner.setName(name);
        ChatMessagesBundle bundle = new ChatMessagesBundle();
        bundle.setChatPartnerId(partnerId);
        bundle.setChatPartner(partner);
        bundle.setUnreadCount(1);
        return bundle;
    }

    private static CustomerMessage message(String serverId, String me, String partnerId, String senderId) {
        CustomerLink sender = new CustomerLink();
        sender.setServerId(senderId);
        CustomerMessage message = new CustomerMessage();
        message.setServerId(serverId);
        message.setUserId(me);
        message.setPartnerId(partnerId);
        message.setSender(sender);
        // The receiver is the other side of the sender: a message the user sends goes to the
        // partner, and any other message goes to the user.
        message.setReceiverId(senderId.equals(me) ? partnerId : me);
        message.setMessage("text " + serverId);
        return message;
    }

    @Test
    public void placeDraftsToSendAreTheCurrentUsersDirtyAndErrorOnes() throws Exception {
        String me = signIn("+375290000401", "password1", "Draft").getId();
        Context context = RuntimeEnvironment.getApplication();
        PlaceAddFormDBService drafts = emptied(PlaceAddFormDBService.class);
        drafts.saveAll(Arrays.asList(draft(me, PlaceStatus.DIRTY), draft(me, PlaceStatus.ERROR),
                draft(me, PlaceStatus.SENT), draft("u-other", PlaceStatus.DIRTY)));
        // Of the four drafts, only the user's DIRTY and ERROR ones are to be sent. SENT and the
        // other user's DIRTY draft are left out, which gives 2.
        assertEquals(2, drafts.getAllDirty(context).size());
        assertEquals(2, drafts.getAllDirtyCount(context));

        // setAllError turns the user's DIRTY draft into ERROR, so ERROR becomes 2 and DIRTY 0. The
        // one DIRTY row left belongs to the other user and is seen through readAll.
        drafts.setAllError(context);
        assertEquals(2, drafts.readAllByStatus(context, PlaceStatus.ERROR).size());
        assertEquals(0, drafts.readAllByStatus(context, PlaceStatus.DIRTY).size());
        assertEquals(1, drafts.readAll().stream().filter(d -> d.getPlaceStatus() == PlaceStatus.DIRTY).count());
        // A null status name maps to SENT.
        assertEquals(PlaceStatus.SENT, PlaceStatus.forName(null));
    }

    @Test
    public void placePointsMergeServerPlacesForTheCurrentUser() throws Exception {
        String me = signIn("+375290000402", "password1", "Points").getId();
        PlacePointDBService points = emptied(PlacePointDBService.class);
        PointPlace foreign = new PointPlace();
        foreign.setUserId("u-other");
        foreign.setServerId("p9");
        points.save(foreign);
        // readAll hides the other user's point, so the list is empty although one row exists.
        assertTrue(points.readAll().isEmpty());

        // The first save stores p1 and p2. The second marks p1 visited and adds p3. The TRACK
        // feature and the feature with no description are not kept, which leaves three points.
        points.savePointDb(Arrays.asList(feature("PLACE", "p1", 53.91, 27.55, false), feature("PLACE", "p2", 53.81, 27.41, false)));
        points.savePointDb(Arrays.asList(feature("PLACE", "p1", 53.91, 27.55, true), feature("PLACE", "p3", 52.11, 23.71, false)));
        points.savePointDb(Arrays.asList(feature("TRACK", "t1", 51.11, 22.71, false)));
        Feature undescribed = feature("PLACE", "p4", 52.21, 23.81, false);
        undescribed.getProperties().remove("description");
        points.savePointDb(Arrays.asList(undescribed));
        List<PointPlace> mine = points.readAll();
        assertEquals(3, mine.size());
        assertTrue(point(mine, "p1").getVisited());
        assertEquals(me, point(mine, "p3").getUserId());

        // visitedPoint marks p2 visited. updateVisitedTime stamps p3 once, and a second call keeps
        // the first time.
        points.visitedPoint("p2");
        points.updateVisitedTime("p3");
        long visitedTime = point(points.readAll(), "p3").getVisitedTime();
        assertTrue(visitedTime > 0);
        points.updateVisitedTime("p3");
        assertEquals(visitedTime, (long) point(points.readAll(), "p3").getVisitedTime());
        // deleteId works by server id, which leaves p2 and p3.
        points.deleteId("p1");
        mine = points.readAll();
        assertEquals(2, mine.size());
        assertTrue(point(mine, "p2").getVisited());

        // The other user's point outlived the merges.
        Settings.getInstance().setCurrentUser(new Gson().fromJson("{\"id\":\"u-other\"}", Customer.class));
        assertEquals("p9", points.readAll().get(0).getServerId());
    }

    @Test
    public void chatListAndMessagesAreTheCurrentUsersWithPeopleResolved() throws Exception {
        String me = signIn("+375290000403", "password1", "Chat").getId();
        ChatMessageBundleDBService bundles = emptied(ChatMessageBundleDBService.class);
        ChatMessageDBService messages = emptied(ChatMessageDBService.class);
        bundles.saveAll(Arrays.asList(bundle("u-anna", "Anna"), bundle("u-boris", "Boris")));
        messages.saveAll(Arrays.asList(message("m1", me, "u-anna", me), message("m2", me, "u-anna", "u-anna"),
                message("m3", me, "u-boris", "u-boris")));
        // m2 is saved a second time, yet the dialog with u-anna still holds two messages, so
        // saving by the same server id does not duplicate it.
        messages.saveAll(Arrays.asList(message("m2", me, "u-anna", "u-anna")));

        List<ChatMessagesBundle> chats = bundles.readAll();
        assertEquals(2, chats.size());
        ChatMessagesBundle anna = chats.stream().filter(b -> b.getChatPartnerId().equals("u-anna")).findFirst().get();
        assertEquals("Anna", anna.getChatPartner().getName());
        List<CustomerMessage> dialog = messages.readAllDialog("u-anna", me);
        assertEquals(2, dialog.size());
        for (CustomerMessage m : dialog) {
            // Sender names are filled in: the user's own message gets the signed-in user's name,
            // and the partner's message gets the name from the bundle's link.
            assertEquals(m.getServerId().equals("m1") ? "Chat" : "Anna", m.getSender().getName());
        }

        // Deleting a bundle also removes the dialog with that partner but keeps the other
        // partner's messages.
        bundles.delete(anna);
        assertEquals(1, bundles.readAll().size());
        assertTrue(messages.readAllDialog("u-anna", me).isEmpty());
        assertEquals(1, messages.readAllDialog("u-boris", me).size());

        signIn("+375290000404", "password1", "Other");
        // Once another user has signed in, the first user's chats are no longer returned.
        assertTrue(bundles.readAll().isEmpty());
    }

    @Test
    public void profileRenameReachesOnlyTheCurrentUsersLink() throws Exception {
        String me = signIn("+375290000405", "password1", "Link").getId();
        ChatMessageBundleDBService bundles = emptied(ChatMessageBundleDBService.class);
        bundles.saveAll(Arrays.asList(bundle("u-anna", "Anna")));
        bundles.saveAll(Arrays.asList(bundle("u-boris", "Boris")));
        CustomerLinkDBService links = DaoServiceFactory.getInstance().getService(CustomerLinkDBService.class);
        // An unknown server id gives null.
        assertNull(links.readByServerId("u-nobody"));

        // updateUser renames only the link whose server id is the signed-in user's, and the
        // partner's link keeps its name.
        links.updateUser("Alesia", "Rider");
        assertEquals("Alesia", links.readByServerId(me).getName());
        assertEquals("Rider", links.readByServerId(me).getSurname());
        assertEquals("Anna", links.readByServerId("u-anna").getName());
    }
}

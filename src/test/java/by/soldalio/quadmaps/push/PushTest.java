/*
 * Handles each push type through the path a GCM message takes. A broadcast reaches the manifest
 * receiver, which enqueues work for GcmIntentService, and the service's onHandleWork is then run
 * by reflection. open takes the latest posted notification, checks its text, starts MainActivity
 * with the notification's intent and waits for the expected screen. Each test signs in a fresh
 * user first and seeds the server data that screen loads. The last test checks that a switched-off
 * or unknown type posts no notification while the message badge still updates.
 */
package by.soldalio.quadmaps.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.DialogChatFragment;
import by.soldalio.quadmaps.fragments.MyPlaceFragment;
import by.soldalio.quadmaps.fragments.NewsFragment;
import by.soldalio.quadmaps.fragments.TrackDetailFragment;
import by.soldalio.quadmaps.fragments.trackrequests.TrackRequestsFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.people.SignedInTest;
import by.soldalio.quadmaps.services.net.GcmIntentService;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each push type as GCM delivers it, handled by the app's service, its notification opened. */
public class PushTest extends SignedInTest {

    /**
     * A minimal GPX document with one track segment of two points, uploaded as the file of the
     * tracks in the access tests.
     */
    private static final byte[] GPX = ("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><trk><name>Loop</name>"
            + "<trkseg><trkpt lat=\"53.9\" lon=\"27.5\"/><trkpt lat=\"53.91\" lon=\"27.52\"/></trkseg></trk></gpx>")
            .getBytes(UTF_8);

    /**
     * Phone number of the signed-in user. It is set by the sign-in helper, which every test calls
     * before using it.
     */
    private String mMe;

    private void signInAnna() throws Exception {
        mMe = phone();
        signIn(mMe, "secret1", "Anna");
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The GCM broadcast to the manifest receiver, then the service run on the work it enqueued. */
    private static void push(JsonObject payload) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads JobIntentService's private static map of enqueuers by reflection, so this depends
        // on that field's name.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear(); // a new process: no enqueuer kept from an earlier test's app
        // The intent carries the GCM receive action and the app's package as both category and
        // target package. Its extras say message_type gcm and hold the payload as a JSON string
        // under "message".
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message_type", "gcm").putExtra("message", payload.toString());
        app.sendBroadcast(intent);
        // After a short settle, the last pending job must name GcmIntentService, which shows the
        // receiver enqueued work. With no pending jobs, jobs.get(-1) throws.
        settle(100);
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(GcmIntentService.class.getName(), jobs.get(jobs.size() - 1).getService().getClassName());
        // onHandleWork is protected, so it is called by reflection. The same intent, now aimed at
        // the service class, is passed in as the work.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        Method work = GcmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent.setClassName(app, GcmIntentService.class.getName()));
    }

    private <T extends Fragment> T open(Class<T> screen, String text) {
        // Uses the most recently posted notification and throws when none was posted.
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        Notification notification = all.get(all.size() - 1);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains(text));
        // The activity is started with the intent saved inside the notification's PendingIntent,
        // as tapping it would deliver.
        MainActivity activity = startMain(shadowOf(notification.contentIntent).getSavedIntent());
        return waitTop(activity, screen);
    }

    /**
     * pairs alternate key and value. For example, ("a","1","b","2") gives
     * {"messageKey":key,"a":"1","b":"2"}. An odd count throws at pairs[i + 1], and every value is
     * added as a string.
     */
    private static JsonObject payload(String key, String... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("messageKey", key);
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    @Test
    public void newMessageOpensTheConversation() throws Exception {
        signInAnna();
        String boris = phone();
        String borisId = server.addCustomer(boris, "pw", "Boris", "Rider");
        // The message is stored on the server first, so the conversation has it to load when the
        // notification opens it.
        server.sendMessage(boris, mMe, "Ride tomorrow?");
        push(payload("message.new", "senderId", borisId, "senderDescription", "Boris Rider"));
        DialogChatFragment chat = open(DialogChatFragment.class, "Boris Rider");
        waitText(chat, "Ride tomorrow?");
        assertTrue(texts(chat).contains("Boris Rider"));
    }

    @Test
    public void newsOpensTheNewsItem() throws Exception {
        signInAnna();
        // The news id must name an item the server holds, because the screen loads that item's
        // text after opening.
        push(payload("news.new", "newsId", "n3", "lang", "en", "header", "Safety first"));
        waitText(open(NewsFragment.class, "Safety first"), "Always carry a phone");
    }

    @Test
    public void placeVisitOpensTheOwnPlace() throws Exception {
        signInAnna();
        String placeId = server.addPlace(mMe, "Lake view", 53.9, 27.56, false);
        push(payload("place.visited", "placeId", placeId, "visitorDescription", "Boris Rider"));
        waitText(open(MyPlaceFragment.class, "Boris Rider"), "Lake view");
    }

    @Test
    public void accessRequestOpensTheTrackRequests() throws Exception {
        signInAnna();
        String trackId = server.addTrack(mMe, "Forest loop", GPX, false);
        String boris = phone();
        server.addCustomer(boris, "pw", "Boris", "Rider");
        // The other user asks for access with their own token, so the requests screen has an entry
        // to show.
        call("POST", "/tracks/" + trackId + "/request-access", token(boris, "pw"), "{}");
        push(payload("track.request.access", "trackId", trackId, "trackName", "Forest loop",
                "senderDescription", "Boris Rider"));
        waitText(open(TrackRequestsFragment.class, "Forest loop"), "Boris");
    }

    @Test
    public void accessApprovalOpensTheTrackDetails() throws Exception {
        signInAnna();
        String boris = phone();
        server.addCustomer(boris, "pw", "Boris", "Rider");
        String trackId = server.addTrack(boris, "Hill climb", GPX, false);
        String myToken = Settings.getInstance().getSecurityToken();
        // The signed-in user asks for access and the owner accepts it. The server's detail
        // response is then embedded as the trackDetails object of the payload.
        call("POST", "/tracks/" + trackId + "/request-access", myToken, "{}");
        call("PUT", "/tracks/" + trackId + "/access", token(boris, "pw"),
                "{\"userId\":\"" + Settings.getInstance().getCurrentUserId() + "\",\"status\":\"ACCEPTED\"}");
        JsonObject push = payload("track.access.approval", "senderDescription", "Boris Rider");
        push.add("trackDetails", call("POST", "/tracks/" + trackId + "/detail", myToken, "{}"));
        push(push);
        waitText(open(TrackDetailFragment.class, "Hill climb"), "Hill climb");
    }

    @Test
    public void aSwitchedOffOrUnknownPushTypeShowsNothingButTheBadgeStillFollows() throws Exception {
        signInAnna();
        // Message pushes are switched off in preferences before the activity starts; commit writes
        // the change at once.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.Param.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Settings.Param.PARAMETER_PUSH_MESSAGE, false).commit();
        MainActivity activity = startMain(null);
        TextView badge = activity.findViewById(R.id.txtCountMessage);
        String boris = phone();
        String borisId = server.addCustomer(boris, "pw", "Boris", "Rider");
        server.sendMessage(boris, mMe, "Hello");
        // An unknown type and a switched-off message type both post nothing. The badge must still
        // show the one unread message.
        int before = shadowOf(notifications()).size();
        push(payload("ride.invite", "senderDescription", "Boris Rider"));
        push(payload("message.new", "senderId", borisId, "senderDescription", "Boris Rider"));
        assertEquals(before, shadowOf(notifications()).size());
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
    }
}

package by.soldalio.quadmaps;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;
import by.soldalio.quadmaps.models.net.Login;
import by.soldalio.quadmaps.services.SendDirtyPlacesServices;
import by.soldalio.quadmaps.services.db.DaoServiceFactory;
import by.soldalio.quadmaps.services.gps.LocationSourceProvider;
import by.soldalio.quadmaps.services.net.AuthenticationService;
import by.soldalio.quadmaps.services.net.rest.QuadMapsRetrofitSpiceService;
import by.soldalio.quadmaps.util.DialogUtil;
import quadmaps.server.QuadMapsServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of every test: the server replacement on the port the app points at, the app's bound services, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static so that the static helpers and subclasses can reach it. It is replaced by every
     * setUpHost.
     */
    protected static QuadMapsServer server;

    /** Each test is a new app process: a new server with no data, and the app's singletons start empty. */
    @Before
    public void setUpHost() throws IOException {
        // The port is taken from the app's own server URL, so the app's requests land on this
        // server. The URL needs an explicit port, because Uri.getPort returns -1 without one.
        String url = RuntimeEnvironment.getApplication().getString(R.string.settings_server_url);
        server = new QuadMapsServer().start(Uri.parse(url).getPort());
        // DialogUtil keeps its dialogs in static fields. Left as they are, they would still point
        // into the previous test's activities.
        for (String field : new String[]{"progressDialog", "questionDialog", "infoDialog"}) {
            ReflectionHelpers.setStaticField(DialogUtil.class, field, null);
        }
        // Cleared so that the next use builds a provider for this test's application.
        ReflectionHelpers.setStaticField(LocationSourceProvider.class, "instance", null);
        // An earlier test's running animations lost their frame message when the looper was reset; while listed, no new one gets frames.
        ValueAnimator.clearAllAnimations();
        // Robolectric does not start bound services by itself. Each service is created here and
        // registered as the answer to a bind.
        bind(QuadMapsRetrofitSpiceService.class);
        bind(SendDirtyPlacesServices.class);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Stopped first, so that any request still in flight fails instead of reaching a live
        // server.
        server.stop();
        // Tasks the test left queued end here against no server, not with a 401 from the next test's server.
        requestsEnded();
        // The next test's application starts before setUpHost: let it find an empty map, as a new process does.
        ReflectionHelpers.setField(DaoServiceFactory.getInstance(), "mServices", new ConcurrentHashMap<>());
        // Screens a test left open stay subscribed to the default bus and would answer the next test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Hands the binder from onBind to the shadow application, so a bindService with an intent for
     * this class connects to this instance.
     */
    private static void bind(Class<? extends Service> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** A user made on the server and signed in through the app's own AuthenticationService, as the login screen does. */
    protected static Customer signIn(String phone, String password, String name) throws Exception {
        // Created directly on the server, so the sign-in below does not depend on the registration
        // screens.
        server.addCustomer(phone, password, name, "Rider");
        Login login = new Login();
        login.setLogin(phone);
        login.setPassword(password);
        login.setDeviceToken("test-device");
        Customer customer = new AuthenticationService(RuntimeEnvironment.getApplication()).login(login);
        // Saved, so the app's stored settings hold a remembered session, as after a login with
        // "remember me" ticked.
        Settings.getInstance().setRememberMe(true);
        Settings.getInstance().save();
        return customer;
    }

    /** Lets the app's background tasks run and the main looper deliver their results until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        // 15 s deadline. done is checked before the first sleep, so a condition that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round delivers whatever the background tasks have posted to the main thread.
            // The sleep gives the pool threads time to run.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's background tasks have all finished and their results have reached the main thread. */
    protected static void idleTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both checks are needed because a queued task is not counted as active until it starts.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // One more pass delivers results that were posted just as the pool emptied.
        ShadowLooper.idleMainLooper();
    }

    /** Waits, up to 15 s, until the app's background tasks have all finished, leaving their results queued for the main thread. */
    protected static void requestsEnded() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // 750 rounds of 20 ms is 15 s. Unlike waitFor, this never throws on timeout and never runs
        // the main looper.
        for (int i = 0; i < 750 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
    }

    /** The texts of the visible TextViews (buttons and fields included) under view. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither does anything beneath it.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is preferred. The hint is listed only when the text is empty, so an empty
            // field still shows up.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

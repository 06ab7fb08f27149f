/*
 * Base class for the people tests. It starts MainActivity through Robolectric with location and
 * storage permissions granted, records each controller and tears them all down after every test.
 * It also finds the top back-stack fragment and waits for it or its text, lets time pass on the
 * main looper, drags a finger over a view, and calls the test server over HTTP as another client
 * would.
 */
package by.soldalio.quadmaps.people;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.MainActivity;
import quadmaps.server.QuadMapsServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user's MainActivity and the user's own gestures on its screens. */
public abstract class SignedInTest extends AppTest {

    /**
     * Seeded from the current second modulo 1,000,000 so separate runs are likely to use different
     * phones, then incremented on each phone() call.
     */
    private static int sNext = (int) (System.currentTimeMillis() / 1000 % 1000000);
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    protected static String phone() {
        // Zero-pads to seven digits: with sNext at 4321 the result is +375290004321.
        return String.format("+37529%07d", ++sNext);
    }

    /** MainActivity as the app opens it after sign-in (the permissions it asks for granted). */
    protected MainActivity startMain(Intent intent) {
        // Granted before the activity is built, so its first lifecycle pass already sees the
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mStarted.add(controller);
        MainActivity activity = controller.get();
        // setup() has run create, start and resume; this also waits until some fragment is on the
        // back stack.
        waitFor(() -> top(activity) != null);
        return activity;
    }

    @After
    public void closeActivities() {
        // Every activity started in the test is paused, stopped and destroyed in start order.
        for (ActivityController<?> controller : mStarted) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Looks up the fragment whose tag equals the newest back-stack entry's name. Returns null when
     * the back stack is empty or no fragment has that tag.
     */
    protected static Fragment top(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        return n == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName());
    }

    protected static <T extends Fragment> T waitTop(FragmentActivity activity, Class<T> type) {
        // Waits for the type and for a created view, then passes 100 ms so layout and transitions
        // finish before the caller reads views.
        waitFor(() -> type.isInstance(top(activity)) && top(activity).getView() != null);
        settle(100);
        return type.cast(top(activity));
    }

    protected static List<String> texts(Fragment fragment) {
        return visibleTexts(fragment.getView());
    }

    protected static void waitText(Fragment fragment, String text) {
        // Matches a substring of any visible text, not the whole text.
        waitFor(() -> texts(fragment).stream().anyMatch(t -> t.contains(text)));
    }

    /** Lets time pass on the main looper (animations, layout, delayed posts). */
    protected static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger drag over view, in its own coordinates. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        // Ten moves are 10 ms of looper time apart. From (50, 590) to (50, 10), move 5 lands at
        // y=300. The final 1 s settle lets flings and animations end.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            settle(10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        settle(1000);
    }

    /** What another user's own app would send to the server. */
    protected static JsonElement call(String method, String path, String token, String json) throws IOException {
        // path must start with "/": its first character is dropped before it is appended to the
        // server URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path.substring(1)).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty(QuadMapsServer.TOKEN_HEADER, token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(UTF_8));
        }
        // The whole response body is parsed as JSON; HttpURLConnection throws IOException here for
        // error statuses.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    protected static String token(String phone, String password) throws IOException {
        // The JSON is built by string concatenation, so phone and password must contain no quotes
        // or backslashes.
        JsonObject me = call("POST", "/customer/login", null,
                "{\"login\":\"" + phone + "\",\"password\":\"" + password + "\"}").getAsJsonObject();
        return me.get("securityToken").getAsString();
    }
}

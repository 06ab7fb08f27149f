/*
 * Base for the map and place tests: before each test it grants location and storage permissions,
 * switches on the GPS provider and keeps the device's first network info. MainActivity runs
 * through one ActivityController, which startMain replaces and rotate recreates; time moves only
 * when the Robolectric main looper is idled through pass. top reads the last back stack entry's
 * name and looks up the fragment with that tag. The UI helpers click views and menu items, draw
 * the map and tap pins, and reflection reads the private marker and cluster lists of the map
 * layers. The HTTP helpers act as other users against the server by logging in for a token and
 * then sending JSON.
 */
package by.soldalio.quadmaps.map;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.MainMapFragment;
import by.soldalio.quadmaps.views.SquareCardView;
import quadmaps.server.QuadMapsServer;

import static org.robolectric.Shadows.shadowOf;

/** Map and place screens: a signed-in user on MainActivity, the position set on the location manager. */
public abstract class MapScreenTest extends AppTest {

    /**
     * The activity under test, set by startMain and rotate; a subclass may also build one and
     * assign it here.
     */
    protected MainActivity activity;
    /**
     * The network info from setup, kept so setNetwork(true) can put it back after
     * setNetwork(false) cleared it.
     */
    private NetworkInfo mNetwork;
    /**
     * The controller of the running activity, null until the first startMain.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUpLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The GPS provider is switched on; setPosition reports its positions through this
        // provider.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mNetwork = connectivity().getActiveNetworkInfo();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The device reports a network or none. */
    protected void setNetwork(boolean on) {
        // Null means the device reports no active network.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? mNetwork : null);
    }

    /** A view of the top screen clicked. */
    protected void click(int viewId) {
        top().getView().findViewById(viewId).performClick();
        // Idling the looper runs the work the click posted.
        pass(100);
    }

    protected static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    protected static void setPosition(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The location carries the current time; simulateLocation stores it as the last known
        // location and sends it to the registered listeners.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** MainActivity started as the launcher does after sign-in; a running one is closed first (an app restart). */
    protected MainActivity startMain() {
        if (mController != null) {
            // The previous activity is taken down to destroyed before a new one is built.
            mController.pause().stop().destroy();
        }
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = mController.get();
        // Setup creates, starts and resumes the activity; the call returns once the map fragment
        // is on top.
        waitFor(() -> top() instanceof MainMapFragment);
        return activity;
    }

    /** The device turned: the activity is recreated from its saved state. */
    protected void rotate() {
        // The old instance is destroyed, so the field must point at the new one.
        mController.recreate();
        activity = mController.get();
    }

    protected Fragment top() {
        FragmentManager fm = activity.getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        // Relies on each fragment being added with a tag equal to its back stack entry's name; an
        // empty back stack gives null.
        return n == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName());
    }

    protected static void pass(long millis) {
        // Advances the looper's clock by millis and runs every task due by then.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The map of the top screen, drawn once as the screen would draw it. */
    protected MapView drawMap() {
        MapView map = top().getView().findViewById(R.id.mapView);
        // Draws into a bitmap the size of the view; the view must already be laid out, since
        // createBitmap rejects a zero width or height.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        return map;
    }

    /** A finger tap on the pin standing at point (pins are anchored at their bottom centre). */
    protected void tapPin(MapView map, GeoPoint point) {
        // toPixels gives the point's screen position, and the touch lands 10 pixels above it, on
        // the pin's body.
        Point p = map.getProjection().toPixels(point, null);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one spot read as a tap; the pause after lets the
        // resulting navigation or zoom run.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
        pass(500);
    }

    /** A toolbar menu item of the top screen clicked. */
    protected void clickMenu(int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the item's action as a selection would, then idles the looper for it.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        pass(100);
    }

    /** The markers a map layer holds once its data arrived (the poll runs every 3 s). */
    protected List<Marker> awaitMarkers(Class<? extends Overlay> layer, int count) {
        MapView map = top().getView().findViewById(R.id.mapView);
        // The layer's private item list is read once by reflection and then watched as the poll
        // fills it; this fails if the layer is missing.
        List<Marker> items = ReflectionHelpers.getField(layer(map, layer), "mItems");
        // An array so the lambda can count its own checks.
        int[] idles = {0};
        waitFor(() -> {
            // Every 25th check advances the clock by 3 s, which lets the next poll run; the other
            // checks only wait.
            if (++idles[0] % 25 == 0) {
                pass(3000);
            }
            // The count must match exactly, not merely be reached.
            return items.size() == count;
        });
        return items;
    }

    protected static Overlay layer(MapView map, Class<? extends Overlay> layer) {
        for (Overlay overlay : map.getOverlays()) {
            // The exact class is compared, so subclasses do not match; the first match wins and
            // null means no such layer.
            if (overlay.getClass() == layer) {
                return overlay;
            }
        }
        return null;
    }

    /** The sizes of the clusters a layer drew, largest first. */
    protected static List<Integer> clusterSizes(MapView map, Class<? extends Overlay> layer) {
        List<Integer> sizes = new ArrayList<>();
        // mClusters is read by reflection and is filled when the layer draws, so drawMap must run
        // first.
        for (StaticCluster cluster : ReflectionHelpers.<List<StaticCluster>>getField(layer(map, layer), "mClusters")) {
            sizes.add(cluster.getSize());
        }
        // Sorted descending: clusters of 1 and 2 give [2, 1].
        sizes.sort(Collections.reverseOrder());
        return sizes;
    }

    /** The first screen or tab of that class the activity holds. */
    protected <T extends Fragment> T fragment(Class<T> type) {
        // Only fragments the activity's manager holds directly are searched, not child fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The place card showing that description under root, or null. */
    protected static SquareCardView card(View root, String description) {
        // Depth first, in preorder: the first card whose model description matches wins.
        if (root instanceof SquareCardView && description.equals(((SquareCardView) root).getModel().getDescription())) {
            return (SquareCardView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            SquareCardView card = card(((ViewGroup) root).getChildAt(i), description);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /** A call another user's app makes to the server (signed in with its own token). */
    protected static String asUser(String login, String password, String method, String path) throws Exception {
        // Without a body the call sends a JSON empty string.
        return asUser(login, password, method, path, "\"\"");
    }

    protected static String asUser(String login, String password, String method, String path, String body) throws Exception {
        // Logs in with a JSON login and password and reads securityToken from the response; the
        // token is then sent under the server's token header.
        String token = JsonParser.parseString(call("POST", "/customer/login", null,
                "{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}")).getAsJsonObject().get("securityToken").getAsString();
        return call(method, path, token, body);
    }

    private static String call(String method, String path, String token, String body) throws Exception {
        // substring(1) drops the path's leading slash before it is appended to the server's URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path.substring(1)).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty(QuadMapsServer.TOKEN_HEADER, token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a rejected call fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

/*
 * Gives the sign-in test classes static helpers that drive real activities under Robolectric and
 * poll with waitFor until a fragment, a started activity or a dialog appears. Before each test the
 * storage and location permissions are granted, so the screens' permission checks see them as
 * granted. Each lookup has the same shape: the waitFor lambda fills a one-element array, because a
 * lambda cannot assign a local, and the helper returns that slot once the condition holds. The
 * field helpers cast the found view to EditText, so a wrong or absent id makes the test fail.
 */
package by.soldalio.quadmaps.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.NoAuthorizationMainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.MainMapFragment;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the sign-in screens' tests: open the screens, type, wait for the next activity or dialog. */
public abstract class AuthScreenTest extends AppTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static NoAuthorizationMainActivity openLogin() {
        NoAuthorizationMainActivity activity = Robolectric.setupActivity(NoAuthorizationMainActivity.class);
        waitFor(() -> activity.findViewById(R.id.btnIn) != null);
        return activity;
    }

    static MainActivity openMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait ends only when a MainMapFragment is in the fragment manager, so callers get an
        // activity that has built its map screen.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MainMapFragment));
        return main;
    }

    /** The view of the shown screen of exactly this class. */
    static View screen(FragmentActivity activity, Class<? extends Fragment> type) {
        View[] view = new View[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The class must match exactly, so a subclass of type does not count. A hidden or
                // view-less fragment is skipped, and when several match, the last one in the
                // manager's list wins.
                if (f.getClass() == type && f.getView() != null && f.isVisible()) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((EditText) root.findViewById(id)).getText().toString();
    }

    static String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        // A field with no error gives null rather than the text "null", so tests can use
        // assertNull or compare with a resource string.
        return error == null ? null : error.toString();
    }

    /** The class name of the next activity the app starts (the platform's permission screens left out). */
    static String nextStarted(Activity activity) {
        String[] next = new String[1];
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns from Robolectric's queue.
            // Intents without a component are therefore dropped, and each poll looks at the next
            // queued one.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                next[0] = intent.getComponent().getClassName();
            }
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * Unlike nextStarted, this does not wait. It drains the queue once and returns the first
     * intent with a component, or null when none was started.
     */
    static String nextStartedOrNull(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    /** The message of the newest shown dialog that is not a progress dialog. */
    static String dialogMessage() {
        String[] message = new String[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                    // All shown dialogs are scanned and the last match kept, so the newest one
                    // wins. ProgressDialog extends AlertDialog, so it has to be excluded
                    // explicitly. A dialog with no message yields the text "null", which still
                    // ends the wait.
                    message[0] = String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
                }
            }
            return message[0] != null;
        });
        return message[0];
    }

    static boolean progressShown() {
        // Reads the state at this moment without waiting. It is true only while a ProgressDialog
        // is still showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }
}

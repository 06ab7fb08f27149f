/*
 * Starts the launcher activity under Robolectric and waits for its sign-in button to exist. It
 * then checks the application class, the phone and password fields, and that the button is on
 * screen, and prints the visible texts to the test output.
 */
package by.soldalio.quadmaps;

import android.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: the launcher opens on the login screen through the app's own BaseApplication. */
public class LoginScreenTest extends AppTest {

    @Test
    public void launcherShowsLoginForm() {
        NoAuthorizationMainActivity activity = Robolectric.setupActivity(NoAuthorizationMainActivity.class);
        waitFor(() -> activity.findViewById(R.id.btnIn) != null);
        assertTrue(activity.getApplication() instanceof BaseApplication);
        // Each cast throws ClassCastException if the id is bound to a view of another type, so the
        // cast itself is part of the check.
        assertNotNull((MaterialEditText) activity.findViewById(R.id.edtPhone));
        assertNotNull((MaterialEditText) activity.findViewById(R.id.edtPassword));
        Button signIn = activity.findViewById(R.id.btnIn);
        assertTrue(signIn.isShown());
        System.out.println("First screen: " + visibleTexts(activity.getWindow().getDecorView()));
    }
}

/*
 * Robolectric tests of how the app follows the device language when the stored preferred language
 * is "def". A locale-change broadcast should send the new language to the test server and leave
 * Settings resolving it. A change made offline should wait in Settings as a pending update and go
 * out once a connectivity broadcast reports the network back. A pending update should stay unsent
 * after Settings is cleared. The tests share the Settings singleton, the server from AppTest and
 * the JVM default Locale, which is put back after each test.
 */
package by.soldalio.quadmaps.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.model.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The language follows the system: the broadcasts the platform sends, seen at the server and in Settings. */
public class LanguageReceiversTest extends AppTest {

    /**
     * Read when the test instance is built, before the test changes the default, so restoreLocale
     * can put it back and a later test does not start with German or Spanish as the system locale.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private static void followSystemLanguage(String phone) throws Exception {
        signIn(phone, "password1", "Lang");
        // With "def" as the preferred language, the tests below expect getLanguage to come from
        // the device locale while getPreferredLanguage keeps returning "def".
        Settings.getInstance().setPreferredLanguage("def");
        Settings.getInstance().save();
    }

    private static void systemLocale(Locale locale) {
        Locale.setDefault(locale);
        // Setting the default Locale tells no one, so the ACTION_LOCALE_CHANGED broadcast is what
        // lets the app's receivers react.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    }

    /** The app's tasks have ended and their results reached the main thread. */
    private static void tasksDone() {
        // Waits until no AsyncTask is running, then runs the main looper so results posted from
        // those tasks are applied; idling first could miss results posted after it.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    private static String serverLanguage(String phone) {
        // A JSON null means the server holds no language, and the method returns null for it
        // instead of calling getAsString.
        return server.customer(phone).get("preferredLanguage").isJsonNull() ? null
                : server.customer(phone).get("preferredLanguage").getAsString();
    }

    @Test
    public void localeChangeSendsTheNewLanguage() throws Exception {
        followSystemLanguage("+375290000301");
        systemLocale(Locale.GERMANY);
        // The request runs in the background, so the test polls the server, then lets the task's
        // result reach Settings before checking it.
        waitFor(() -> "de".equals(serverLanguage("+375290000301")));
        tasksDone();
        assertTrue(server.customer("+375290000301").get("systemLanguage").getAsBoolean());
        Settings settings = Settings.getInstance();
        // The preferred value stays "def" while the effective language resolves to "de" from the
        // German locale.
        assertEquals("def", settings.getPreferredLanguage());
        assertEquals("de", settings.getLanguage());
        assertFalse(settings.getCurrentUser().isAdvertisementDisabled());
    }

    @Test
    public void languageChangedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        followSystemLanguage("+375290000302");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connected state can be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Reports a disconnected Wi-Fi network, so the language change cannot reach the server
        // yet.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        systemLocale(new Locale("es", "ES"));
        // A pending update of "es" shows the change was recorded for later while the server still
        // has none.
        waitFor(() -> "es".equals(Settings.getInstance().getPreferredLanguageUpdate()));
        assertEquals(null, serverLanguage("+375290000302"));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Swapping the network info back is not noticed by itself; the CONNECTIVITY_ACTION
        // broadcast is what makes the app send the pending language.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "es".equals(serverLanguage("+375290000302")));
        tasksDone();
        // Once the server has it, the pending update is cleared.
        assertEquals(null, Settings.getInstance().getPreferredLanguageUpdate());
    }

    @Test
    public void pendingLanguageWaitsForTheNextSignInWhenTheNetworkReturns() throws Exception {
        signIn("+375290000303", "password1", "Lang");
        Settings.getInstance().setPreferredLanguageUpdate("es");
        // Clear signs the user out, and the asserts below show the pending update survives it.
        Settings.getInstance().clear();
        // With nobody signed in, the connectivity broadcast sends nothing and the pending value
        // stays for the next sign-in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tasksDone();
        assertEquals("es", Settings.getInstance().getPreferredLanguageUpdate());
        assertEquals(null, serverLanguage("+375290000303"));
    }
}

/*
 * Round-trip tests of the Settings singleton's storage: the signed-in Customer, security token and
 * stored language are saved, dropped from memory and read back. Clearing is shown to remove the
 * user, token and remember-me flag while the preferred language stays. The second test shows how
 * "def" makes getLanguage follow the default Locale, with a fallback for unsupported locales.
 */
package by.soldalio.quadmaps.settings;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.models.net.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Settings keeps the current Customer across save and restore, with the stored language. */
public class SettingsStoreTest extends AppTest {

    /**
     * Captured before any test changes it, so restoreLocale can reset the JVM default.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void currentUserIsSavedRestoredAndCleared() throws Exception {
        Customer me = signIn("+375290000501", "password1", "Saved");
        Settings settings = Settings.getInstance();
        settings.setPreferredLanguage("de");
        settings.save();
        // Dropping the user from memory makes restore read everything back from storage.
        settings.setCurrentUser(null);
        settings.restore();
        assertEquals(me.getId(), settings.getCurrentUserId());
        assertEquals(me.getSecurityToken(), settings.getSecurityToken());
        assertEquals("Saved", settings.getCurrentUser().getName());
        assertEquals("de", settings.getCurrentUser().getPreferredLanguage());

        // Clear followed by restore shows the stored user, token and remember-me flag are gone.
        settings.clear();
        settings.restore();
        assertNull(settings.getCurrentUser());
        assertNull(settings.getSecurityToken());
        assertFalse(settings.isRememberMe());
        // The preferred language is kept through clear.
        assertEquals("de", settings.getPreferredLanguage());
    }

    @Test
    public void systemLanguageFollowsTheDeviceWithinTheSupportedOnes() throws Exception {
        signIn("+375290000502", "password1", "Lang");
        Settings settings = Settings.getInstance();
        settings.setPreferredLanguage("def");
        settings.save();
        settings.restore();
        Locale.setDefault(new Locale("ru", "BY"));
        // Russian is among the supported languages, so a ru-BY locale gives "ru".
        assertEquals("ru", settings.getLanguage());
        Locale.setDefault(Locale.FRANCE);
        // French is not supported, and the language falls back to "en".
        assertEquals("en", settings.getLanguage());
        // An explicit language overrides the device locale once saved and restored.
        settings.setPreferredLanguage("es");
        settings.save();
        settings.restore();
        assertEquals("es", settings.getLanguage());
    }
}

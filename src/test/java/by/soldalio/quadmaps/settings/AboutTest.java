/*
 * Opens About from the left menu of a signed-in main activity and checks its content by position.
 * It checks the number of visible texts, some legend entries and the version line. Then it clicks
 * child views 15 and 17, which must start a web view and a mail intent.
 */
package by.soldalio.quadmaps.settings;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import by.soldalio.quadmaps.AppTest;
import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About from the left menu: the map legend, the version and the links. */
public class AboutTest extends AppTest {

    @Test
    public void aboutShowsLegendVersionAndLinks() throws Exception {
        signIn("+375290000111", "password1", "Anton");
        MainActivity activity = SettingsTabsTest.openMain();
        activity.findViewById(R.id.aboutButton).performClick();
        waitFor(() -> activity.findViewById(R.id.aboutView) != null);
        ViewGroup about = activity.findViewById(R.id.aboutView);
        List<String> texts = visibleTexts(about);
        // The count is tied to the layout: a row added or removed would also shift the child
        // indices 15 and 17 used below.
        assertEquals(18, texts.size());
        assertTrue(texts.contains("Motorway"));
        assertTrue(texts.contains("Lake and reservoir"));
        assertTrue(texts.contains("Version: 1.2.51"));

        String developer = activity.getString(R.string.about_developer_value);
        about.getChildAt(15).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(developer, web.getDataString());
        about.getChildAt(17).performClick();
        // The mail intent arrives wrapped, so the intent that is checked is the EXTRA_INTENT of
        // the one started.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        // Child 15, the web link, shows the developer label followed by the same value its intent
        // opens.
        assertEquals("Developer: " + developer, ((TextView) about.getChildAt(15)).getText().toString());
    }
}

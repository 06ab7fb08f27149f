/*
 * Tests the news screens for a user whose app language is Russian: the list, its language filter,
 * search, opening an item, liking it and sharing it. startRussian signs in and saves the preferred
 * language before MainActivity starts, so the news menu and the first list follow it. Expected
 * counts and titles come from the server's news data.
 */
package by.soldalio.quadmaps.news;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.NewsFragment;
import by.soldalio.quadmaps.fragments.NewsListFragment;
import by.soldalio.quadmaps.model.Settings;
import by.soldalio.quadmaps.people.SignedInTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** News from the server's data file, for a user whose app language is Russian (the menu shows news for it). */
public class NewsTest extends SignedInTest {

    /**
     * The language is saved before startMain, which reads it when the activity starts.
     */
    private MainActivity startRussian() throws Exception {
        signIn(phone(), "secret1", "Anna");
        Settings.getInstance().setPreferredLanguage("ru");
        Settings.getInstance().save();
        return startMain(null);
    }

    @Test
    public void newsListFiltersByLanguageSearchesAndOpensAnItem() throws Exception {
        MainActivity activity = startRussian();
        activity.findViewById(R.id.newsMenuButton).performClick();
        NewsListFragment news = waitTop(activity, NewsListFragment.class);
        ListView list = news.getView().findViewById(R.id.lvNews);
        waitText(news, "Открытие сезона");
        // Before any filter change only the Russian item is listed.
        assertEquals(1, list.getCount());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The filter menu item shows a dialog, which is taken as the latest dialog shown.
        toolbar.getMenu().performIdentifierAction(R.id.action_filters, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView languages = dialog.getCustomView().findViewById(R.id.listView);
        // The language list fills asynchronously, so rows are awaited before one is clicked.
        waitFor(() -> languages.getChildCount() > 1);
        for (int i = 0; i < languages.getChildCount(); i++) {
            if (((TextView) languages.getChildAt(i)).getText().toString().equals("English")) {
                languages.getChildAt(i).performClick();
            }
        }
        // The positive button applies the chosen language; the list then holds four items.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> list.getCount() == 4);

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // A query typed while the previous one is still loading replaces it.
        search.setQuery("Safety", false);
        search.setQuery("forest", false);
        // Only the second query's result may remain: one item, New forest tracks.
        waitFor(() -> list.getCount() == 1 && texts(news).contains("New forest tracks"));
        // The single match is opened, and its detail screen shows the item's text.
        shadowOf(list).performItemClick(0);
        waitText(waitTop(activity, NewsFragment.class), "Three new forest tracks were added");
    }

    @Test
    public void newsItemIsLikedAndShared() throws Exception {
        MainActivity activity = startRussian();
        Bundle args = new Bundle();
        // The news id travels under the placeId key.
        args.putString("placeId", "n3");
        activity.openFragment(NewsFragment.class, true, args);
        NewsFragment item = waitTop(activity, NewsFragment.class);
        waitText(item, "Safety first");
        TextView likes = item.getView().findViewById(R.id.likesTextView);
        // A click on the likes text raises the count by one, for example 5 to 6, once the server
        // has answered.
        int before = Integer.parseInt(likes.getText().toString());
        likes.performClick();
        waitFor(() -> likes.getText().toString().equals(String.valueOf(before + 1)));

        item.getView().findViewById(R.id.shareImageView).performClick();
        // Sharing starts a chooser whose wrapped send intent carries the item's public link: the
        // news server URL, then /public/news/, then the id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.news_server_url) + "/public/news/n3",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

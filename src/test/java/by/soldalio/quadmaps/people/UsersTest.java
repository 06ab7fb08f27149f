/*
 * Tests for the users ranking and for profiles. Each seeds customers through the server, using a
 * team name made from a new phone's digits so the rows can be found among older data. It then
 * starts MainActivity and drives search, paging and the profile buttons, checking the rows and
 * texts shown.
 */
package by.soldalio.quadmaps.people;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import by.soldalio.quadmaps.MainActivity;
import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.fragments.CustomerListFragment;
import by.soldalio.quadmaps.fragments.MyPlaceListFragment;
import by.soldalio.quadmaps.fragments.MyTracksListFragment;
import by.soldalio.quadmaps.fragments.MyUserFragment;
import by.soldalio.quadmaps.fragments.UserFragment;
import by.soldalio.quadmaps.models.net.CustomerLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The users ranking and the profiles. */
public class UsersTest extends SignedInTest {

    /**
     * The search box is the action view of the toolbar's search menu item.
     */
    private static SearchView search(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Opens the ranking from the users menu button and returns once the list has at least one row.
     */
    private CustomerListFragment ranking(MainActivity activity) {
        activity.findViewById(R.id.usersMenuButton).performClick();
        CustomerListFragment ranking = waitTop(activity, CustomerListFragment.class);
        ListView list = ranking.getView().findViewById(R.id.lvCustomer);
        waitFor(() -> list.getCount() > 0);
        return ranking;
    }

    private static void scrollToEnd(ListView list) {
        // Stops after ten drags or once the last row is visible.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, 50, list.getHeight() - 10, 50, 10);
        }
    }

    @Test
    public void rankingSearchesPagesAndOpensAProfile() throws Exception {
        signIn(phone(), "secret1", "Anna");
        // substring(9) keeps the phone's last four digits, e.g. +375290004321 gives Team4321.
        String team = "Team" + phone().substring(9);
        // 21 members of the team fill one 20-row page, with one left for the next page.
        for (int i = 0; i < 21; i++) {
            server.addCustomer(phone(), "pw", "Rider" + i, team);
        }
        MainActivity activity = startMain(null);
        CustomerListFragment ranking = ranking(activity);
        ListView list = ranking.getView().findViewById(R.id.lvCustomer);

        // A query typed while the previous one is still loading replaces it.
        search(activity).setQuery("Anna", false);
        search(activity).setQuery(team, false);
        waitFor(() -> list.getCount() == 20 && texts(ranking).toString().contains(team));
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 21);

        // Position 20 is the row from the second page; its profile shows the name followed by the
        // team, used here as the surname.
        CustomerLink last = (CustomerLink) list.getItemAtPosition(20);
        shadowOf(list).performItemClick(20);
        waitText(waitTop(activity, UserFragment.class), last.getName() + " " + team);
    }

    @Test
    public void searchIgnoresOneOrTwoLettersAndClearingShowsAllAgain() throws Exception {
        signIn(phone(), "secret1", "Anna");
        String team = "Crew" + phone().substring(9);
        for (int i = 0; i < 3; i++) {
            server.addCustomer(phone(), "pw", "Rider" + i, team);
        }
        MainActivity activity = startMain(null);
        ListView list = ranking(activity).getView().findViewById(R.id.lvCustomer);
        search(activity).setQuery(team, false);
        waitFor(() -> list.getCount() == 3);
        // Two letters must not start a search, so after one second the three team rows are still
        // shown.
        search(activity).setQuery("Zx", false);
        settle(1000);
        assertEquals(3, list.getCount());
        // An empty query brings back the unfiltered ranking, which also holds Anna and users from
        // other tests.
        search(activity).setQuery("", false);
        waitFor(() -> list.getCount() > 3);
    }

    @Test
    public void profileShowsTheUserAndOpensPlacesTracksAndOwnProfile() throws Exception {
        signIn(phone(), "secret1", "Anna");
        String boris = phone();
        String borisId = server.addCustomer(boris, "pw", "Boris", "Rider");
        // One place and no tracks for Boris, which the profile counters show as Places 1 and
        // Tracks 0.
        server.addPlace(boris, "Old mill", 53.9, 27.56, false);
        MainActivity activity = startMain(null);
        Bundle args = new Bundle();
        args.putString("userId", borisId);
        activity.openFragment(UserFragment.class, true, args);
        UserFragment profile = waitTop(activity, UserFragment.class);
        waitText(profile, "Places 1");
        assertTrue(texts(profile).contains("Boris Rider"));
        assertTrue(texts(profile).contains("Tracks 0"));

        profile.getView().findViewById(R.id.btnPlace).performClick();
        waitText(waitTop(activity, MyPlaceListFragment.class), "Old mill");
        activity.onBackPressed();
        waitFor(() -> top(activity) == profile);
        profile.getView().findViewById(R.id.btnTrack).performClick();
        waitTop(activity, MyTracksListFragment.class);

        // The avatar opens the signed-in user's own profile, where the message icon is hidden.
        activity.findViewById(R.id.avatarImageView).performClick();
        MyUserFragment own = waitTop(activity, MyUserFragment.class);
        waitText(own, "Anna Rider");
        assertEquals(View.GONE, own.getView().findViewById(R.id.imgMessage).getVisibility());
    }

    @Test
    public void trackButtonBeforeTheProfileLoads() throws Exception {
        String anna = phone();
        Bundle own = new Bundle();
        // Anna's own id is kept so her profile can be opened later with it.
        own.putString("userId", signIn(anna, "secret1", "Anna").getId());
        server.addTrack(anna, "Anna's loop", "<gpx><trk><trkseg><trkpt lat=\"53.9\" lon=\"27.5\"/></trkseg></trk></gpx>".getBytes(), true);
        Bundle args = new Bundle();
        args.putString("userId", server.addCustomer(phone(), "pw", "Boris", "Rider"));
        MainActivity activity = startMain(null);
        // The server answers nothing while its lock is held, so both profiles are still loading.
        synchronized (server) {
            activity.openFragment(UserFragment.class, true, args);
            UserFragment profile = waitTop(activity, UserFragment.class);
            profile.getView().findViewById(R.id.btnTrack).performClick();
            settle(100);
            // The tracks button on a profile that has not loaded does nothing, so the profile
            // stays on top.
            assertSame(profile, top(activity));
            // One's own profile, opened as the users list opens it, is drawn from the cache at once.
            activity.openFragment(MyUserFragment.class, true, own);
            waitTop(activity, MyUserFragment.class).getView().findViewById(R.id.btnTrack).performClick();
            waitTop(activity, MyTracksListFragment.class);
        }
        // Once the lock is released, the tracks list receives Anna's track from the server.
        waitText(top(activity), "Anna's loop");
    }
}

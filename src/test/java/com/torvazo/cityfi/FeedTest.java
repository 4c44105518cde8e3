/*
 * Runs MainActivity under Robolectric against the Backend server loaded from
 * stubs/backend/data.tsv and checks what each feed page shows. Each test first stores a mobile
 * number and an optional area choice in the preferences the app reads, then starts the activity.
 * page switches the pager to a position and waits until that page's fetch has been shown, and
 * headlines reads the headline of every item the page's adapter holds. The backend is started
 * before each test and stopped after it.
 */
package com.torvazo.cityfi;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The stored user for most tests. The expected headlines assume the data file puts this number
     * in the area whose items they name.
     */
    private static final String NORTH_USER = "9000000001";

    private Backend backend;

    // Started in each test, where Robolectric has put Conscrypt first, so that the https side takes it too:
    // the JDK's own TLS fails its handshakes once Conscrypt comes first.
    @Before
    public void startBackend() throws Exception {
        backend = new Backend(Paths.get("stubs/backend/data.tsv"));
    }

    @After
    public void stopBackend() {
        // Stopping both servers frees ports 80 and 443, so the next test's Backend can bind them
        // again.
        backend.stop();
    }

    @Test
    public void myAreaShowsEachCategoryOfTheUsersArea() throws Exception {
        MainActivity activity = start(NORTH_USER, "myarea");
        // One list per page position, in the pager's order, from Social to Other. Within a page,
        // the items come in the data file's order, since the backend walks its items in the order
        // it read them.
        List<List<String>> expected = asList(
                asList("Food drive at North Park", "Library opens a reading club"),
                asList("Bus lanes open on Ring Road", "Night metro runs till two"),
                asList("Water supply cut on Tuesday", "New power line for North Hill"),
                asList("Heavy rain expected tonight", "Fog on the hills at dawn"),
                asList("Lost dog found near the school", "New post office hours"));
        for (int position = 0; position < expected.size(); position++) {
            assertEquals(expected.get(position), headlines(page(activity, position)));
        }
        // The mobile number goes to the backend over https only.
        for (String request : backend.requests()) {
            assertTrue(request, !request.contains("mobile=") || request.startsWith("https:"));
        }
        // A card's image is the stand-in's 32-pixel one, fetched over https for Weather, not the app's placeholder.
        final RecyclerView weather = (RecyclerView) page(activity, 3).getView().findViewById(R.id.recyclerView);
        waitUntil("the card's image", () -> {
            View card = weather.getChildAt(0);
            // The card may not be laid out yet, so a missing child counts as not done rather than
            // failing.
            Drawable image = card == null ? null : ((ImageView) card.findViewById(R.id.image)).getDrawable();
            // A width of 32 is what tells the fetched bitmap apart from the placeholder drawable.
            return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 32;
        });
    }

    @Test
    public void allAreasShowsTheCategoryOfEveryArea() throws Exception {
        MainActivity activity = start(NORTH_USER, "allarea");
        // With allarea, fetchData.php answers with the category's items from every area, so
        // Transport shows the user's area and another one.
        assertEquals(asList("Bus lanes open on Ring Road", "Night metro runs till two",
                "Harbour ferry timetable changes", "Coast road closed for repairs"), headlines(page(activity, 1)));
    }

    @Test
    public void pageShowsItsCardsAgainWhenItsViewIsRemade() throws Exception {
        MainActivity activity = start(NORTH_USER, "myarea");
        // Two pages away the pager drops Social's view but keeps the fragment, so coming back makes only the view.
        for (int position : new int[] {0, 1, 2, 1}) {
            page(activity, position);
        }
        // Social's view was rebuilt, so its list must be filled again rather than left empty.
        assertEquals(asList("Food drive at North Park", "Library opens a reading club"), headlines(page(activity, 0)));
    }

    @Test
    public void unknownUserHidesTheListAndShowsThePlaceholder() throws Exception {
        // The backend answers an unknown number with an empty result. With no area stored, the
        // area preference reads as its empty default.
        View view = page(start("5550000000", null), 0).getView();
        assertEquals(View.GONE, view.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.goneRelative).getVisibility());
    }

    @Test
    public void searchFiltersByHeadlineIgnoringCaseUntilClosed() throws Exception {
        MainActivity activity = start(NORTH_USER, "myarea");
        Fragment social = page(activity, 0);
        // The search item is reached through its view in the action bar; getItemData gives the
        // MenuItem behind it.
        MenuItem search = ((ActionMenuItemView) activity.findViewById(R.id.action_search)).getItemData();
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("reading CLUB", false);
        assertEquals(asList("Library opens a reading club"), headlines(social));

        // Collapsing the search view must bring back the full list.
        search.collapseActionView();
        assertEquals(asList("Food drive at North Park", "Library opens a reading club"), headlines(social));
    }

    @Test
    public void pullToRefreshRelaunchesTheActivity() throws Exception {
        MainActivity activity = start(NORTH_USER, "myarea");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(activity, 0).getView()
                .findViewById(R.id.activity_main_swipe_refresh_layout);
        long time = SystemClock.uptimeMillis();
        // A drag from y 50 down to y 800 in steps of 100 pulls far enough to start the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int y = 100; y <= 800; y += 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, 50, 800, 0));
        assertTrue(swipe.isRefreshing());

        // The spinner's animation never ends here, so the registered listener is called as it would be.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The exact flags are checked, so the relaunch must clear the task and start it anew
        // without animation.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());
    }

    /**
     * Preferences are written before setupActivity, so the fragments read them when they are
     * created; commit writes them synchronously. A null area leaves the key unset.
     */
    private static MainActivity start(String mobile, String area) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
                .putString("UserName", mobile).commit();
        if (area != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("AreaPreference", 0).edit()
                    .putString("Area", area).commit();
        }
        return Robolectric.setupActivity(MainActivity.class);
    }

    // Shows the page at the position and waits until its fetch has been shown: its cards, or the list hidden.
    private static Fragment page(MainActivity activity, int position) throws InterruptedException {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        shadowOf(getMainLooper()).idle();
        // After setCurrentItem, instantiateItem returns the fragment the pager already added
        // instead of making a new one.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        // Done once the list has an adapter and is either hidden or non-empty. A page that keeps
        // an empty, visible list would time out here.
        waitUntil("the feed", () -> list.getAdapter() != null
                && (list.getVisibility() == View.GONE || list.getAdapter().getItemCount() > 0));
        return fragment;
    }

    // Idles the main looper, its clock running too, until done or 10 s have passed.
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s. The sleep lets the network threads answer, while
        // idleFor advances the looper's clock so delayed main-thread work runs too.
        for (int wait = 0; !done.getAsBoolean(); wait++) {
            assertTrue(what + " not shown in 10 s", wait < 1000);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    // The headline of each card that the page's list shows.
    private static List<String> headlines(Fragment page) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> headlines = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A new holder for each position, rather than the laid-out children, so items off
            // screen are counted too.
            RecyclerView.ViewHolder card = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(card, position);
            headlines.add(((TextView) card.itemView.findViewById(R.id.headline)).getText().toString());
        }
        return headlines;
    }
}

/*
 * Starts MainActivity under Robolectric with no preferences stored and no backend running. It
 * checks that the pager has five pages with the expected titles, in order. It also checks that the
 * first page is a SocialFragment whose view holds the list, the swipe-refresh layout and the
 * empty-state image, with the empty-state layout still hidden.
 */
package com.torvazo.cityfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvazo.cityfi.Fragment.SocialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheFiveTitledPages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();

        // The expected titles must match both the page_titles array and the order of the pages in
        // MainActivity.
        String[] titles = {"Social", "Transport", "Utility", "Weather", "Other"};
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], adapter.getPageTitle(i));
        }

        // The fragment the pager has already added at position 0, so its view exists.
        Fragment first = (Fragment) adapter.instantiateItem(pager, 0);
        assertEquals(SocialFragment.class, first.getClass());
        View view = first.getView();
        assertNotNull(view.findViewById(R.id.recyclerView));
        assertNotNull(view.findViewById(R.id.activity_main_swipe_refresh_layout));
        // Before any fetch has answered, the empty-state layout stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.goneRelative).getVisibility());
        assertNotNull(view.findViewById(R.id.empty_imgview));
    }
}

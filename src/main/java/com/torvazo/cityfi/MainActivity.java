/*
 * Builds the main screen as a ViewPager of five category pages: Social, Transport, Utility,
 * Weather and Other. Their tab titles come, in order, from the page_titles string array. The
 * pager's adapter hands out fragments from an array created once in each onCreate, so every
 * position always maps to the same fragment instance for the life of the activity.
 */
package com.torvazo.cityfi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.torvazo.cityfi.Fragment.OtherFragment;
import com.torvazo.cityfi.Fragment.SocialFragment;
import com.torvazo.cityfi.Fragment.TransportFragment;
import com.torvazo.cityfi.Fragment.UtilityFragment;
import com.torvazo.cityfi.Fragment.WeatherFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The array order sets each page's position; the tests reach Weather at position 3.
        final Fragment[] pages = {new SocialFragment(), new TransportFragment(), new UtilityFragment(),
                new WeatherFragment(), new OtherFragment()};
        // Titles are looked up by page position, so the array needs at least as many entries as
        // there are pages, or getPageTitle throws.
        final String[] titles = getResources().getStringArray(R.array.page_titles);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager has no
                // fragment for that position, so a fragment that is already added is reused.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}

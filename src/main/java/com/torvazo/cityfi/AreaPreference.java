package com.torvazo.cityfi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored area choice of the feeds: "myarea" or "allarea".
 */
public class AreaPreference {

    private final SharedPreferences preferences;

    /**
     * Area choice is read from the "AreaPreference" file; FeedTest writes to this same name.
     */
    public AreaPreference(Context context) {
        preferences = context.getSharedPreferences("AreaPreference", Context.MODE_PRIVATE);
    }

    public String getPreferenceAreaArea() {
        // Gives "" until an area is stored under "Area".
        return preferences.getString("Area", "");
    }
}

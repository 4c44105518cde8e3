package com.torvazo.cityfi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored mobile number, which the feeds send to the backend to pick the user's area.
 */
public class MyPreferences {

    private final SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    public String getUserName() {
        // Gives "" until a number is stored under "UserName".
        return preferences.getString("UserName", "");
    }
}

/*
 * Wraps the private "MAIN_PREF" preferences file. It keeps boolean "never ask again" flags under
 * caller-chosen keys, which read false until set and are written asynchronously through apply().
 * It also supplies an interstitial ad unit id, falling back to the string resource when none is
 * stored.
 */
package com.lorrinia.jordan.wallpaper.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrinia.jordan.wallpaper.R;

public class SharedPref {

    private Context context;
    private SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
    }

    public void setNeverAskAgain(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getNeverAskAgain(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public String getInterstitialUnitId() {
        return sharedPreferences.getString("INTERSTITIAL_UNIT_ID", context.getString(R.string.interstitial_ad_unit_id));
    }
}

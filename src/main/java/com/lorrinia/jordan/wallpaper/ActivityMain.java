package com.lorrinia.jordan.wallpaper;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's main screen; only the flag that the details screen reads is kept here.
 */
public class ActivityMain extends AppCompatActivity {

    // True while this screen is started.
    public static boolean active = false;

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is static, so it is shared by every instance: when any instance stops, the flag
        // is cleared for all of them.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }
}

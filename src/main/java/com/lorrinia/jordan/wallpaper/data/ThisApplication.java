package com.lorrinia.jordan.wallpaper.data;

import android.app.Application;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ThisApplication extends Application {

    private static ThisApplication mInstance;

    // Wallpapers whose view was already counted while the app runs.
    private Set<Long> viewed_ids = new HashSet<>();

    /**
     * Null until onCreate has run.
     */
    public static synchronized ThisApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public void saveCustomLogEvent(String event) {
        Log.d("ThisApplication", "event: " + event);
    }

    /**
     * True the first time an id is asked for, so the server counts one view per wallpaper per run.
     */
    public boolean isEligibleViewed(long id) {
        // Set.add returns false for an id already present, so this is true only once per id. The
        // set lives in memory, so a new process counts views again.
        return viewed_ids.add(id);
    }
}

package com.lorrinia.jordan.wallpaper.data;

import android.app.Activity;
import android.os.Bundle;

public class GDPR {

    /**
     * No consent is asked for in this app, so ads are requested as non-personalised.
     */
    public static Bundle getBundleAd(Activity act) {
        // A new Bundle on each call, so callers may add their own extras.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}

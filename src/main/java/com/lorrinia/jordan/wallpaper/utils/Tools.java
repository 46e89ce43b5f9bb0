/*
 * Stateless helpers for screens, covering device identity, layout direction, image loading,
 * toasts, unit conversion and file sharing. Each call stands alone and shares no state with the
 * others.
 */
package com.lorrinia.jordan.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorrinia.jordan.wallpaper.R;
import com.lorrinia.jordan.wallpaper.data.Constant;

import java.io.File;

public class Tools {

    /**
     * Returns the secure ANDROID_ID setting as this device's identifier.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void RTLMode(Window window) {
        // With the flag false the window's layout direction is left untouched.
        if (Constant.RTL_VERSION) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public static void displayImageWallpaperDetails(Activity act, ImageView img, String url) {
        // Glide ties the load to the activity's lifecycle, so the request is dropped when the
        // activity is destroyed.
        Glide.with(act).load(url).into(img);
    }

    public static void showToastCenter(Context ctx, int msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static int dpToPx(Context c, int dp) {
        // Rounds to the nearest pixel; for example, 16 dp at density 2.0 gives 32 px, and at 1.5
        // gives 24.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics()));
    }

    public static void methodShare(Activity act, File file) {
        // The authority must match a declared FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.startActivity(Intent.createChooser(intent, act.getString(R.string.share)));
    }
}

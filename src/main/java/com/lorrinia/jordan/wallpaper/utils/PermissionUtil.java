/*
 * Checks the storage read and write permissions as one group. For a user who must grant them by
 * hand, it shows a dialog explaining the need, whose button opens this app's page in the system
 * settings.
 */
package com.lorrinia.jordan.wallpaper.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lorrinia.jordan.wallpaper.R;

public class PermissionUtil {

    /**
     * Requested and checked together; the group counts as granted only when both are.
     */
    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean isStorageGranted(Activity act) {
        // Before Android 6.0 permissions are granted at install, so there is nothing to check at
        // run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : PERMISSION_STORAGE) {
            // One denied permission is enough to report the whole group as not granted.
            if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Tells that the storage permission is needed and opens the app's settings to allow it.
     */
    public static void showDialog(final Activity act) {
        new AlertDialog.Builder(act)
                .setMessage(R.string.storage_permission_needed)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI names this app, so settings opens on its own details
                        // page rather than the app list.
                        intent.setData(Uri.fromParts("package", act.getPackageName(), null));
                        act.startActivity(intent);
                    }
                })
                .show();
    }
}

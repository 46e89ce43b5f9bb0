/*
 * Replays one scripted session on the details screen and, after each step, prints what it shows:
 * texts, favorite icon, new toasts, the download notification, applied wallpapers, saved files and
 * started activities. At the end it saves PNG pictures of the screen and of any open dialog. Words
 * come from the start property and are split on whitespace; the first must be a numeric id. The
 * flag words only set up the environment before the screen opens, and every other word is one tap,
 * applied in order.
 */
package com.lorrinia.jordan.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrinia.jordan.wallpaper.data.Constant;
import com.lorrinia.jordan.wallpaper.utils.Downloader;
import com.lorrinia.jordan.wallpaper.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import wallpaperserver.WallpaperServer;

/**
 * The start: plays Android's and the user's part for the details screen, against the server's
 * replacement. Not run by the plain test command; the README gives its command, whose -Dstart
 * holds a wallpaper id, then "notif", "deny" (storage permission refused), "offline", and the taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private Application app;
    /**
     * Number of toasts already printed, so show prints only a toast that is new since the last
     * step.
     */
    private int toasts = 0;

    @Test
    public void start() throws Exception {
        // Defaults to "1"; trimming first avoids an empty first word, so " 2 notif" gives ["2",
        // "notif"].
        List<String> args = Arrays.asList(System.getProperty("start", "1").trim().split("\\s+"));
        WallpaperServer server = new WallpaperServer();
        Constant.WEB_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        // Unless "deny" is given, storage is granted; with it, the permissions stay ungranted.
        if (!args.contains("deny")) shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        if (args.contains("offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }

        // Long.parseLong throws on a non-numeric first word, ending the run.
        ActivityWallpaperDetails a = ActivityWallpaperDetailsTest.open(app, Long.parseLong(args.get(0)), args.contains("notif"));
        show(a, "open " + args.get(0));
        for (String tap : args.subList(1, args.size())) {
            // Flag words were applied before the screen opened, so they are skipped as taps.
            if (Arrays.asList("notif", "deny", "offline").contains(tap)) continue;
            Dialog dialog = openDialog();
            // A number sets the rating bar of the open dialog, so it must follow a tap that opened
            // the rating dialog; otherwise dialog is null and this throws.
            if (tap.matches("\\d+")) {
                ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(Integer.parseInt(tap));
            } else if (tap.equals("back")) {
                a.onBackPressed();
            } else {
                // Any other word is an R.id name such as lyt_download or bt_submit; an unknown
                // name gives 0.
                int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
                // The open dialog wins when it holds that id; otherwise the screen's view is used,
                // and a name found in neither leaves v null, so performClick throws.
                View v = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : a.findViewById(id);
                v.performClick();
            }
            show(a, tap);
        }
        // A relative path, so the target folder must exist under the working directory.
        save(a.getWindow().getDecorView(), "target/screen.png");
        if (openDialog() != null) save(openDialog().getWindow().getDecorView(), "target/dialog.png");
        server.stop();
    }

    private static Dialog openDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing filters it out.
        return d != null && d.isShowing() ? d : null;
    }

    /** Lets the main looper and the background work finish, then prints what a user would see. */
    private void show(ActivityWallpaperDetails a, String step) throws InterruptedException {
        // Forty rounds advance the main looper by 4 s of simulated time and give other threads
        // about 1 s of real time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        System.out.println("== " + step + (a.isFinishing() ? " (screen finished)" : ""));
        texts("screen", a.getWindow().getDecorView());
        if (openDialog() != null) texts("dialog", openDialog().getWindow().getDecorView());
        ImageView fav = a.findViewById(R.id.img_favorite);
        System.out.println("img_favorite: " + app.getResources().getResourceEntryName(shadowOf(fav.getDrawable()).getCreatedFromResId()));
        // The toast count only grows; when several toasts appear in one step, only the latest is
        // printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        if (n != null) {
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
        WallpaperManager wpm = WallpaperManager.getInstance(app);
        if (shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null) System.out.println("wallpaper set: home (FLAG_SYSTEM)");
        if (shadowOf(wpm).getBitmap(WallpaperManager.FLAG_LOCK) != null) System.out.println("wallpaper set: lock (FLAG_LOCK)");
        // list() gives null while the folder is missing or is a plain file, so nothing is printed
        // then.
        String[] files = Downloader.getDirectory().list();
        if (files != null) System.out.println("files in " + Downloader.getDirectory() + ": " + Arrays.toString(files));
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started: " + i + (inner == null ? "" : " with " + inner + " " + inner.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
    }

    private static void texts(String where, View v) {
        // Hidden views and everything beneath them are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String name = v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId());
            System.out.println(where + name + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(where, ((ViewGroup) v).getChildAt(i));
        }
    }

    private static void save(View v, String path) throws Exception {
        // Sized from the laid-out view; a zero width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels only because the class runs in native graphics mode.
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + path);
    }
}

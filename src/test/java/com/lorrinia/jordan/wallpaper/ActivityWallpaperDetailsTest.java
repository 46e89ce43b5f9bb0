/*
 * Runs the wallpaper details screen under Robolectric against a newly started WallpaperServer,
 * with Constant.WEB_URL pointed at it and storage permissions granted. Each test acts as the user
 * through view clicks and then checks the screen, toasts, dialogs, the notification with id 1000,
 * Room rows, the download folder and the server's own records. Server answers arrive outside the
 * main looper's control, so checks that depend on them poll through until, which advances the main
 * looper between tries. Offline cases stop the server, clear the active network, or both.
 */
package com.lorrinia.jordan.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrinia.jordan.wallpaper.data.Constant;
import com.lorrinia.jordan.wallpaper.data.SharedPref;
import com.lorrinia.jordan.wallpaper.room.AppDatabase;
import com.lorrinia.jordan.wallpaper.room.table.WallpaperEntity;
import com.lorrinia.jordan.wallpaper.utils.Downloader;
import com.lorrinia.jordan.wallpaper.utils.PermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import wallpaperserver.WallpaperServer;

/**
 * Robolectric supplies the Android framework on the JVM, and its shadows let tests grant
 * permissions, read toasts and inspect notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityWallpaperDetailsTest {

    /**
     * A new server per test; some tests stop it early or replace it with another.
     */
    private WallpaperServer server;
    /**
     * The Robolectric application, used as the context for services, preferences and resources.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new WallpaperServer();
        // Set before any screen opens, since RestAdapter reads it each time it builds a client.
        Constant.WEB_URL = server.url();
        app = RuntimeEnvironment.getApplication();
        // Granted by default so downloads proceed; the permission tests deny them again
        // explicitly.
        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        // A fixed ANDROID_ID, which the rating test finds as the key of the server's stored
        // ratings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-under-test");
    }

    @After
    public void tearDown() {
        // Stops the current server, which may be a replacement started during the test.
        server.stop();
        // Clears Glide's singleton so image loads and caches do not carry over to the next test.
        Glide.tearDown();
    }

    /** Lets the main looper and the background work run until the condition holds, for 10 s at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms of real time, and between checks advances the main looper by 100 ms of
        // simulated time, so callbacks posted from other threads get run.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            // The 10 s deadline is wall-clock time, so a condition that never holds fails with an
            // AssertionError instead of hanging.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts the screen as Android does, from the Intent of navigateBase. */
    static ActivityWallpaperDetails open(Context context, long id, boolean fromNotif) {
        // setup() moves the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(ActivityWallpaperDetails.class, ActivityWallpaperDetails.navigateBase(context, id, fromNotif)).setup().get();
    }

    private ActivityWallpaperDetails openLoaded(long id) throws InterruptedException {
        ActivityWallpaperDetails a = open(app, id, false);
        // An empty title means the details have not arrived; a screen whose request fails never
        // fills it, so openLoaded would then time out.
        until(() -> !text(a, R.id.title).isEmpty());
        return a;
    }

    private static View find(Object parent, int id) {
        // Dialogs are searched the same way as activities, so the helpers work on either; any
        // other parent fails the cast.
        return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
    }

    private static String text(Object parent, int id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    private static void click(Object parent, int id) {
        find(parent, id).performClick();
    }

    private static int iconOf(Activity a, int id) {
        // Compares the resource id the current drawable came from, which is how the favorite,
        // failed and no-internet icons are told apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private BooleanSupplier toast(int res) {
        // Looks only at the latest toast, so tests reset ShadowToast first when the same text may
        // already have shown.
        return () -> app.getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    private void goOffline() {
        // With no active network, NetworkCheck.isConnect reports false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private String notification() {
        // The download notification is looked up under id 1000; the result is null while none has
        // been posted.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        // Title and text are joined by "|", and a missing text shows as "null", as the first
        // download check expects.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void openShowsTheServersDetailsAndCountsOneView() throws Exception {
        ActivityWallpaperDetails a = openLoaded(1);

        // Wallpaper 1 from the server's data: the average is shown with one decimal and the counts
        // as whole numbers.
        assertEquals("Green Forest", text(a, R.id.title));
        assertEquals("4.5", text(a, R.id.avg_rating));
        assertEquals("121", text(a, R.id.total_view));
        assertEquals("30", text(a, R.id.total_download));
        until(() -> ((ImageView) a.findViewById(R.id.main_image)).getDrawable() != null);
        // A loaded screen shows its details sheet fully expanded, with pull-to-refresh disabled
        // and the failure view gone.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(a.findViewById(R.id.bottom_sheet)).getState());
        assertFalse(a.findViewById(R.id.swipe_refresh).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.lyt_failed).getVisibility());
        // ShadowLog keeps Log output, where the open event is expected.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("OPEN_DETAILS")));

        // A second open in the same run is not eligible for another view.
        openLoaded(1);
        // The server's count still equals the 121 shown at the first open, so the second open in
        // the same run added no view.
        assertEquals(121, server.wallpaper(1).get("total_view").getAsLong());
    }

    @Test
    public void failedAnswersShowTheFailedViewAndRetryAsksAgain() throws Exception {
        // Id 99 is unknown to the server, so the screen shows the generic failure rather than the
        // no-internet one.
        ActivityWallpaperDetails unknown = open(app, 99, false);
        until(() -> find(unknown, R.id.lyt_failed).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.failed_text), text(unknown, R.id.failed_message));
        assertEquals(R.drawable.img_failed, iconOf(unknown, R.id.failed_icon));
        // The image is hidden but keeps its layout space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.main_image).getVisibility());
        // A failed answer leaves nothing to act on.
        click(unknown, R.id.lyt_favorite);
        click(unknown, R.id.lyt_download);
        assertNull(AppDatabase.getDb(app).getDAO().getWallpaper(99));
        assertNull(notification());

        // Offline, with the server out of reach: the "no internet" view; retry reaches it again.
        String url = Constant.WEB_URL;
        // The saved url still names this stopped server and is reused below to make a request
        // fail.
        server.stop();
        goOffline();
        ActivityWallpaperDetails a = open(app, 2, false);
        until(() -> find(a, R.id.lyt_failed).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_internet_text), text(a, R.id.failed_message));
        assertEquals(R.drawable.img_no_internet, iconOf(a, R.id.failed_icon));

        // The retry builds its request after the URL change, so it reaches the new server and
        // wallpaper 2 loads.
        server = new WallpaperServer();
        Constant.WEB_URL = server.url();
        click(a, R.id.failed_retry);
        until(() -> "Blue Ocean".equals(text(a, R.id.title)));
        assertEquals(View.GONE, a.findViewById(R.id.lyt_failed).getVisibility());

        // Pull-to-refresh asks again too while no details are shown.
        Constant.WEB_URL = url;
        // Opened against the stopped server's saved URL, so its first request fails.
        ActivityWallpaperDetails refreshed = open(app, 3, false);
        until(() -> find(refreshed, R.id.lyt_failed).getVisibility() == View.VISIBLE);
        // Pointing back at the live server before the refresh lets the second request succeed.
        Constant.WEB_URL = server.url();
        SwipeRefreshLayout swipe = refreshed.findViewById(R.id.swipe_refresh);
        // Unlike on a loaded screen, pull-to-refresh stays enabled while the failure view shows.
        assertTrue(swipe.isEnabled());
        // SwipeRefreshLayout offers no public way to fire its listener, so the test reads the
        // private mListener field and calls onRefresh as a swipe would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        until(() -> "Orange Desert".equals(text(refreshed, R.id.title)));
    }

    @Test
    public void infoDialogShowsTagsCategoriesAndSource() throws Exception {
        // Ignored until the details load.
        click(open(app, 2, false), R.id.bt_info);
        // getLatestDialog is null here only because no dialog has been shown since the test began.
        assertNull(ShadowDialog.getLatestDialog());

        ActivityWallpaperDetails a = openLoaded(2);
        click(a, R.id.bt_info);
        Dialog d = ShadowDialog.getLatestDialog();
        // Each tag and category name is its own text view inside its flex box; the helper joins
        // them with spaces.
        assertEquals("sea blue water", childTexts(d, R.id.tags_flex_box));
        assertEquals("Nature Sea", childTexts(d, R.id.category_flex_box));
        // Wallpaper 2 has no source to show, so the dialog shows a dash.
        assertEquals("-", text(d, R.id.source_link));

        ActivityWallpaperDetails b = openLoaded(1);
        click(b, R.id.bt_info);
        assertEquals("https://example.org/forest", text(ShadowDialog.getLatestDialog(), R.id.source_link));
    }

    private static String childTexts(Dialog d, int id) {
        ViewGroup group = d.findViewById(id);
        String s = "";
        // Single spaces between children and no leading space; an empty group gives an empty
        // string.
        for (int i = 0; i < group.getChildCount(); i++) s += (i > 0 ? " " : "") + ((TextView) group.getChildAt(i)).getText();
        return s;
    }

    @Test
    public void favoriteTogglesTheStoredRowAndTheIcon() throws Exception {
        ActivityWallpaperDetails a = openLoaded(3);
        // A wallpaper with no stored row shows the border icon.
        assertEquals(R.drawable.ic_favorite_border, iconOf(a, R.id.img_favorite));

        click(a, R.id.lyt_favorite);
        // The row is readable at once with no waiting, because the database allows main-thread
        // queries.
        WallpaperEntity row = AppDatabase.getDb(app).getDAO().getWallpaper(3);
        assertEquals("Orange Desert", row.getName());
        assertEquals("desert.jpg", row.getImage());
        assertEquals(2.0, row.getAvg_rate(), 0);
        assertEquals(1, row.getTotal_download());
        // savedDate only needs to be set, so any positive value passes.
        assertTrue(row.getSavedDate() > 0);
        assertEquals(R.drawable.ic_favorite, iconOf(a, R.id.img_favorite));
        // A new screen for the same id reads the stored row and opens with the filled icon.
        assertEquals(R.drawable.ic_favorite, iconOf(openLoaded(3), R.id.img_favorite));

        // A second tap on the same screen deletes the row and restores the border icon.
        click(a, R.id.lyt_favorite);
        assertNull(AppDatabase.getDb(app).getDAO().getWallpaper(3));
        assertEquals(R.drawable.ic_favorite_border, iconOf(a, R.id.img_favorite));
    }

    private Dialog rate(ActivityWallpaperDetails a, float stars) {
        click(a, R.id.lyt_rate);
        Dialog d = ShadowDialog.getLatestDialog();
        // A negative stars value leaves the bar as the dialog opened it, so callers can check the
        // preset rating.
        if (stars >= 0) ((RatingBar) d.findViewById(R.id.rating_bar)).setRating(stars);
        // Submit is clicked either way, and the dialog is returned so callers can inspect the bar.
        click(d, R.id.bt_submit);
        return d;
    }

    @Test
    public void ratingIsSentThenUpdated() throws Exception {
        ActivityWallpaperDetails a = openLoaded(2);
        // Zero stars is refused with a toast.
        rate(a, 0);
        assertEquals(app.getString(R.string.please_give_rating), ShadowToast.getTextOfLatestToast());

        rate(a, 3);
        until(toast(R.string.submit_success));
        // The server keeps each wallpaper's ratings keyed by the device's ANDROID_ID.
        assertEquals(3, server.ratings(2).get("device-under-test").get("rating").getAsInt());

        // Cleared so the wait below matches the second success toast, not the first.
        ShadowToast.reset();
        Dialog again = rate(a, -1);
        // The dialog opens on the rating already submitted, 3.
        assertEquals(3, ((RatingBar) again.findViewById(R.id.rating_bar)).getRating(), 0);
        ((RatingBar) again.findViewById(R.id.rating_bar)).setRating(5);
        click(again, R.id.bt_submit);
        until(toast(R.string.submit_success));
        // Still one entry: a resubmission from the same device replaces its rating instead of
        // adding one.
        assertEquals(1, server.ratings(2).size());
        assertEquals(5, server.ratings(2).get("device-under-test").get("rating").getAsInt());

        // A reopened screen shows the stored rating and the new average.
        ActivityWallpaperDetails b = openLoaded(2);
        // The average now rests on that single 5, shown as "5.0".
        assertEquals("5.0", text(b, R.id.avg_rating));
        assertEquals(5, ((RatingBar) rate(b, -1).findViewById(R.id.rating_bar)).getRating(), 0);

        // With the server down, the submit fails and the screen reports it in a toast.
        server.stop();
        rate(b, 4);
        until(toast(R.string.submit_failed));
    }

    @Test
    public void downloadSavesTheImageOnceAndTellsTheServer() throws Exception {
        ActivityWallpaperDetails a = openLoaded(1);
        click(a, R.id.lyt_download);
        // The notification posted as the download starts has a title but no text yet.
        assertEquals(app.getString(R.string.wallpaper_download) + "|null", notification());
        // The same notification id is updated in place when the download ends.
        until(() -> notification().endsWith(app.getString(R.string.download_complete)));

        // The file is named after the wallpaper id inside a Walper folder, and must not be empty.
        assertTrue(Downloader.getFile(1).getPath().endsWith("/Walper/walper_1.jpg") && Downloader.getFile(1).length() > 0);
        // The first broadcast carries the saved file's URI as its data.
        assertEquals(Uri.fromFile(Downloader.getFile(1)), shadowOf(app).getBroadcastIntents().get(0).getData());
        // The screen reports the download to the server, which raises the count from 30 to 31.
        until(() -> server.wallpaper(1).get("total_download").getAsLong() == 31);

        // The file already exists, so the second tap only shows a toast.
        click(a, R.id.lyt_download);
        assertEquals(app.getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadThatCannotSaveEndsFailed() throws Exception {
        // A plain file where the folder should be: the image loads but cannot be written.
        assertTrue(Downloader.getDirectory().createNewFile());
        ActivityWallpaperDetails a = openLoaded(2);
        click(a, R.id.lyt_download);
        // The failure is reported by the same notification, ending with the failed text.
        until(() -> notification().endsWith(app.getString(R.string.download_failed)));
    }

    @Test
    public void downloadWithoutPermissionAsksOrShowsTheDialog() throws Exception {
        shadowOf(app).denyPermissions(PermissionUtil.PERMISSION_STORAGE);
        ActivityWallpaperDetails a = openLoaded(1);
        click(a, R.id.lyt_download);
        // 500 is the request code the screen uses when asking for storage permission.
        assertEquals(500, shadowOf(a).getLastRequestedPermission().requestCode);

        // The answer without a rationale stores "never ask again"; the next tap shows the dialog.
        a.onRequestPermissionsResult(500, PermissionUtil.PERMISSION_STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        click(a, R.id.lyt_download);
        assertEquals(app.getString(R.string.storage_permission_needed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // No notification and no file, since no download started.
        assertNull(notification());
        assertFalse(Downloader.isFileExist(1));
    }

    @Test
    public void permissionAnswerStoresNeverAskAgainAndAGrantResumesTheDownload() throws Exception {
        shadowOf(app).denyPermissions(PermissionUtil.PERMISSION_STORAGE);
        ActivityWallpaperDetails a = openLoaded(3);
        // Only the write permission reports a rationale, and this decides which flag is set below.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(a, R.id.lyt_download);
        assertEquals(500, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(PermissionUtil.PERMISSION_STORAGE);
        // Even though both were granted, the stored flags follow the rationale: read, with none,
        // is stored true, and write stays false.
        a.onRequestPermissionsResult(500, PermissionUtil.PERMISSION_STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        SharedPref pref = new SharedPref(app);
        assertFalse(pref.getNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(pref.getNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE));
        // The grant resumes the download the tap asked for, with no second tap.
        until(() -> Downloader.isFileExist(3));
        until(() -> notification().endsWith(app.getString(R.string.download_complete)));
    }

    @Test
    public void shareDownloadsFirstThenSharesTheFile() throws Exception {
        // Ignored until the details load, while nothing is downloaded.
        click(open(app, 2, false), R.id.bt_share);
        // Nothing was downloaded, so the early tap started no download.
        assertFalse(Downloader.isFileExist(2));

        ActivityWallpaperDetails a = openLoaded(2);
        click(a, R.id.bt_share);
        // Share downloads the file first, so the chooser starts only once the file exists.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under the package's ".provider" authority, not
        // a file URI.
        assertTrue(uri.toString().startsWith("content://com.lorrinia.jordan.wallpaper.provider/"));
        assertTrue(uri.toString().endsWith("/walper_2.jpg"));
        assertTrue(Downloader.isFileExist(2));

        // With the file already present, a second share starts the chooser again.
        click(a, R.id.bt_share);
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // A download that cannot be saved leaves nothing to share.
        assertTrue(Downloader.getFile(2).delete() && Downloader.getDirectory().delete() && Downloader.getDirectory().createNewFile());
        click(a, R.id.bt_share);
        until(toast(R.string.failed_prepare_share));
        // No chooser was started for the failed share.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void setWallpaper(ActivityWallpaperDetails a, int choice) throws InterruptedException {
        // Reset so the wait matches this call's success toast, not an earlier one.
        ShadowToast.reset();
        click(a, R.id.bt_set_wallpaper);
        // choice is the id of a row in the apply dialog: home, lock or both.
        click(ShadowDialog.getLatestDialog(), choice);
        until(toast(R.string.set_success));
    }

    @Test
    public void setWallpaperAppliesTheChosenScreens() throws Exception {
        // Ignored until the details load.
        ActivityWallpaperDetails early = open(app, 1, false);
        click(early, R.id.bt_set_wallpaper);
        assertNull(ShadowDialog.getLatestDialog());

        // The shadow records the bitmap set for each flag separately.
        WallpaperManager wpm = WallpaperManager.getInstance(app);
        ActivityWallpaperDetails a = openLoaded(1);
        setWallpaper(a, R.id.lyt_home_screen);
        // Home applies only FLAG_SYSTEM.
        assertNotNull(shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadowOf(wpm).getBitmap(WallpaperManager.FLAG_LOCK));

        // Clearing the previous choice's bitmaps lets each case be checked on its own.
        ShadowWallpaperManager.reset();
        setWallpaper(a, R.id.lyt_lock_screen);
        assertNotNull(shadowOf(wpm).getBitmap(WallpaperManager.FLAG_LOCK));
        assertNull(shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM));

        ShadowWallpaperManager.reset();
        // Both screens receive the bitmap: FLAG_SYSTEM and FLAG_LOCK.
        setWallpaper(a, R.id.lyt_both);
        assertNotNull(shadowOf(wpm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wpm).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void backAndUpFinishTheScreen() throws Exception {
        ActivityWallpaperDetails a = openLoaded(1);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Opened with fromNotif set; Up, the android.R.id.home menu item, finishes this screen
        // too.
        ActivityWallpaperDetails fromNotif = open(app, 1, true);
        shadowOf(fromNotif).clickMenuItem(android.R.id.home);
        assertTrue(fromNotif.isFinishing());
    }

    @Test
    public void interstitialRetriesThreeTimesOnlineAndLoadsNoneOffline() throws Exception {
        ActivityWallpaperDetails a = openLoaded(1);
        until(() -> a.retry_ads_count == 4);
        // Five more simulated seconds leave the counter at 4, so no further load is attempted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, a.retry_ads_count);

        goOffline();
        ActivityWallpaperDetails offline = open(app, 1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Offline, no ad load is attempted, so the counter stays 0.
        assertEquals(0, offline.retry_ads_count);
    }
}

/*
 * Shows one wallpaper's details, fetched from the server by the id carried in the launching
 * intent, and offers actions on that wallpaper. onCreate reads the extras, wires the views and
 * asks for the details after a one-second delay. A successful Retrofit response is kept in resp,
 * and resp gates every action: info, rating, favorite, set as wallpaper, download and share.
 * Favorites live in the local Room DAO. Setting the wallpaper loads a bitmap with Glide and hands
 * it to WallpaperManager. Download and share need storage permission and use request codes 500 and
 * 501, which onRequestPermissionsResult uses to resume them. An interstitial ad is requested at
 * creation and shown as soon as it loads.
 */
package com.lorrinia.jordan.wallpaper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrinia.jordan.wallpaper.connection.API;
import com.lorrinia.jordan.wallpaper.connection.RestAdapter;
import com.lorrinia.jordan.wallpaper.connection.response.ResponseRating;
import com.lorrinia.jordan.wallpaper.connection.response.ResponseWallpaperDetails;
import com.lorrinia.jordan.wallpaper.data.Constant;
import com.lorrinia.jordan.wallpaper.data.GDPR;
import com.lorrinia.jordan.wallpaper.data.SharedPref;
import com.lorrinia.jordan.wallpaper.data.ThisApplication;
import com.lorrinia.jordan.wallpaper.model.ApplyType;
import com.lorrinia.jordan.wallpaper.model.Category;
import com.lorrinia.jordan.wallpaper.model.Rating;
import com.lorrinia.jordan.wallpaper.model.Tag;
import com.lorrinia.jordan.wallpaper.room.AppDatabase;
import com.lorrinia.jordan.wallpaper.room.DAO;
import com.lorrinia.jordan.wallpaper.room.table.WallpaperEntity;
import com.lorrinia.jordan.wallpaper.utils.Downloader;
import com.lorrinia.jordan.wallpaper.utils.NetworkCheck;
import com.lorrinia.jordan.wallpaper.utils.NotificationLoading;
import com.lorrinia.jordan.wallpaper.utils.PermissionUtil;
import com.lorrinia.jordan.wallpaper.utils.Tools;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launch it through navigate or navigateBase so the id and notification flag extras are set under
 * the keys this class reads back.
 */
public class ActivityWallpaperDetails extends AppCompatActivity {

    /**
     * Found by id in initComponent and not read anywhere else in this class.
     */
    private View parent_view;

    /**
     * Intent keys written by navigateBase and read back in onCreate; both sides must use these
     * same constants.
     */
    private static final String EXTRA_OBJECT_ID = "key.EXTRA_OBJECT_ID";
    private static final String EXTRA_FROM_NOTIF = "key.EXTRA_FROM_NOTIF";

    // extra obj
    private Long wallpaper_id;
    /**
     * Read from the intent with a default of false; only onBackPressed consults it.
     */
    private Boolean from_notif;

    private ActionBar actionBar;
    private Toolbar toolbar;
    private View lyt_main_content;
    private ImageView img_favorite;
    private View progress_loading;
    /**
     * Starts collapsed and not hideable; displayWallpaperData expands it once details arrive.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private SharedPref sharedPref;
    private Downloader downloader;

    private String device_id;
    private DAO dao;

    private SwipeRefreshLayout swipe_refresh;
    /**
     * Holds the latest details request; onFailure checks its cancel state so a cancelled call does
     * not bring up the failure view.
     */
    private Call<ResponseWallpaperDetails> callbackCall = null;
    /**
     * Null until the first response whose status is "success"; every click handler that reads
     * wallpaper data returns early while it is null.
     */
    private ResponseWallpaperDetails resp;
    /**
     * Mirrors whether the DAO holds a row for wallpaper_id; only refreshFavorite sets it, and the
     * favorite click reads it to choose insert or delete.
     */
    private boolean is_favorite = false;

    private InterstitialAd mInterstitialAd;

    /**
     * Needs an Activity because it starts the screen directly; navigateBase serves callers that
     * only hold a Context.
     */
    public static void navigate(Activity activity, Long wallpaper_id, Boolean fromNotif) {
        activity.startActivity(navigateBase(activity, wallpaper_id, fromNotif));
    }

    /**
     * Builds the intent without starting it, so the caller decides how to launch it.
     */
    public static Intent navigateBase(Context context, Long wallpaper_id, Boolean fromNotif) {
        Intent i = new Intent(context, ActivityWallpaperDetails.class);
        i.putExtra(EXTRA_OBJECT_ID, wallpaper_id);
        i.putExtra(EXTRA_FROM_NOTIF, fromNotif);
        return i;
    }

    /**
     * The setup order matters: dao, wallpaper_id and device_id must be set before initComponent
     * (refreshFavorite queries the DAO by id) and before requestAction (the API call sends both
     * ids), and sharedPref must exist before prepareAds reads the ad unit id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);

        dao = AppDatabase.getDb(this).getDAO();

        // A missing id comes back as -1, which is still sent to the API and used for the favorite
        // lookup.
        wallpaper_id = getIntent().getLongExtra(EXTRA_OBJECT_ID, -1);
        from_notif = getIntent().getBooleanExtra(EXTRA_FROM_NOTIF, false);

        device_id = Tools.getDeviceID(this);
        sharedPref = new SharedPref(this);
        downloader = new Downloader(this);

        initComponent();
        initToolbar();
        requestAction();
        prepareAds();

        Tools.RTLMode(getWindow());

        ThisApplication.getInstance().saveCustomLogEvent("OPEN_DETAILS");
    }

    /**
     * Binds the views and listeners; it runs before any details exist, so each action handler
     * checks resp itself.
     */
    private void initComponent() {
        parent_view = findViewById(R.id.parent_view);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        lyt_main_content = findViewById(R.id.main_image);
        progress_loading = findViewById(R.id.progress_loading);
        img_favorite = (ImageView) findViewById(R.id.img_favorite);

        // Pull-to-refresh repeats the whole request, including the one-second delay in
        // requestAction.
        swipe_refresh.setEnabled(true);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAction();
            }
        });

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }
        });

        // prepare info dialog
        findViewById(R.id.bt_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resp == null) return;
                showDialogInfo();
            }
        });

        // prepare share action
        findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareAction();
            }
        });

        // The image field must be present because loadBitmapAndSetWallpaper builds its download
        // URL from it.
        findViewById(R.id.bt_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resp == null || resp.wallpaper == null || resp.wallpaper.image == null) {
                    return;
                }
                actionSetWallpaper();
            }
        });

        // Sets the heart icon from stored state before the network answers, so it is right even if
        // the request fails.
        refreshFavorite();
    }

    /**
     * The back arrow is tinted white with SRC_ATOP, and the title is cleared so the toolbar shows
     * only the arrow.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(null);
    }

    /**
     * Hides any earlier failure view and starts the spinner right away, then fires the API call
     * one second later on the main-thread Handler.
     */
    private void requestAction() {
        showFailedView(false, "", R.drawable.img_failed);
        swipeProgress(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestWallpaperDetailsApi();
            }
        }, 1000);
    }

    /**
     * Picks the message by connectivity: connected means the server or the response failed
     * (generic failure), otherwise the no-internet image and text are shown.
     */
    private void onFailRequest() {
        swipeProgress(false);
        if (NetworkCheck.isConnect(this)) {
            showFailedView(true, getString(R.string.failed_text), R.drawable.img_failed);
        } else {
            showFailedView(true, getString(R.string.no_internet_text), R.drawable.img_no_internet);
        }
    }

    /**
     * The viewed flag from ThisApplication.isEligibleViewed for this id is sent as 1 or 0
     * alongside the device id.
     */
    private void requestWallpaperDetailsApi() {
        boolean is_eligible = ThisApplication.getInstance().isEligibleViewed(wallpaper_id);
        callbackCall = RestAdapter.createAPI().getWallpaperDetails(wallpaper_id, device_id, is_eligible ? 1 : 0);
        callbackCall.enqueue(new Callback<ResponseWallpaperDetails>() {
            @Override
            public void onResponse(Call<ResponseWallpaperDetails> call, Response<ResponseWallpaperDetails> response) {
                ResponseWallpaperDetails body = response.body();
                // Only a body whose status is exactly "success" is kept in resp and displayed.
                if (body != null && body.status.equals("success")) {
                    resp = body;
                    displayWallpaperData();
                    // swipeProgress(false) re-enables the refresh layout, so setEnabled(false)
                    // must come after it; reversed, pull-to-refresh would stay active after a
                    // successful load.
                    swipeProgress(false);
                    swipe_refresh.setEnabled(false);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<ResponseWallpaperDetails> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    /**
     * Fills the title, image and counters from resp; the numbers are turned into text by
     * concatenating with an empty string, so 4.5 shows as "4.5".
     */
    @SuppressLint("ClickableViewAccessibility")
    private void displayWallpaperData() {
        ((TextView) findViewById(R.id.title)).setText(resp.wallpaper.name);
        Tools.displayImageWallpaperDetails(this, ((ImageView) findViewById(R.id.main_image)), Constant.getURLimgWallpaper(resp.wallpaper.image));
        ((TextView) findViewById(R.id.avg_rating)).setText(resp.wallpaper.avg_rate + "");
        ((TextView) findViewById(R.id.total_view)).setText(resp.wallpaper.total_view + "");
        ((TextView) findViewById(R.id.total_download)).setText(resp.wallpaper.total_download + "");

        // Expanding the sheet reveals the details only after data is present.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Dispatches on the tapped view's id; ids outside the three cases are ignored.
     */
    public void detailsActionClick(View view) {
        // resp stays null until a successful response arrives, and every action below needs it.
        if (resp == null) return;
        switch (view.getId()) {
            case R.id.lyt_download:
                downloadAction();
                break;
            case R.id.lyt_favorite:
                if (!is_favorite) {
                    // The favorite row is built from the server's wallpaper object, while
                    // refreshFavorite looks it up by wallpaper_id from the intent.
                    dao.insertWallpaper(WallpaperEntity.entity(resp.wallpaper));
                } else {
                    dao.deleteWallpaper(resp.wallpaper.id);
                }
                // Re-reading the DAO instead of flipping the flag keeps is_favorite and the icon
                // in line with what was actually stored.
                refreshFavorite();
                break;
            case R.id.lyt_rate:
                showDialogRating(resp.rating);
                break;
        }
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, then the item is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch ends in finish(), whatever the notification flag and ActivityMain.active hold.
     */
    @Override
    public void onBackPressed() {
        if (from_notif) {
            if (ActivityMain.active) {
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Sets icon and message even when hiding, and re-attaches the retry listener on every call.
     * Main content becomes INVISIBLE rather than GONE, so it keeps its layout space while the
     * failure view shows.
     */
    private void showFailedView(boolean show, String message, @DrawableRes int resource) {
        View lyt_failed = findViewById(R.id.lyt_failed);
        ((ImageView) findViewById(R.id.failed_icon)).setImageResource(resource);
        ((TextView) findViewById(R.id.failed_message)).setText(message);
        if (show) {
            lyt_main_content.setVisibility(View.INVISIBLE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            lyt_main_content.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAction();
            }
        });
    }

    /**
     * Always re-enables the layout first, because a successful load disables it and a later
     * refresh still needs the spinner. Showing is posted to the view's queue, not applied at once,
     * so it also works when called before the first layout pass, as it is from onCreate.
     */
    private void swipeProgress(final boolean show) {
        swipe_refresh.setEnabled(true);
        if (!show) {
            swipe_refresh.setRefreshing(show);
            return;
        }
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(show);
            }
        });
    }

    /**
     * Needs resp to be non-null; the bt_info listener checks this before calling.
     */
    private void showDialogInfo() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_info);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        // set data tags
        FlexboxLayout rootLayoutTags = (FlexboxLayout) dialog.findViewById(R.id.tags_flex_box);
        // Cleared first so the flex box holds only the buttons added below; the same pattern is
        // used for categories.
        rootLayoutTags.removeAllViews();
        for (Tag tag : resp.tags) {
            // Each tag becomes a borderless, lower-case, 12sp white button, 35dp tall, with the
            // Tag object attached through setTag.
            Button button = new Button(new ContextThemeWrapper(this, R.style.Widget_AppCompat_Button_Borderless), null, R.style.Widget_AppCompat_Button_Borderless);
            button.setText(tag.name);
            button.setTag(tag);
            button.setAllCaps(false);
            button.setTextSize(12);
            button.setTextColor(Color.WHITE);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_tag_outline));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dpToPx(this, 35));
            button.setLayoutParams(params);
            rootLayoutTags.addView(button);
        }

        // set data categories
        FlexboxLayout rootLayoutCat = (FlexboxLayout) dialog.findViewById(R.id.category_flex_box);
        rootLayoutCat.removeAllViews();
        for (Category category : resp.categories) {
            Button button = new Button(new ContextThemeWrapper(this, R.style.Widget_AppCompat_Button_Borderless), null, R.style.Widget_AppCompat_Button_Borderless);
            button.setText(category.name);
            button.setTag(category);
            button.setAllCaps(false);
            button.setTextSize(12);
            button.setTextColor(Color.WHITE);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_rounded_tag_outline));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dpToPx(this, 35));
            button.setLayoutParams(params);
            rootLayoutCat.addView(button);
        }

        // show source
        String source_link = (resp.wallpaper.source != null && !resp.wallpaper.source.equals("")) ? resp.wallpaper.source : "-";
        ((TextView) dialog.findViewById(R.id.source_link)).setText(source_link);

        // Shows the source when it is set; a null or empty source is shown as "-".
        dialog.show();
    }

    /**
     * The rating passed in is the server's existing rating for this device, or null when there is
     * none; the bar starts from its value or from zero.
     */
    private void showDialogRating(Rating rating) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        final AppCompatRatingBar rating_bar = (AppCompatRatingBar) dialog.findViewById(R.id.rating_bar);

        final View lyt_content = dialog.findViewById(R.id.lyt_content);
        final View progress_loading = dialog.findViewById(R.id.progress_loading);
        final TextView rating_text = (TextView) dialog.findViewById(R.id.rating_text);

        // Echoes the bar's value as text, for example 3.5 shows as "3.5".
        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rate, boolean fromUser) {
                rating_text.setText(rate + "");
            }
        });

        // Runs when the submit request ends either way; it restores the form, makes the dialog
        // cancellable again and shows a success or failure toast.
        final SubmitRatingListener submit_listener = new SubmitRatingListener() {
            @Override
            public void onFinish(boolean success) {
                lyt_content.setVisibility(View.VISIBLE);
                progress_loading.setVisibility(View.GONE);
                dialog.setCancelable(true);
                Tools.showToastCenter(ActivityWallpaperDetails.this, success ? R.string.submit_success : R.string.submit_failed);
            }
        };

        if (rating != null) rating_bar.setRating(rating.rating);

        Button bt_submit = (Button) dialog.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A zero rating is refused with a prompt instead of being sent.
                if (rating_bar.getRating() == 0) {
                    Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.please_give_rating);
                    return;
                }

                // The dialog cannot be cancelled and the form is swapped for the spinner until
                // submit_listener runs, and the request itself starts one second later.
                dialog.setCancelable(false);
                lyt_content.setVisibility(View.INVISIBLE);
                progress_loading.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitRatingAction(rating_bar.getRating(), submit_listener);
                    }
                }, 1000);
            }
        });

        dialog.show();
    }

    /**
     * On API 24 and above the user picks home, lock or both; below that the whole wallpaper is
     * always replaced, because per-screen targets need that level. In both paths the spinner shows
     * first and the load starts 500 ms later.
     */
    private void actionSetWallpaper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showDialogSetWallpaper(new SetWallpaperDialogCallback() {
                @Override
                public void onSet(final ApplyType applyType) {
                    progress_loading.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBitmapAndSetWallpaper(applyType);
                        }
                    }, 500);
                }
            });
        } else {
            progress_loading.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBitmapAndSetWallpaper(ApplyType.BOTH);
                }
            }, 500);
        }
    }

    /**
     * HOME and LOCK use the four-argument setBitmap with FLAG_SYSTEM or FLAG_LOCK, which need API
     * 24; they only come from the dialog path that actionSetWallpaper opens on that level. BOTH
     * uses the one-argument setBitmap. Offset steps of 0 are set before applying, and the spinner
     * is hidden on success, on IOException and on a failed image load.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void loadBitmapAndSetWallpaper(final ApplyType applyType) {
        Glide.with(ActivityWallpaperDetails.this).asBitmap().load(Constant.getURLimgWallpaper(resp.wallpaper.image)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                WallpaperManager wpm = WallpaperManager.getInstance(ActivityWallpaperDetails.this);
                wpm.setWallpaperOffsetSteps(0, 0);
                try {
                    if (applyType == ApplyType.HOME) {
                        wpm.setBitmap(resource, null, true, WallpaperManager.FLAG_SYSTEM);
                    } else if (applyType == ApplyType.LOCK) {
                        wpm.setBitmap(resource, null, true, WallpaperManager.FLAG_LOCK);
                    } else {
                        wpm.setBitmap(resource);
                    }
                    Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.set_success);
                } catch (IOException e) {
                    e.printStackTrace();
                    Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.set_failed);
                }
                progress_loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.set_failed);
                progress_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Carries only the outcome of a rating submission back to the dialog that started it.
     */
    private interface SubmitRatingListener {
        void onFinish(boolean success);
    }

    /**
     * Carries the screen the user chose back to actionSetWallpaper.
     */
    private interface SetWallpaperDialogCallback {
        void onSet(ApplyType applyType);
    }

    /**
     * Each of the three options reports its ApplyType to the callback and then dismisses the
     * dialog; dismissing the dialog some other way applies nothing.
     */
    private void showDialogSetWallpaper(final SetWallpaperDialogCallback callback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_wallpaper);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        dialog.findViewById(R.id.lyt_home_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSet(ApplyType.HOME);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.lyt_lock_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSet(ApplyType.LOCK);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.lyt_both).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSet(ApplyType.BOTH);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Updates the existing rating object in place when resp already holds one; otherwise it builds
     * a new one with the wallpaper id, the device id as serial and a creation time. The update
     * time and the value are set in both cases.
     */
    private void submitRatingAction(float rate, SubmitRatingListener listener) {
        API api = RestAdapter.createAPI();

        Rating rating = (resp.rating == null) ? new Rating() : resp.rating;
        if (resp.rating == null) {
            rating.wallpaper_id = wallpaper_id;
            rating.serial = device_id;
            rating.created_at = System.currentTimeMillis();
        }
        rating.last_update = System.currentTimeMillis();
        rating.rating = rate;

        api.submitRating(rating).enqueue(new Callback<ResponseRating>() {
            @Override
            public void onResponse(Call<ResponseRating> call, Response<ResponseRating> response) {
                ResponseRating res = response.body();
                // On success the server's rating replaces resp.rating, so the next dialog starts
                // from it and the next submit updates that record rather than building a new one.
                if (res != null && res.status.equals("success")) {
                    listener.onFinish(true);
                    resp.rating = res.rating;
                } else {
                    listener.onFinish(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseRating> call, Throwable t) {
                listener.onFinish(false);
            }
        });
    }

    /**
     * Without storage permission it asks again (code 500), or shows PermissionUtil's dialog once
     * the never-ask flag is set, and returns; onRequestPermissionsResult re-enters here after a
     * grant. An existing file for this id only gets a toast.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void downloadAction() {
        if (!PermissionUtil.isStorageGranted(this)) {
            if (sharedPref.getNeverAskAgain(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.showDialog(this);
            } else {
                requestPermissions(PermissionUtil.PERMISSION_STORAGE, 500);
            }
            return;
        }
        if (Downloader.isFileExist(wallpaper_id)) {
            Tools.showToastCenter(this, R.string.already_download);
            return;
        }

        // wallpaper download with notification
        NotificationLoading notificationLoading = new NotificationLoading(this, 1000);
        // The notification starts at once; the listener is attached before the download is
        // scheduled so the result can stop it with the complete or failed text.
        notificationLoading.start(getString(R.string.wallpaper_download));
        downloader.setDownloadListener(new Downloader.DownloadListener() {
            @Override
            public void onFinish(Downloader.ResultObj obj) {
                notificationLoading.stop(obj.success ? getString(R.string.download_complete) : getString(R.string.download_failed));
            }
        });
        // The download itself starts one second after the notification appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloader.startDownload(resp.wallpaper);
            }
        }, 1000);
    }

    /**
     * The permission is requested (code 501) before the never-ask check, and the denial toast
     * appears only when that flag is set. A file already saved for this id is shared directly.
     * Otherwise it is downloaded first and the result is shared, with the spinner covering the
     * download.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void shareAction() {
        if (!PermissionUtil.isStorageGranted(this)) {
            requestPermissions(PermissionUtil.PERMISSION_STORAGE, 501);
            if (sharedPref.getNeverAskAgain(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Tools.showToastCenter(this, R.string.storage_permission_denied);
            }
            return;
        }

        if (Downloader.isFileExist(wallpaper_id)) {
            File f = Downloader.getFile(wallpaper_id);
            Tools.methodShare(this, f);
        } else {
            // Without loaded details there is no image to download, so the tap is ignored.
            if (resp == null) return;
            progress_loading.setVisibility(View.VISIBLE);
            downloader.startDownload(resp.wallpaper, new Downloader.DownloadListener() {
                @Override
                public void onFinish(Downloader.ResultObj obj) {
                    progress_loading.setVisibility(View.GONE);
                    // A failed download gets a toast and no share.
                    if (!obj.success) {
                        Tools.showToastCenter(ActivityWallpaperDetails.this, R.string.failed_prepare_share);
                        return;
                    }
                    Tools.methodShare(ActivityWallpaperDetails.this, obj.file);
                }
            });
        }
    }

    /**
     * The DAO lookup by wallpaper_id is the single source for the icon and for is_favorite.
     */
    private void refreshFavorite() {
        if (dao.getWallpaper(wallpaper_id) != null) {
            img_favorite.setImageResource(R.drawable.ic_favorite);
            is_favorite = true;
        } else {
            img_favorite.setImageResource(R.drawable.ic_favorite_border);
            is_favorite = false;
        }
    }

    /**
     * Counts failed ad loads across retries; a failure retries while the count is at most 3, so
     * there are up to four attempts in all (the first load plus three retries).
     */
    int retry_ads_count = 0;
    /**
     * Does nothing without a connection, which also stops further retries. Each call builds a new
     * InterstitialAd with the stored unit id and the GDPR extras bundle, and shows it as soon as
     * it loads.
     */
    private void prepareAds() {
        if (!NetworkCheck.isConnect(getApplicationContext())) return;
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(sharedPref.getInterstitialUnitId());
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(this))
                .build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                retry_ads_count++;
                if (retry_ads_count <= 3) { // max retry ads
                    prepareAds();
                }
            }
        });
    }

    /**
     * Only codes 500 and 501 are handled here; all others go to the superclass.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 500 is the request code passed by downloadAction, 501 the one passed by shareAction.
        if (requestCode == 500 || requestCode == 501) {
            for (String permission : permissions) {
                // shouldShowRequestPermissionRationale returns false both after a denial with
                // "don't ask again" and after a grant. The stored never-ask flag is only read
                // while storage is not granted, so a grant that sets it does no harm.
                boolean permit_denied = shouldShowRequestPermissionRationale(permission);
                sharedPref.setNeverAskAgain(permission, !permit_denied);
            }
            // A grant resumes the action that asked for it.
            if (PermissionUtil.isStorageGranted(this)) {
                if (requestCode == 500) downloadAction(); else shareAction();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}

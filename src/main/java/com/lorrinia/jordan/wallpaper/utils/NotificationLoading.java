/*
 * Shows a progress notification under a fixed id for a long task. The constructor prepares one
 * builder on a channel whose id and name come from a string resource, creating that channel on
 * Android O and later. start posts the title with an indeterminate bar, and stop reuses the same
 * builder and id to replace it with text and no bar. Call start before stop, because stop keeps
 * whatever title the builder last held.
 */
package com.lorrinia.jordan.wallpaper.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorrinia.jordan.wallpaper.R;

public class NotificationLoading {

    private Context ctx;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder builder;
    /**
     * Both start and stop post under this id, so stop replaces the notification shown by start
     * instead of adding a new one.
     */
    private int id;

    public NotificationLoading (Context context, int id) {
        this.ctx = context;
        this.id = id;

        String channel_id = ctx.getResources().getString(R.string.notification_channel_server);

        mNotifyManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(ctx, channel_id);
        builder.setSmallIcon(R.drawable.logo_small)
                .setColor(ctx.getResources().getColor(R.color.colorPrimary))
        ;
        // setDefaults assigns rather than combines, so the second call leaves DEFAULT_ALL in
        // effect.
        builder.setDefaults(Notification.DEFAULT_LIGHTS).setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        // Priority matters only below Android O; from O on, the channel's low importance governs
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) builder.setPriority(Notification.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notifyChannel = new NotificationChannel(channel_id, channel_id, NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(notifyChannel);
        }
    }

    public void start(String title) {
        builder.setContentTitle(title);
        // A max of 0 with the indeterminate flag set shows an animated bar with no fixed progress.
        builder.setProgress(0, 0, true);
        mNotifyManager.notify(id, builder.build());
    }

    public void stop (String text) {
        builder.setContentText(text);
        // With the indeterminate flag cleared and a max of 0, the progress bar is removed.
        builder.setProgress(0, 0, false);
        mNotifyManager.notify(id, builder.build());
    }
}

/*
 * Builds and posts the service's player notification under one fixed id, so each call replaces the
 * previous one. It has a play/pause action and a close action, and both send an Intent back to
 * MediaPlayerService. The constructor stores the system NotificationManager in a static field,
 * which the static cancel uses.
 */
package android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import weltevan.virtues.ag.appradio.pro.R;
import weltevan.virtues.ag.appradio.pro.service.MediaPlayerService;

/**
 * The player notification with the lowercase "play" and "close" actions, which
 * MediaPlayerService.onStartCommand handles; used below API 21 and for those actions.
 */
public class NotificationHelper {
    public static NotificationManager notificationManager;
    public final MediaPlayerService service;

    public NotificationHelper(MediaPlayerService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Posts or refreshes the notification, playing or paused as the service says. */
    public void refresh() {
        show(service.getString(R.string.app_name), service.getString(service.isPlayerPlaying() ? R.string.playing : R.string.paused),
                BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher));
    }

    public void show(String title, String text, Bitmap bitmap) {
        // The button shows what a press will do: pause while playing, play while paused.
        int icon = service.isPlayerPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, service.createNotificationChannel())
                .setSmallIcon(R.mipmap.ic_launcher_not).setLargeIcon(bitmap).setContentTitle(title).setContentText(text)
                .addAction(icon, text, action("play")).addAction(android.R.drawable.ic_delete, "", action("close"));
        notificationManager.notify(MediaPlayerService.notificationId, builder.build());
    }

    public final PendingIntent action(String action) {
        // Both intents use request code 0 but differ in action, so they remain two distinct
        // PendingIntents.
        return PendingIntent.getService(service, 0, new Intent(service, MediaPlayerService.class).setAction(action), 0);
    }

    public static void cancel() {
        // The manager is set only by the constructor, so before any helper exists this does
        // nothing.
        if (notificationManager != null) {
            notificationManager.cancel(MediaPlayerService.notificationId);
        }
    }
}

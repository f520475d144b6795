/*
 * As a TimerTask it runs on a Timer's background thread, where it may block. It fetches the
 * schedule, takes the first item and waits for Glide to load that item's image as a bitmap,
 * falling back to the launcher icon. The view and notification updates are then posted to the main
 * looper, the only thread allowed to touch views.
 */
package android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import weltevan.virtues.ag.appradio.pro.ListProgActivity;
import weltevan.virtues.ag.appradio.pro.R;
import weltevan.virtues.ag.appradio.pro.service.MediaPlayerService;

/**
 * Fetches what is on air, the first item of the schedule, and shows it on the launcher screen
 * and in the player notification. A failed fetch changes nothing.
 */
public class OnAirTask extends TimerTask {
    public final MediaPlayerService service;

    public OnAirTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            Response response = new OkHttpClient().newCall(ListProgActivity.request(service, "programacao")).execute();
            // An empty schedule makes get(0) throw, which the outer catch swallows like any
            // network or JSON failure.
            final FeedItem item = new FeedParser().parse(response.body().string()).get(0);
            Bitmap image;
            try {
                // Blocking on submit().get() is allowed here only because this runs off the main
                // thread.
                image = Glide.with(service).asBitmap().load(item.getImage()).submit().get();
            } catch (Exception e) {
                image = BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher);
            }
            final Bitmap largeIcon = image;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // As in resetUi, a missing screen leaves only the notification to update.
                    try {
                        eh0.title.setText(item.getTitle());
                        eh0.presenter.setText(item.getPresenter());
                        Glide.with(eh0.image.getContext()).load(item.getImage()).into(eh0.image);
                    } catch (Exception e) {
                    }
                    service.updateNotification(item.getTitle(), item.getPresenter(), largeIcon);
                }
            });
        } catch (Exception e) {
        }
    }
}

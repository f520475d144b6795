/*
 * Checks how the application reacts to system memory and shutdown callbacks, using Robolectric's
 * application object cast to InitApp. Memory callbacks must delete cached files, and onTerminate
 * must cancel the player notification posted under MediaPlayerService.notificationId.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import weltevan.virtues.ag.appradio.pro.application.InitApp;
import weltevan.virtues.ag.appradio.pro.service.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class InitAppTest {

    private static File cached(InitApp app) throws Exception {
        File file = new File(app.getCacheDir(), "images/cover.jpg");
        // mkdirs returns false when the directory already exists, so this assertion also requires
        // that the previous memory callback removed the images directory itself and not only the
        // file.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        return file;
    }

    @Test
    public void memoryCallbacksEmptyTheCache() throws Exception {
        InitApp app = (InitApp) RuntimeEnvironment.getApplication();
        File file = cached(app);
        // TRIM_MEMORY_UI_HIDDEN is the only trim level exercised here.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(file.exists());
        file = cached(app);
        app.onLowMemory();
        assertFalse(file.exists());
    }

    @Test
    public void terminateCancelsThePlayerNotification() {
        InitApp app = (InitApp) RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A plain Notification is enough; only the id matters to the cancellation.
        manager.notify(MediaPlayerService.notificationId, new Notification());
        app.onTerminate();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}

/*
 * Sets up Crashlytics through Fabric when the process starts, and answers the system's low-memory
 * and trim-memory callbacks by asking for finalization and garbage collection and then deleting
 * the whole cache directory, the directory itself included. On terminate it cancels the media
 * notification under the id that MediaPlayerService posts it with.
 */
package weltevan.virtues.ag.appradio.pro.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import weltevan.virtues.ag.appradio.pro.service.MediaPlayerService;

public class InitApp extends Application {
    public static MediaPlayerService instance;

    public final void clearCacheDir() throws Exception {
        File cacheDir = getCacheDir();
        if (cacheDir != null && cacheDir.isDirectory()) {
            deleteRecursive(cacheDir);
        }
    }

    public final void clearMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
            // Any exception from the deletion is swallowed, so a partly deleted cache is left as
            // it is.
            clearCacheDir();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        clearMemory();
    }

    @Override
    public void onTerminate() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MediaPlayerService.notificationId);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        clearMemory();
    }

    /**
     * Deletes children depth-first before their directory and stops at the first failed delete by
     * returning false. A plain file skips the loop and is deleted directly.
     */
    public final boolean deleteRecursive(File dir) throws Exception {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(dir, children[i]))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}

package android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-reporting SDK's start call (u70.a), which can't be had here: it keeps
 * the kit it is given and sends nothing anywhere.
 */
public final class u70 {
    public static Crashlytics kit;

    public static void a(Context context, Crashlytics crashlytics) {
        kit = crashlytics;
    }
}

package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric's start call (Fabric.with), which no registry serves: it keeps the kit it
 * is given and sends nothing anywhere.
 */
public final class Fabric {
    public static Crashlytics kit;

    /**
     * Takes one kit and returns nothing, unlike Fabric's with(Context, Kit...), which takes any
     * number of kits.
     */
    public static void with(Context context, Crashlytics crashlytics) {
        kit = crashlytics;
    }
}

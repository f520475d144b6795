/*
 * Drives MediaPlayerService directly through the intents and system events a device would send:
 * calls, noisy audio, audio focus, player errors and start actions. newService registers the
 * stream with ShadowMediaPlayer before creating the service, and deliver stands in for
 * startService and for the system's transport-control routing; LauncherTest reuses both. Each test
 * starts from setUp with playback already running. Assertions read playback state, the shadow
 * player, the foreground notification and whether the service stopped itself.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.devbrackets.android.exomedia.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import weltevan.virtues.ag.appradio.pro.service.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private Application app;
    private MediaPlayerService service;

    /** The service as the system creates it, with the stream registered as the host's media. */
    public static MediaPlayerService newService() {
        Application app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer rejects a data source it has no info for, so the stream URI is
        // registered with a duration of 3600000 ms (one hour) and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(app.getString(R.string.media))),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        return Robolectric.setupService(MediaPlayerService.class);
    }

    /** Delivers the intent as startService would. */
    public static void deliver(MediaPlayerService service, Intent intent) {
        // Flags 0 and start id 1 match a first, non-redelivered start.
        service.onStartCommand(intent, 0, 1);
        // The session may be created or replaced by the command just handled, so its controller is
        // rewired after every delivery.
        if (service.mediaSession != null) {
            connectTransportControls(service);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void start(MediaPlayerService service, String action) {
        deliver(service, new Intent(service, MediaPlayerService.class).setAction(action));
    }

    /**
     * Plays the system's part, which Robolectric leaves out: a transport control of the session's
     * controller, such as pause(packageName), reaches the session as onPause(packageName, pid, uid).
     */
    private static void connectTransportControls(MediaPlayerService service) {
        Object controller = service.mediaSession.getController().getMediaController();
        final Object session = ReflectionHelpers.getField(service.mediaSession.getMediaSession(), "mCbStub");
        // The dynamic proxy implements only the first interface of the controller's current binder
        // and replaces it.
        Class<?> binder = ReflectionHelpers.getField(controller, "mSessionBinder").getClass().getInterfaces()[0];
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[] {binder},
                (proxy, method, args) -> {
                    // The called method name gets an "on" prefix and its first letter in upper
                    // case: pause becomes onPause and play becomes onPlay.
                    String name = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
                    for (Method callback : session.getClass().getMethods()) {
                        // Only callbacks with three parameters match, and only the first argument
                        // is passed on, followed by this process's pid and uid.
                        if (callback.getName().equals(name) && callback.getParameterCount() == 3) {
                            callback.invoke(session, args[0], Process.myPid(), Process.myUid());
                        }
                    }
                    // Every controller call returns null, so this wiring serves only methods whose
                    // results are not used.
                    return null;
                }));
    }

    public static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = newService();
        // Every test begins with the player running, which the assertion confirms.
        start(service, service.actionPlay);
        assertTrue(service.isPlayerPlaying());
    }

    private ShadowMediaPlayer player() {
        return player(service.mediaPlayer);
    }

    private static ShadowMediaPlayer player(AudioPlayer player) {
        // The shadow is taken from the AudioPlayer's player field, which is the object
        // ShadowMediaPlayer tracks.
        return Shadow.extract(player.player);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void callPausesAndIdleStartsAgain() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing state must pause playback and remember that a call caused the pause.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(service.isPlayerPlaying());
        assertTrue(service.pausedByCall);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Resuming after the call is posted to the main looper, so it happens only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.pausedByCall);
        assertTrue(service.isPlayerPlaying());
    }

    @Test
    public void noisyAudioPauses() {
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The broadcast receiver runs on the main looper, so the pause is visible only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlayerPlaying());
        assertEquals(app.getString(R.string.paused), text(shadowOf(service).getLastForegroundNotification()));
    }

    @Test
    public void audioFocusDucksPausesAndStartsAgain() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener registered with the last focus request is invoked directly to simulate each
        // focus change.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A transient loss that allows ducking lowers the volume to 0.1 instead of pausing.
        assertEquals(0.1f, player().getLeftVolume(), 0.001f);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlayerPlaying());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlayerPlaying());
        // Regaining focus restores full volume as well as playback.
        assertEquals(1f, player().getLeftVolume(), 0.001f);
    }

    @Test
    public void playerErrorOrCompletionStopsPlayback() {
        // The error is raised through the shadow player with what 1 and extra -1004.
        player().invokeErrorListener(1, -1004);
        assertFalse(service.isPlayerPlaying());
        assertEquals(app.getString(R.string.erro_audio), ShadowToast.getTextOfLatestToast());
        // the unhandled error completes the player, which stops the service; the system ends it
        assertTrue(shadowOf(service).isStoppedBySelf());
        // stopSelf alone does not destroy a service under Robolectric, so onDestroy is called to
        // check that it removes the notification.
        service.onDestroy();
        assertNull(shadowOf(notifications()).getNotification(MediaPlayerService.notificationId));
    }

    @Test
    public void stopActionWithoutAScreenStopsPlayback() {
        // No screen is bound here, so the stop action is handled by the service alone.
        start(service, service.actionStop);
        assertFalse(service.isPlayerPlaying());
        assertNull(shadowOf(notifications()).getNotification(MediaPlayerService.notificationId));
    }

    @Test
    public void startsBelowApi21ReleaseTheOldPlayer() {
        int sdk = Build.VERSION.SDK_INT;
        // newService runs after the change, so the service is created and started as if on API 19;
        // the finally block restores the real SDK_INT so later tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        MediaPlayerService below = newService();
        try {
            start(below, below.actionPlay);
            AudioPlayer old = below.mediaPlayer;
            start(below, below.actionPlay);
            // Below API 21 each play start must release the previous player, leaving it in END,
            // and start a new one.
            assertEquals(ShadowMediaPlayer.State.END, player(old).getState());
            assertTrue(below.isPlayerPlaying());
        } finally {
            // ends its on-air timer, which would find no media notification above API 21
            below.onDestroy();
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void lowercasePlayTogglesAndCloseRemoves() {
        // Delivered while playing, the plain "play" action toggles to paused.
        start(service, "play");
        assertFalse(service.isPlayerPlaying());
        Notification paused = shadowOf(notifications()).getNotification(MediaPlayerService.notificationId);
        assertEquals(app.getString(R.string.paused), text(paused));
        assertEquals("play", shadowOf(paused.actions[0].actionIntent).getSavedIntent().getAction());
        AudioPlayer stopped = service.mediaPlayer;
        start(service, "play");
        assertTrue(service.isPlayerPlaying());
        // Starting again replaces the player, and the replaced one is released.
        assertEquals(ShadowMediaPlayer.State.END, player(stopped).getState());
        // "close" must stop playback, remove the notification and stop the service itself.
        start(service, "close");
        assertFalse(service.isPlayerPlaying());
        assertNull(shadowOf(notifications()).getNotification(MediaPlayerService.notificationId));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

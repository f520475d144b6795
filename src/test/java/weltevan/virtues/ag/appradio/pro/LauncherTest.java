/*
 * Starts the app the way a launcher would and drives its main screen end to end against a live
 * MediaPlayerService. launch resolves the launcher activity from the package manager and binds it
 * to a service built by PlayerServiceTest. Play taps do not reach the service on their own under
 * Robolectric, so tapPlay hands the started intent to PlayerServiceTest.deliver. ApiRule supplies
 * the data that the on-air refresh reads. Tests then assert on the static labels of eh0, on the
 * service's foreground notification and on started or stopped components.
 */
package weltevan.virtues.ag.appradio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.OnAirTask;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.eh0;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weltevan.virtues.ag.appradio.pro.application.InitApp;
import weltevan.virtues.ag.appradio.pro.service.MediaPlayerService;

/** The app as its launcher starts it; README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public ApiRule api = new ApiRule();
    private Application app;
    private MediaPlayerService service;
    private eh0 activity;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = PlayerServiceTest.newService();
        // the host binds the screen to the running service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry, so the test follows whatever
        // activity is declared there.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume before any assertion.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launcher).setup();
        // Idling runs work posted during setup, such as the service connection callback, before
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        activity = (eh0) controller.get();
        // Robolectric lists the binding's intent as a started service
        shadowOf(app).clearStartedServices();
    }

    /** Taps the play button and delivers the intent it starts to the service. */
    private void tapPlay() {
        activity.findViewById(R.id.play).performClick();
        // Clicking only records the intent in the shadow application; onStartCommand runs when
        // deliver passes it on.
        PlayerServiceTest.deliver(service, shadowOf(app).getNextStartedService());
    }

    @Test
    public void launchShowsLabelsAndBindsTheService() {
        // title and presenter are read through the class, so they are static fields of eh0.
        assertEquals(app.getString(R.string.app_name), eh0.title.getText().toString());
        assertEquals(app.getString(R.string.live), eh0.presenter.getText().toString());
        assertSame(service, InitApp.instance);
        // Binding must hand the screen and its play button to the service.
        assertSame(activity, service.controller);
        assertSame(activity.findViewById(R.id.play), service.playButton);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        int[] buttons = {R.id.bt_noticias, R.id.bt_programacao, R.id.bt_contato, R.id.bt_pro};
        // buttons, screens and ids are parallel arrays: the click at index i must start screens[i]
        // with the "id" extra ids[i].
        Class<?>[] screens = {ListActivity.class, ListProgActivity.class, ContatoActivity.class, RemovalActivity.class};
        // The contact and removal screens are started without an "id" extra, so getStringExtra
        // returns null for them.
        String[] ids = {"noticias", "programacao", null, null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(ids[i], started.getStringExtra("id"));
        }
    }

    @Test
    public void playTapPlaysAndSecondTapPauses() {
        tapPlay();
        assertTrue(service.isPlayerPlaying());
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.playing), PlayerServiceTest.text(playing));
        // Action 0 of the notification is the play/pause toggle, and it must offer the opposite of
        // the current state.
        assertEquals(service.actionPause, shadowOf(playing.actions[0].actionIntent).getSavedIntent().getAction());
        tapPlay();
        assertFalse(service.isPlayerPlaying());
        Notification paused = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.paused), PlayerServiceTest.text(paused));
        assertEquals(service.actionPlay, shadowOf(paused.actions[0].actionIntent).getSavedIntent().getAction());
    }

    @Test
    public void stopActionClosesTheScreenAndStopsTheService() {
        tapPlay();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Action 1 is the stop action; delivering its saved intent must both finish the bound
        // screen and call stopService.
        PlayerServiceTest.deliver(service, shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertTrue(activity.isFinishing());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void onAirRefreshShowsTheFirstProgram() throws Exception {
        tapPlay();
        // run is called directly on the test thread, and the label updates it posts land on the
        // main looper, hence the idle that follows.
        new OnAirTask(service).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The first program in the served schedule must fill both the screen labels and the
        // notification's title and text.
        assertEquals("Manhã Brasil", eh0.title.getText().toString());
        assertEquals("Ana Souza", eh0.presenter.getText().toString());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Manhã Brasil", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ana Souza", PlayerServiceTest.text(notification));
    }
}

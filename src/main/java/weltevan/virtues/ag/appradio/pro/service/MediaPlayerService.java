/*
 * Streams one audio URL, read from a string resource, through an ExoMedia AudioPlayer and keeps a
 * media notification, a MediaSession, an optional PlayerController and shared views in step with
 * it. Start intents drive it: onStartCommand builds the channel, session and player on first
 * start. Notification buttons come back as start intents, and handleAction sends them either to
 * transport controls, whose session callback maps them to startPlayback or pausePlayback, or
 * straight to shutdownPlayer. preparePlayer loads asynchronously, and onPrepared starts sound
 * through resumePlayback. Audio focus changes, phone calls and the becoming-noisy broadcast pause
 * or resume playback, with the shared isPlaying flag recording whether playback should come back.
 * On API 21 and up the state is shown by showNotification through startForeground; below that
 * NotificationHelper is refreshed instead.
 */
package weltevan.virtues.ag.appradio.pro.service;

import android.NotificationHelper;
import android.OnAirTask;
import android.PlaybackStatus;
import android.PlayerController;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.eh0;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.util.Timer;

import weltevan.virtues.ag.appradio.pro.R;

public class MediaPlayerService extends Service implements OnPreparedListener, OnErrorListener, AudioManager.OnAudioFocusChangeListener, OnCompletionListener {
    /**
     * Shared id for the foreground notification: showNotification and updateNotification post
     * under it, dismissNotification cancels it, and InitApp cancels it when the app terminates.
     */
    public static int notificationId = 101;
    /**
     * The action strings below share the ACTION_ prefix that onStartCommand checks; playbackAction
     * puts them on notification intents, and handleAction matches them ignoring case.
     */
    public String actionNext = "ACTION_NEXT";
    public String actionPause = "ACTION_PAUSE";
    public String actionPlay = "ACTION_PLAY";
    public String actionPrevious = "ACTION_PREVIOUS";
    public String actionStop = "ACTION_STOP";
    public AudioManager audioManager;
    public final IBinder binder = new LocalBinder();
    public String channelId = "media_playback_channel";
    public PlayerController controller;
    /**
     * Records the playback that was asked for, not the player's live state: starting sets it, and
     * pausePlayback and stopPlayback clear it. Call and focus-loss pauses keep it, so those
     * handlers can restart playback later.
     */
    public boolean isPlaying = false;
    public AudioPlayer mediaPlayer;
    public String mediaUrl;
    public MediaSessionCompat mediaSession;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationHelper notificationHelper = null;
    public ImageButton playButton;
    /**
     * Set when a ringing or off-hook call paused the player; only then does the idle state
     * consider restarting.
     */
    public boolean pausedByCall = false;
    public PhoneStateListener phoneStateListener;
    /**
     * Registered in onCreate for the becoming-noisy broadcast and unregistered in onDestroy and
     * unbindService. It pauses through pausePlayback and then posts the paused state again.
     */
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MediaPlayerService.this.pausePlayback();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaPlayerService.this.showNotification(PlaybackStatus.PAUSED);
            } else {
                MediaPlayerService.this.notificationHelper.refresh();
            }
        }
    };
    public ProgressBar progressBar;
    public MediaSessionManager sessionManager;
    public TelephonyManager telephonyManager;
    /**
     * Holds at most one running OnAirTask schedule: startProgressTimer cancels and replaces it,
     * and resetUi cancels it and sets it to null.
     */
    public Timer timer;
    public MediaControllerCompat.TransportControls transportControls;

    /**
     * Handed out by onBind, so a client in the same process can call the service object directly.
     */
    public class LocalBinder extends Binder {

        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Every prepareAsync started by preparePlayer ends here, so each new player begins sound as
     * soon as it is ready.
     */
    @Override
    public void onPrepared() {
        resumePlayback();
    }

    /**
     * Stops playback and posts the paused state, then cancels every notification that
     * dismissNotification covers and shows a short error toast.
     */
    @Override
    public boolean onError(Exception exception) {
        stopPlayback();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showNotification(PlaybackStatus.PAUSED);
        } else {
            this.notificationHelper.refresh();
        }
        dismissNotification();
        Toast.makeText(getBaseContext(), getString(R.string.erro_audio), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The end of the stream stops playback and asks the system to stop the service.
     */
    @Override
    public void onCompletion() {
        stopPlayback();
        stopSelf();
    }

    /**
     * The player is stopped first. When a controller is set, closing it is the last step, and the
     * notification goes when the controller stops the service. stopForeground(false) leaves the
     * notification up, and it is then cancelled explicitly.
     */
    public void shutdownPlayer() {
        stopPlayback();
        isPlaying = false;
        if (controller != null) {
            controller.close();
            return;
        }
        stopForeground(false);
        dismissNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Low importance and a null sound keep repeated notification rebuilds silent.
     * The id is returned on every API level so the builder always has a channel id.
     */
    public final synchronized String createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                // Without a NotificationManager the service asks to stop, yet channelId is still
                // returned to the caller.
                stopSelf();
            }
        }
        return channelId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The URL, the call listener and the noisy receiver are set up once per service instance;
        // onDestroy undoes both registrations.
        mediaUrl = getString(R.string.media);
        registerPhoneListener();
        registerNoisyReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The URL is read again on each start. stopSelf only requests a stop, so a refused focus
        // request does not end this call.
        mediaUrl = getString(R.string.media);
        if (!requestAudioFocus()) {
            stopSelf();
        }
        try {
            // The helper is created once and reused; below API 21 it carries the notification.
            if (notificationHelper == null) {
                notificationHelper = new NotificationHelper(MediaPlayerService.this);
            }
            // Session setup runs only for null actions or actions containing "ACTION_". A null
            // sessionManager marks a first start. Below API 21 it is never set, so every matching
            // start releases the player and prepares a new one.
            if ((intent.getAction() == null || String.valueOf(intent.getAction()).contains("ACTION_")) && mediaUrl != null && !mediaUrl.equals("")) {
                if (sessionManager == null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The channel and session have to exist before any showNotification
                            // call, because that call needs the session token, so they are built
                            // before the player is prepared.
                            channelId = createNotificationChannel();
                            initMediaSession();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        preparePlayer();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        stopSelf();
                    }
                }
                // On API 21 and up this runs on every matching start, not just the first, so
                // notification buttons pressed later still reach handleAction.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    handleAction(intent);
                }
            }
        } catch (Exception e2) {
        }
        // contains is case sensitive, so the upper-case ACTION_ strings never match here. This
        // block reacts only to actions holding a lower-case play or close, and play toggles
        // between stopping the player and rebuilding it. A null intent throws inside both try
        // blocks, and the exception is ignored.
        try {
            if (String.valueOf(intent.getAction()).contains("play")) {
                if (isPlayerPlaying()) {
                    stopPlayback();
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    preparePlayer();
                }
                notificationHelper.refresh();
            } else if (String.valueOf(intent.getAction()).contains("close")) {
                stopPlayback();
                dismissNotification();
                stopSelf();
            }
        } catch (Exception e3) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final void registerPhoneListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Ringing or off-hook pauses, keeping isPlaying as it was, and sets pausedByCall.
                // Idle clears it first, then restarts only if the player is not playing and
                // isPlaying is still true.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Trace: while playing, ringing keeps isPlaying true and pauses; idle then
                        // finds the player stopped and restarts it. A call that came while stopped
                        // stored false, so idle does nothing.
                        if (MediaPlayerService.this.mediaPlayer != null && MediaPlayerService.this.pausedByCall) {
                            pausedByCall = false;
                            if (!mediaPlayer.isPlaying() && isPlaying) {
                                MediaPlayerService.this.startPlayback();
                                return;
                            }
                            return;
                        }
                        return;
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (mediaPlayer != null) {
                            // pausePlayback clears isPlaying, which idle reads.
                            boolean wasPlaying = isPlaying;
                            pausePlayback();
                            isPlaying = wasPlaying;
                            pausedByCall = true;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // onDestroy stops listening with LISTEN_NONE.
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public final boolean requestAudioFocus() {
        // Keeps the AudioManager that abandonAudioFocus later uses, and reports true only when
        // focus is granted.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final boolean abandonAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    public final void registerNoisyReceiver() {
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking lowers the volume to 0.1. A transient or lasting loss pauses without clearing
        // isPlaying, so a later gain restarts playback and restores volume 1.0. A null player
        // throws inside each try and the exception is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setVolume(0.1F, 0.1F);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    if (mediaPlayer.isPlaying()) {
                        // Pausing the player directly, instead of through pausePlayback, leaves
                        // isPlaying, the timer and the shared views untouched.
                        mediaPlayer.pause();
                        if (controller != null) {
                            controller.pause();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            showNotification(PlaybackStatus.PAUSED);
                            return;
                        } else {
                            notificationHelper.refresh();
                            return;
                        }
                    }
                    return;
                } catch (Exception e2) {
                    return;
                }
            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (controller != null) {
                            controller.pause();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            showNotification(PlaybackStatus.PAUSED);
                            return;
                        } else {
                            notificationHelper.refresh();
                            return;
                        }
                    }
                    return;
                } catch (Exception e3) {
                    return;
                }
            case AudioManager.AUDIOFOCUS_GAIN:
                try {
                    if (this.mediaPlayer == null) {
                        // With no player yet, a new one is prepared and onPrepared will start it;
                        // the setVolume below then acts on that new player.
                        preparePlayer();
                    } else if (!this.mediaPlayer.isPlaying() && isPlaying) {
                        startPlayback();
                    }
                    // Restores full volume in every gain case, which also undoes a duck to 0.1.
                    this.mediaPlayer.setVolume(1.0F, 1.0F);
                    return;
                } catch (Exception e4) {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * This replaces mediaPlayer with a new instance, so callers holding a player release it
     * first, as startPlayback does. Listeners are attached before the source is set. Setup errors
     * are only printed.
     */
    public void preparePlayer() {
        try {
            // The progress bar shows while the stream buffers; resumePlayback hides it once the
            // player is prepared.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        this.mediaPlayer = new AudioPlayer(getApplicationContext());
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        mediaPlayer.reset();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(Uri.parse(mediaUrl));
            mediaPlayer.prepareAsync();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * sessionManager also marks that the session exists. It is only assigned on API 21 and up,
     * which is where onStartCommand calls this method.
     */
    public final void initMediaSession() throws RemoteException {
        if (sessionManager != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        }
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer");
        // Transport controls come from the session's own controller, so the play and pause calls
        // in handleAction arrive in the callback set below.
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                startPlayback();
            }

            @Override
            public void onPause() {
                super.onPause();
                pausePlayback();
            }

            @Override
            public void onStop() {
                // A session stop removes the notification and asks the service to stop.
                super.onStop();
                dismissNotification();
                stopSelf();
            }

            // Seeking only calls the base method, and next and previous are not overridden, so
            // those controls change nothing here.
            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }
        });
    }

    public boolean isPlayerPlaying() {
        // A null player throws here and is reported as not playing.
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reached through onPrepared and does not rebuild the player. isPlaying is set only when the player
     * was not already playing.
     */
    public void resumePlayback() {
        try {
            // The timer restarts even when the player is already playing.
            startProgressTimer();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        // The notification and button below are updated either way, even when no start happened.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPlaying = true;
            if (controller != null) {
                controller.start();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showNotification(PlaybackStatus.PLAYING);
        } else {
            notificationHelper.refresh();
        }
        try {
            progressBar.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.bt_pause);
        } catch (Exception e2) {
        }
    }

    public void pausePlayback() {
        try {
            // resetUi runs first, so the timer stops and the shared views show the idle title even
            // when there is no player.
            resetUi();
            if (mediaPlayer != null) {
                // Only a playing player is paused and clears isPlaying, but the paused
                // notification and play button are shown whenever a player exists.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPlaying = false;
                    if (controller != null) {
                        controller.pause();
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    showNotification(PlaybackStatus.PAUSED);
                } else {
                    notificationHelper.refresh();
                }
                playButton.setImageResource(R.drawable.bt_play);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Overrides the Context method to run the same teardown as onDestroy before handing the
     * connection to the base class.
     */
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
        }
        abandonAudioFocus();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        dismissNotification();
        unregisterReceiver(noisyReceiver);
        super.unbindService(serviceConnection);
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate and onStartCommand set up: the player, audio focus, call listening,
        // the notification and the noisy receiver.
        super.onDestroy();
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
        }
        abandonAudioFocus();
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        dismissNotification();
        unregisterReceiver(noisyReceiver);
    }

    /**
     * Does nothing without a player. A player that is not playing is released and replaced by a
     * freshly prepared one, so a paused stream restarts from the source rather than from where it
     * stopped.
     */
    public void startPlayback() {
        try {
            startProgressTimer();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.release();
                preparePlayer();
                // start comes right after prepareAsync, and onPrepared later runs resumePlayback
                // on the same new player.
                mediaPlayer.start();
                isPlaying = true;
                if (controller != null) {
                    controller.play();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                showNotification(PlaybackStatus.PLAYING);
            } else {
                notificationHelper.refresh();
            }
            try {
                playButton.setImageResource(R.drawable.bt_pause);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Uses stopPlayback instead of the pause that pausePlayback uses, but still posts a paused notification.
     */
    public void stopPlayback() {
        try {
            resetUi();
            // Without a player only the UI reset runs, and no notification is posted.
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stopPlayback();
                isPlaying = false;
                if (controller != null) {
                    controller.pause();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                showNotification(PlaybackStatus.PAUSED);
            } else {
                notificationHelper.refresh();
            }
            playButton.setImageResource(R.drawable.bt_play);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public final void startProgressTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            timer = new Timer();
            // The first run is after 1 s, then every 600000 ms (10 minutes). The previous timer is
            // cancelled above, and resetUi cancels the last one.
            this.timer.scheduleAtFixedRate(new OnAirTask(this), 1000L, 600000L);
        } catch (Exception e) {
        }
    }

    public final void resetUi() {
        try {
            // With no timer this throws and is ignored, so resetUi can be called repeatedly. The
            // view reset has its own try, so it still runs.
            timer.cancel();
            timer.purge();
            timer = null;
        } catch (Exception ex) {
        }
        try {
            // Restores the title, presenter and image of eh0 to the app name, the live label and
            // the launcher icon.
            eh0.title.setText(getString(R.string.app_name));
            eh0.presenter.setText(getString(R.string.live));
            Glide.with(eh0.image.getContext()).load(Integer.valueOf(R.mipmap.ic_launcher_round)).into(eh0.image);
        } catch (Exception e2) {
        }
    }

    public final void dismissNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels id 0 as well as notificationId, and also the helper's own notification, so both
        // notification paths are cleared.
        notificationManager.cancel(notificationId);
        notificationManager.cancel(0);
        NotificationHelper.cancel();
    }

    public void setController(PlayerController controller) {
        this.controller = controller;
    }

    /**
     * Needs initMediaSession to have run, since the MediaStyle takes the session token. PLAYING
     * gives a pause button bound to action 1, PAUSED a play button bound to action 0, and any
     * other state a button with no intent. A stop button with action 4 always follows.
     */
    public final void showNotification(PlaybackStatus playbackState) {
        int icon;
        String text;
        PendingIntent pendingIntent;
        if (playbackState == PlaybackStatus.PLAYING) {
            icon = android.R.drawable.ic_media_pause;
            text = getString(R.string.playing);
            pendingIntent = playbackAction(1);
        } else if (playbackState == PlaybackStatus.PAUSED) {
            icon = android.R.drawable.ic_media_play;
            text = getString(R.string.paused);
            pendingIntent = playbackAction(0);
        } else {
            icon = R.drawable.bt_pause;
            text = "";
            pendingIntent = null;
        }
        // Low priority matches the low-importance channel.
        this.notificationBuilder = new NotificationCompat.Builder(this, channelId).setShowWhen(false).setCategory(NotificationCompat.CATEGORY_SERVICE).setPriority(NotificationCompat.PRIORITY_LOW).setSound(null).setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(0, 1)).setColor(getResources().getColor(R.color.colorPrimaryDark)).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setSmallIcon(R.mipmap.ic_launcher_not).setContentText(text).setContentTitle(getString(R.string.app_name)).addAction(icon, text, pendingIntent).addAction(android.R.drawable.ic_delete, "", playbackAction(4));
        // Every call rebuilds the builder and reposts under the same id, which keeps the service
        // in the foreground. The builder is kept so updateNotification can edit it.
        startForeground(notificationId, notificationBuilder.build());
    }

    public void updateNotification(String title, String text, Bitmap bitmap) {
        // On API 21 and up this edits the builder left by showNotification, so showNotification
        // must have run first; below that the helper shows the values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.notificationBuilder.setContentTitle(title);
            this.notificationBuilder.setContentText(text);
            this.notificationBuilder.setLargeIcon(bitmap);
            startForeground(notificationId, this.notificationBuilder.build());
            return;
        }
        this.notificationHelper.show(title, text, bitmap);
    }

    // Action numbers: 0 play, 1 pause, 2 next, 3 previous, 4 stop; the number is also the request code.
    public final PendingIntent playbackAction(int actionNumber) {
        Intent intent = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                intent.setAction(actionPlay);
                // Each action number gets its own action string and request code, so the five
                // PendingIntents stay separate; numbers outside 0 to 4 give null.
                return PendingIntent.getService(this, actionNumber, intent, 0);
            case 1:
                intent.setAction(actionPause);
                return PendingIntent.getService(this, actionNumber, intent, 0);
            case 2:
                intent.setAction(actionNext);
                return PendingIntent.getService(this, actionNumber, intent, 0);
            case 3:
                intent.setAction(actionPrevious);
                return PendingIntent.getService(this, actionNumber, intent, 0);
            case 4:
                intent.setAction(actionStop);
                return PendingIntent.getService(this, actionNumber, intent, 0);
            default:
                return null;
        }
    }

    public final void handleAction(Intent intent) {
        // A null intent or action, or one matching none of the five strings, is ignored.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(this.actionPlay)) {
                // Play, pause, next and previous go through the session's transport controls into
                // its callback, while stop bypasses the session and calls shutdownPlayer.
                this.transportControls.play();
            } else if (action.equalsIgnoreCase(this.actionPause)) {
                this.transportControls.pause();
            } else if (action.equalsIgnoreCase(this.actionNext)) {
                this.transportControls.skipToNext();
            } else if (action.equalsIgnoreCase(this.actionPrevious)) {
                this.transportControls.skipToPrevious();
            } else if (action.equalsIgnoreCase(this.actionStop)) {
                shutdownPlayer();
            }
        }
    }
}

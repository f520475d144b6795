package android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for the audio-player library's player, which no registry serves: hands the work on to
 * the platform's android.media.MediaPlayer.
 */
public class r8 {
    public final Context context;
    public final MediaPlayer player = new MediaPlayer();
    public w9 preparedListener;
    public boolean prepared;
    public boolean startWhenPrepared;

    public r8(Context context) {
        this.context = context;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                if (startWhenPrepared) {
                    player.start();
                }
                if (preparedListener != null) {
                    preparedListener.a();
                }
            }
        });
    }

    public void a(w9 listener) {
        preparedListener = listener;
    }

    public void a(final x9 listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                listener.b();
            }
        });
    }

    public void a(final y9 listener) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return listener.a(new IOException("Player error " + what + ", " + extra));
            }
        });
    }

    /** Reset. */
    public void h() {
        player.reset();
        prepared = false;
        startWhenPrepared = false;
    }

    /** Audio stream type. */
    public void a(int streamType) {
        player.setAudioStreamType(streamType);
    }

    /** Data source. */
    public void a(Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    /** Prepares asynchronously. */
    public void f() {
        player.prepareAsync();
    }

    /** Is playing. */
    public boolean c() {
        return player.isPlaying();
    }

    /** Starts, or starts once prepared. */
    public void i() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    /** Pause. */
    public void e() {
        player.pause();
    }

    /** Stop. */
    public void j() {
        player.stop();
        prepared = false;
    }

    /** Release. */
    public void g() {
        player.release();
    }

    /** Volume. */
    public void a(float left, float right) {
        player.setVolume(left, right);
    }
}

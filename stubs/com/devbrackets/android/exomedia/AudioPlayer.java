package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Stand-in for ExoMedia 4's AudioPlayer: Maven Central serves only ExoMedia 5, which has none of
 * setDataSource, prepareAsync, stopPlayback or setAudioStreamType. Hands the work on to the
 * platform's android.media.MediaPlayer.
 */
public class AudioPlayer {
    public final Context context;
    public final MediaPlayer player = new MediaPlayer();
    public OnPreparedListener preparedListener;
    public boolean prepared;
    public boolean startWhenPrepared;

    public AudioPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                if (startWhenPrepared) {
                    player.start();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        // The listener is wrapped without a null check, so a null listener throws once playback
        // completes, where ExoMedia skips a null listener.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                listener.onCompletion();
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Always passes on an IOException built from MediaPlayer's what and extra codes,
                // where ExoMedia passes on the player's own exception.
                return listener.onError(new IOException("Player error " + what + ", " + extra));
            }
        });
    }

    public void reset() {
        player.reset();
        prepared = false;
        startWhenPrepared = false;
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setDataSource(Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** Starts, or starts once prepared. */
    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        player.pause();
    }

    public void stopPlayback() {
        player.stop();
        prepared = false;
    }

    public void release() {
        player.release();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }
}

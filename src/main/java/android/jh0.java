package android;

/** The screen that MediaPlayerService notifies of playback changes. */
public interface jh0 {
    void close();

    void pause();

    void start();

    void play();
}

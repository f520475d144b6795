/*
 * Four argument-free callbacks, which eh0 implements by swapping the play button image or closing.
 */
package android;

/** The screen that MediaPlayerService notifies of playback changes. */
public interface PlayerController {
    void close();

    void pause();

    void start();

    void play();
}

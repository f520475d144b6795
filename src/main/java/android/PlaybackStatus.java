/*
 * Two constants with no fields or behavior of their own.
 */
package android;

/** Playback states of the player notification. */
public enum PlaybackStatus {
    PLAYING,
    PAUSED
}

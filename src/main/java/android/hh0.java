package android;

/** Playback states of the player notification. */
public enum hh0 {
    PLAYING,
    PAUSED
}

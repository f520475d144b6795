package android;

/**
 * Stand-in for the audio-player library's "error" listener, which no registry serves. Returns
 * whether the error was handled.
 */
public interface y9 {
    boolean a(Exception exception);
}

package android;

/** Stand-in for the audio-player library's "completed" listener, which no registry serves. */
public interface x9 {
    void b();
}

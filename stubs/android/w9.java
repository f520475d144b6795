package android;

/** Stand-in for the audio-player library's "prepared" listener, which no registry serves. */
public interface w9 {
    void a();
}

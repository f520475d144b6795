package com.devbrackets.android.exomedia.listener;

/** Stand-in for ExoMedia's "error" listener (see AudioPlayer). Returns whether the error was handled. */
public interface OnErrorListener {
    boolean onError(Exception exception);
}

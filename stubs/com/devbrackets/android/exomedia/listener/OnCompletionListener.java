package com.devbrackets.android.exomedia.listener;

/** Stand-in for ExoMedia's "completed" listener (see AudioPlayer). */
public interface OnCompletionListener {
    void onCompletion();
}

package com.devbrackets.android.exomedia.listener;

/** Stand-in for ExoMedia's "prepared" listener (see AudioPlayer). */
public interface OnPreparedListener {
    void onPrepared();
}

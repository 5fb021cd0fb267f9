/*
 * Keeps a recording's samples together with the listener to be told of their playback; both are
 * fixed at construction.
 */
package com.belnolix.phonemic_pro.utils.WaveformView;

/**
 * Holds the samples of a recording and who is told of their playback.
 */
public class PlaybackThread {

    private final short[] samples;
    private final PlaybackListener listener;

    public PlaybackThread(short[] samples, PlaybackListener listener) {
        this.samples = samples;
        this.listener = listener;
    }
}

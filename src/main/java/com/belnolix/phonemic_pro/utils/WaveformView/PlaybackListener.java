/*
 * Callback contract for reporting playback position in samples and the end of playback.
 */
package com.belnolix.phonemic_pro.utils.WaveformView;

/**
 * Told where a playback of samples has got to, in samples, and when it ends.
 */
public interface PlaybackListener {
    void onProgress(int progress);

    void onCompletion();
}

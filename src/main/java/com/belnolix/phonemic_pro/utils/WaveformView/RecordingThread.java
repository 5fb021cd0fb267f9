/*
 * Keeps the listener that is to receive microphone samples for the live waveform, fixed at
 * construction.
 */
package com.belnolix.phonemic_pro.utils.WaveformView;

import com.belnolix.phonemic_pro.interface_files.AudioDataReceivedListener;

/**
 * Holds who receives the mic's samples for the live waveform.
 */
public class RecordingThread {

    private final AudioDataReceivedListener listener;

    public RecordingThread(AudioDataReceivedListener listener) {
        this.listener = listener;
    }
}

/*
 * A callback that hands each block of 16-bit mic samples to a listener.
 */
package com.belnolix.phonemic_pro.interface_files;

/**
 * Receives the samples read from the mic.
 */
public interface AudioDataReceivedListener {
    void onAudioDataReceived(short[] data);
}

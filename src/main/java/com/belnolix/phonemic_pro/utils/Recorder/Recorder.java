/*
 * The contract OmRecorder's WAV recorder keeps: startRecording begins writing on a background
 * thread, and stopRecording ends it and finishes the file. It also declares a callback for skipped
 * silence.
 */
package com.belnolix.phonemic_pro.utils.Recorder;

import java.io.IOException;

/**
 * Records the mic into a file between startRecording and stopRecording.
 */
public interface Recorder {
    void startRecording();

    /**
     * Stops pulling and finishes the file.
     */
    void stopRecording() throws IOException;

    interface OnSilenceListener {
        /**
         * The length of a silence that was left out, in milliseconds.
         */
        void onSilence(long silenceTime);
    }
}

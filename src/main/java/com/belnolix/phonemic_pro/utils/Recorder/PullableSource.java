/*
 * Supplies the mic to the transport. Default keeps a config and, on each preparedToBePulled call,
 * makes a new AudioRecord with those settings and the minimum buffer size, then starts it.
 */
package com.belnolix.phonemic_pro.utils.Recorder;

import android.media.AudioRecord;

/**
 * The mic as a source of 16-bit samples.
 */
public interface PullableSource {
    AudioRecordConfig config();

    /**
     * A started AudioRecord; whoever pulls from it stops and releases it.
     */
    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;

        public Default(AudioRecordConfig config) {
            this.config = config;
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            // This sizes only AudioRecord's internal buffer; PullTransport reads in its own
            // tenth-second blocks regardless.
            int bufferSize = AudioRecord.getMinBufferSize(config.frequency(), config.channelConfig(), config.audioEncoding());
            AudioRecord audioRecord = new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelConfig(), config.audioEncoding(), bufferSize);
            audioRecord.startRecording();
            return audioRecord;
        }
    }
}

/*
 * Groups the four AudioRecord settings. Default stores the values it is given without checking
 * them, and the recorder passes them on to AudioRecord and into the WAV header.
 */
package com.belnolix.phonemic_pro.utils.Recorder;

/**
 * How the mic is read: source, sample encoding, channel mask and rate in hertz.
 */
public interface AudioRecordConfig {
    int audioSource();

    int audioEncoding();

    int channelConfig();

    int frequency();

    class Default implements AudioRecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelConfig;
        private final int frequency;

        /**
         * Takes the AudioRecord constants as they are. OmRecorder's header always describes 16-bit
         * mono, so only those settings give a file that matches its header.
         */
        public Default(int audioSource, int audioEncoding, int channelConfig, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelConfig = channelConfig;
            this.frequency = frequency;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelConfig() {
            return channelConfig;
        }

        @Override
        public int frequency() {
            return frequency;
        }
    }
}

/*
 * Defines the loop that moves mic samples into a stream. Default.start gets a started AudioRecord
 * from its source and reads tenth-of-a-second blocks, copying each into an AudioChunk. It passes
 * each chunk to the listener and then writes it through the WriteAction. stop clears a flag that
 * the loop checks before each read, and the AudioRecord is always stopped and released when start
 * returns or throws. Noise overrides the write step to drop quiet chunks and count the skipped
 * time.
 */
package com.belnolix.phonemic_pro.utils.Recorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pulls chunks off a source into an output stream until stopped.
 */
public interface PullTransport {
    PullableSource source();

    /**
     * Blocks, pulling and writing, until stop() is called; then stops and releases the source.
     */
    void start(OutputStream outputStream) throws IOException;

    void stop();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        /**
         * Chunks of a tenth of a second.
         */
        private static final int CHUNKS_PER_SECOND = 10;
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private final WriteAction writeAction;
        /**
         * Volatile because stop is called from a thread other than the one looping in start. It is
         * set true only in the constructor, so once stopped, a later start returns after its first
         * check.
         */
        private volatile boolean pull;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this(source, listener, new WriteAction.Default());
        }

        public Default(PullableSource source, OnAudioChunkPulledListener listener, WriteAction writeAction) {
            this.source = source;
            this.listener = listener;
            this.writeAction = writeAction;
            pull = true;
        }

        @Override
        public PullableSource source() {
            return source;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = source.preparedToBePulled();
            // For example, 44100 Hz gives 4410 samples; max keeps at least one sample for rates
            // under 10.
            short[] buffer = new short[Math.max(1, source.config().frequency() / CHUNKS_PER_SECOND)];
            try {
                while (pull) {
                    // read blocks and may return fewer samples than asked for, or a negative error
                    // code, which the check below skips.
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        // Copied into a right-sized array, so the chunk holds only the samples
                        // read and the buffer can be reused for the next read.
                        short[] samples = new short[read];
                        System.arraycopy(buffer, 0, samples, 0, read);
                        AudioChunk chunk = new AudioChunk(samples);
                        // The listener sees every chunk, including ones Noise later drops, and it
                        // runs on the pulling thread before the write.
                        listener.onAudioChunkPulled(chunk);
                        write(chunk, outputStream);
                    }
                }
            } finally {
                // Runs on a normal stop and on a write error alike, so the mic is always released.
                audioRecord.stop();
                audioRecord.release();
            }
        }

        /**
         * Package-visible so Noise can step in between pulling and writing.
         */
        void write(AudioChunk chunk, OutputStream outputStream) throws IOException {
            writeAction.execute(chunk, outputStream);
        }

        @Override
        public void stop() {
            pull = false;
        }
    }

    /**
     * Leaves out the chunks whose level stays under the silence threshold, and reports each
     * silence that lasted longer than the given time once sound comes back.
     */
    class Noise extends Default {
        /**
         * About 3% of full scale.
         */
        private static final int SILENCE_THRESHOLD = 1000;
        private final Recorder.OnSilenceListener silenceListener;
        private final long silenceTime;
        private long silentSamples;

        public Noise(PullableSource source, OnAudioChunkPulledListener listener, WriteAction writeAction,
                     Recorder.OnSilenceListener silenceListener, long silenceTime) {
            super(source, listener, writeAction);
            this.silenceListener = silenceListener;
            this.silenceTime = silenceTime;
        }

        @Override
        void write(AudioChunk chunk, OutputStream outputStream) throws IOException {
            // For example, a chunk whose loudest sample is 800 is dropped, and one with 1200 is
            // written.
            if (chunk.maxAmplitude() < SILENCE_THRESHOLD) {
                silentSamples += chunk.numberOfSamples();
                return;
            }
            // For example, 30 silent chunks of 4410 samples at 44100 Hz are 132300 samples, or
            // 3000 ms; with silenceTime 2000 the listener is told 3000.
            long silenceMillis = silentSamples * 1000 / source().config().frequency();
            if (silenceMillis > silenceTime) {
                silenceListener.onSilence(silenceMillis);
            }
            // Reset on every loud chunk, so separate short silences never add up.
            silentSamples = 0;
            super.write(chunk, outputStream);
        }
    }
}

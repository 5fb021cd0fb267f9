/*
 * Wraps the samples of one mic read and derives from them its loudness and its file bytes.
 */
package com.belnolix.phonemic_pro.utils.Recorder;

/**
 * One read's worth of 16-bit samples.
 */
public class AudioChunk {

    private final short[] samples;

    public AudioChunk(short[] samples) {
        this.samples = samples;
    }

    public int numberOfSamples() {
        return samples.length;
    }

    /**
     * The largest absolute sample value.
     */
    public int maxAmplitude() {
        int max = 0;
        for (short sample : samples) {
            // Each short is widened to int before abs, so -32768 gives 32768 and the result ranges
            // from 0 to 32768.
            max = Math.max(max, Math.abs(sample));
        }
        return max;
    }

    /**
     * The samples as little-endian PCM bytes, as a WAV file holds them.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // The cast keeps the low 8 bits and the shift gives the high 8; for example, 0x1234
            // becomes 0x34 then 0x12.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }
}

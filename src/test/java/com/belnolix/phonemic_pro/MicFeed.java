/*
 * Replaces the microphone in Robolectric's AudioRecord with a fixed sample array, read from start
 * to end. Constructing one installs it, so it must be made before anything starts recording. Reads
 * come from the app's recording thread while awaitDrained polls from the test thread, so the
 * cursor is only touched under the object's lock.
 */
package com.belnolix.phonemic_pro;

import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertTrue;

/**
 * The mic for Robolectric's AudioRecord: hands out the given samples once, then reads nothing.
 */
class MicFeed implements ShadowAudioRecord.AudioRecordSource {

    private final short[] samples;
    /**
     * Index of the next sample to hand out; it equals samples.length once the feed is drained, and
     * later reads return 0.
     */
    private int next;

    MicFeed(short[] samples) {
        this.samples = samples;
        ShadowAudioRecord.setSource(this);
    }

    @Override
    public synchronized int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
        int count = Math.min(size, samples.length - next);
        System.arraycopy(samples, next, data, offset, count);
        next += count;
        return count;
    }

    @Override
    public synchronized int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        // Each sample takes two bytes, low byte first, and an odd size drops its last byte.
        // Example: size 5 with 10 samples left copies 2 samples and returns 4.
        int count = Math.min(size / 2, samples.length - next);
        for (int i = 0; i < count; i++) {
            data[offset + 2 * i] = (byte) samples[next + i];
            data[offset + 2 * i + 1] = (byte) (samples[next + i] >> 8);
        }
        next += count;
        return 2 * count;
    }

    void awaitDrained() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 5 ms for up to 10 s, then fails the test if anything is left.
        while (drained() == false && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue("the mic's samples were all read", drained());
    }

    private synchronized boolean drained() {
        return next == samples.length;
    }

    /**
     * count samples of a sound loud enough not to count as silence.
     */
    static short[] sound(int count) {
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            // Since 37 is odd, the sign alternates with i, and the magnitude runs from 4000 to
            // 23999, within a short. For example, i = 0 gives 4000 and i = 1 gives -4131.
            samples[i] = (short) (((i * 37) % 2 == 0 ? 1 : -1) * (4000 + (i * 131) % 20000));
        }
        return samples;
    }
}

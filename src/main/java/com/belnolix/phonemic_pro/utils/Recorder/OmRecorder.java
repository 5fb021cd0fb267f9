/*
 * Records the mic into a WAV file. startRecording opens the file, reserves the 44 header bytes and
 * starts a thread that runs the PullTransport loop into the stream. stopRecording tells the
 * transport to stop, waits for that thread, closes the stream and only then writes the real header
 * over the reserved bytes. stopRecording must follow startRecording, since it uses the thread and
 * stream that startRecording creates.
 */
package com.belnolix.phonemic_pro.utils.Recorder;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Makes the recorders.
 */
public final class OmRecorder {

    private OmRecorder() {
    }

    /**
     * A recorder that writes a PCM WAV file.
     */
    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }

    private static final class Wav implements Recorder {
        /**
         * The size of a canonical PCM WAV header: the RIFF chunk header, a 16-byte fmt chunk and
         * the data chunk header.
         */
        private static final int HEADER_SIZE = 44;
        private final PullTransport pullTransport;
        private final File file;
        private OutputStream outputStream;
        private Thread thread;

        Wav(PullTransport pullTransport, File file) {
            this.pullTransport = pullTransport;
            this.file = file;
        }

        @Override
        public void startRecording() {
            try {
                // Buffered, so the many small chunk writes from the pull thread are batched.
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                // Room for the header, which stopRecording fills in once the size is known.
                outputStream.write(new byte[HEADER_SIZE]);
            } catch (IOException e) {
                // A file that cannot be opened fails here, before any thread is made.
                throw new IllegalStateException(e);
            }
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pullTransport.start(outputStream);
                    } catch (IOException e) {
                        // An error while writing ends the loop and is only logged; stopRecording
                        // still closes the file and writes a header for whatever was written.
                        Log.e("RECORDER", "write failed", e);
                    }
                }
            });
            thread.start();
        }

        @Override
        public void stopRecording() throws IOException {
            pullTransport.stop();
            try {
                // Joining first means no more bytes are being written when the stream is closed
                // and the file length is measured.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Closing flushes the buffer, so file.length below counts every byte.
            outputStream.close();
            writeHeader();
        }

        /**
         * The RIFF header of 16-bit mono PCM at the source's rate, with the real data size.
         */
        private void writeHeader() throws IOException {
            int rate = pullTransport.source().config().frequency();
            // For example, a file of 88244 bytes gives 88200 bytes of data, which is one second at
            // 44100 Hz.
            int dataSize = (int) (file.length() - HEADER_SIZE);
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            // Fields in order: RIFF size (36 plus data), fmt size 16, format 1 for PCM, 1 channel,
            // the rate, byte rate as rate*2, block align 2, 16 bits, then the data size. For
            // example, 44100 Hz gives a byte rate of 88200.
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                    .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                    .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
            // Opened in rw mode without truncation and written at offset 0, so only the first 44
            // bytes are replaced and the samples stay.
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
                randomAccessFile.write(header.array());
            }
        }
    }
}

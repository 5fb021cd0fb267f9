/*
 * The step that turns a chunk into bytes in the stream. Default writes the samples as
 * little-endian 16-bit PCM with nothing added, one chunk after another.
 */
package com.belnolix.phonemic_pro.utils.Recorder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * How a pulled chunk goes into the file.
 */
public interface WriteAction {
    void execute(AudioChunk chunk, OutputStream outputStream) throws IOException;

    class Default implements WriteAction {
        @Override
        public void execute(AudioChunk chunk, OutputStream outputStream) throws IOException {
            outputStream.write(chunk.toBytes());
        }
    }
}

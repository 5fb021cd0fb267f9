/*
 * Runs a mic-to-speaker loop on a background thread. onStartCommand starts the thread once, and
 * run reads 16-bit mono PCM from the mic with AudioRecord, writing each block straight to a
 * streaming AudioTrack. onDestroy clears the running flag and waits for the loop to end, so both
 * audio objects are stopped and released. The rate comes from MyPreference, with
 * Constants.HZ_44100 used when none is stored.
 */
package com.belnolix.phonemic_pro.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.belnolix.phonemic_pro.Preferences.MyPreference;
import com.belnolix.phonemic_pro.constants.Constants;

/**
 * Loudspeaker mode: plays the mic out on the music stream, on its own thread, until stopped.
 */
public class MicrophoneService extends Service implements Runnable {

    /**
     * Volatile because onDestroy writes it on the main thread while the loop reads it on the
     * worker thread.
     */
    private volatile boolean running;
    private Thread thread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands while the loop runs start no second thread.
        if (thread == null) {
            running = true;
            thread = new Thread(this, "MicrophoneService");
            thread.start();
        }
        // The system will not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        int rate = MyPreference.getInstance(this).getFrequency();
        if (rate == 0) {
            rate = Constants.HZ_44100;
        }
        // The smallest buffer AudioRecord accepts for these settings; the same size serves the
        // AudioTrack and the copy buffer, which keeps the delay between mic and speaker short.
        int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        audioRecord.startRecording();
        audioTrack.play();
        byte[] buffer = new byte[bufferSize];
        while (running) {
            // Blocks until the mic has data, so the loop sees a cleared flag at most one buffer
            // later.
            int read = audioRecord.read(buffer, 0, buffer.length);
            // Zero or a negative error code is skipped, so only bytes actually read reach the
            // track.
            if (read > 0) {
                audioTrack.write(buffer, 0, read);
            }
        }
        // Once the loop ends, both objects are stopped and released on this same thread, which
        // onDestroy waits for.
        audioRecord.stop();
        audioRecord.release();
        audioTrack.stop();
        audioTrack.release();
    }

    @Override
    public void onDestroy() {
        running = false;
        if (thread != null) {
            try {
                // Waits for the worker to finish its cleanup, so the mic is free before the
                // service goes away; this blocks the main thread for up to one read.
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

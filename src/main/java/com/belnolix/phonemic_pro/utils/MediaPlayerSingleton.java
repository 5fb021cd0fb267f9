/*
 * Lazily makes and hands out one process-wide MediaPlayer. Both the holder and the player are
 * created on first request under a lock, so every caller shares the same player and its state.
 */
package com.belnolix.phonemic_pro.utils;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer the app plays recordings with.
 */
public class MediaPlayerSingleton {

    private static MediaPlayerSingleton instance;
    private MediaPlayer mediaPlayer;

    private MediaPlayerSingleton() {
    }

    public static synchronized MediaPlayerSingleton getInstance() {
        if (instance == null) {
            instance = new MediaPlayerSingleton();
        }
        return instance;
    }

    /**
     * Makes the player on the first call.
     */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }
}

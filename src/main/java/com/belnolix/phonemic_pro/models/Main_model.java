/*
 * A plain holder, filled through setters, for the metadata strings of one recording; only the
 * duration can be read back.
 */
package com.belnolix.phonemic_pro.models;

/**
 * A recording's metadata as MediaMetadataRetriever gives it.
 */
public class Main_model {

    private String title;
    private String artist;
    private String album;
    private String duration;

    public void setTitile(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Stored as given, with no parsing, so the millisecond count stays text until a caller
     * converts it.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * In milliseconds, as text; null when the file has no duration.
     */
    public String getDuration() {
        return duration;
    }
}

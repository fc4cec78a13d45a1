/*
 * Holds one track's audio properties, text tags and cover image as an immutable value object that
 * is filled through a nested builder. Callers get a Builder from newBuilder, chain with-methods
 * that each store one value and return the same builder, then call build, whose private
 * constructor copies every builder field into a final field. A value that is never set stays at
 * its Java default: zero for numbers, null for strings and the image. Getters return the stored
 * values as they are, and getAudioFormatString turns the integer format code into a display name.
 */
package jp.co.zenratix.player;

import android.graphics.Bitmap;

/**
 * An instance cannot change after build, because every field is final and there are no setters;
 * only the contents of the Bitmap it refers to can still change from outside.
 */
public class NeMetaData {

    // Audio property
    private final int samplingrate;
    private final int samplingrateDSD;
    private final int bitCount;
    private final int channels;
    private final int bitRate;
    private final long durationMillSeconds;
    /**
     * This is an integer code. getAudioFormatString maps 1 to 8 to names and any other value,
     * including the unset default 0, to Unknown.
     */
    private final int audioFormat;

    // metadata
    private final String album;
    private final String albumArtist;
    private final String artist;
    private final String composer;
    /**
     * Date, disc and track are kept as the strings given, so no number or date parsing or
     * validation happens here.
     */
    private final String date;
    private final String disc;
    private final String genre;
    private final String title;
    private final String track;

    // coverArt
    private final Bitmap coverArt;

    /**
     * Reachable only through Builder.build. It reads the builder's current values, so later
     * changes to that builder do not affect this object.
     */
    private NeMetaData(Builder builder) {
        this.samplingrate = builder.samplingrate;
        this.samplingrateDSD = builder.samplingrateDSD;
        this.bitCount = builder.bitCount;
        this.channels = builder.channels;
        this.bitRate = builder.bitRate;
        this.durationMillSeconds = builder.durationMillSeconds;
        this.audioFormat = builder.audioFormat;
        this.album = builder.album;
        this.albumArtist = builder.albumArtist;
        this.artist = builder.artist;
        this.composer = builder.composer;
        this.date = builder.date;
        this.disc = builder.disc;
        this.genre = builder.genre;
        this.title = builder.title;
        this.track = builder.track;
        this.coverArt = builder.coverArt;
    }

    /**
     * Each call returns a fresh builder with all values unset.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getArtist() {
        return artist;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    /**
     * For example, a code of 2 gives FLAC and 6 gives DSD, while the 0 left by a builder that
     * never called withAudioFormat gives Unknown.
     */
    public String getAudioFormatString() {
        final String result;
        switch (getAudioFormat()) {
            case 1:
                result = "AAC";
                break;
            case 2:
                result = "FLAC";
                break;
            case 3:
                result = "MP3";
                break;
            case 4:
                result = "OGG";
                break;
            case 5:
                result = "ALAC";
                break;
            case 6:
                result = "DSD";
                break;
            case 7:
                result = "WAVE";
                break;
            case 8:
                result = "WMA";
                break;
            default:
                result = "Unknown";
                break;
        }
        return result;
    }

    public int getBitCount() {
        return bitCount;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getChannels() {
        return channels;
    }

    public String getComposer() {
        return composer;
    }

    public Bitmap getCoverArt() {
        return coverArt;
    }

    public String getDate() {
        return date;
    }

    public String getDisc() {
        return disc;
    }

    public long getDurationMillSeconds() {
        return durationMillSeconds;
    }

    public String getGenre() {
        return genre;
    }

    public int getSamplingrate() {
        return samplingrate;
    }

    public int getSamplingrateDSD() {
        return samplingrateDSD;
    }

    public String getTitle() {
        return title;
    }

    public String getTrack() {
        return track;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null tag prints as 'null' and an empty one as
        // ''. The image is printed through Bitmap's own toString, not its pixels.
        return "NeMetaData{" +
                "samplingrate=" + samplingrate +
                ", samplingrateDSD=" + samplingrateDSD +
                ", bitCount=" + bitCount +
                ", channels=" + channels +
                ", bitRate=" + bitRate +
                ", durationMillSeconds=" + durationMillSeconds +
                ", audioFormat=" + audioFormat +
                ", album='" + album + '\'' +
                ", albumArtist='" + albumArtist + '\'' +
                ", artist='" + artist + '\'' +
                ", composer='" + composer + '\'' +
                ", date='" + date + '\'' +
                ", disc='" + disc + '\'' +
                ", genre='" + genre + '\'' +
                ", title='" + title + '\'' +
                ", track='" + track + '\'' +
                ", coverArt=" + coverArt +
                '}';
    }

    /**
     * Mutable and not synchronized; its fields mirror the outer class so build can copy them one
     * by one.
     */
    public static final class Builder {
        private int samplingrate;
        private int samplingrateDSD;
        private int bitCount;
        private int channels;
        private int bitRate;
        private long durationMillSeconds;
        private int audioFormat;
        private String album;
        private String albumArtist;
        private String artist;
        private String composer;
        private String date;
        private String disc;
        private String genre;
        private String title;
        private String track;
        private Bitmap coverArt;

        /**
         * Can be called more than once. Each call makes a new instance from the values set so far,
         * and all such instances share the same Bitmap reference.
         */
        public NeMetaData build() {
            return new NeMetaData(this);
        }

        /**
         * Each with-method overwrites any earlier value for its field, accepts null without a
         * check, and returns this so calls can be chained.
         */
        public Builder withAlbum(String album) {
            this.album = album;
            return this;
        }

        public Builder withAlbumArtist(String albumArtist) {
            this.albumArtist = albumArtist;
            return this;
        }

        public Builder withArtist(String artist) {
            this.artist = artist;
            return this;
        }

        public Builder withAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }

        public Builder withBitCount(int bitCount) {
            this.bitCount = bitCount;
            return this;
        }

        public Builder withBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder withChannels(int channels) {
            this.channels = channels;
            return this;
        }

        public Builder withComposer(String composer) {
            this.composer = composer;
            return this;
        }

        /**
         * Stores the reference rather than a copy, so changes made to the Bitmap after build are
         * visible through getCoverArt.
         */
        public Builder withCoverArt(Bitmap coverArt) {
            this.coverArt = coverArt;
            return this;
        }

        public Builder withDate(String date) {
            this.date = date;
            return this;
        }

        public Builder withDisc(String disc) {
            this.disc = disc;
            return this;
        }

        /**
         * No numeric setter checks its range, so zero or negative durations, rates or counts are
         * kept as given.
         */
        public Builder withDurationMillSeconds(long durationMillSeconds) {
            this.durationMillSeconds = durationMillSeconds;
            return this;
        }

        public Builder withGenre(String genre) {
            this.genre = genre;
            return this;
        }

        public Builder withSamplingrate(int samplingrate) {
            this.samplingrate = samplingrate;
            return this;
        }

        public Builder withSamplingrateDSD(int samplingrateDSD) {
            this.samplingrateDSD = samplingrateDSD;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withTrack(String track) {
            this.track = track;
            return this;
        }
    }
}

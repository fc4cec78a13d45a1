/*
 * Holds the audio format data for one music entry: sampling rate, bit rate, bit depth, format
 * type, its own id, album and music ids, and the file URL. The display string and the
 * high-resolution check are computed from the sampling rate and bit depth by AudioFileUtil.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

public class Samplingrate implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
	 * class. Changing it makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = -8593877495741290797L;

	public String getMusicUrl() {
		return musicUrl;
	}
	
	public void setMusicUrl(String music_url) {
		this.musicUrl = music_url;
	}

	private int id;
	private int samplingrate;
	private int bitrate;
	private int formatType;
	private int bit;
	private int albumId;
	private int musicId;
	private String musicUrl;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBit() {
		return bit;
	}

	public void setBit(int bit) {
		this.bit = bit;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public int getSamplingrate() {
		return samplingrate;
	}

	public void setSamplingrate(int sampleRate) {
		this.samplingrate = sampleRate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int peakRate) {
		this.bitrate = peakRate;
	}

	public int getFormatType() {
		return formatType;
	}

	public void setFormatType(int formatType) {
		this.formatType = formatType;
	}

    public String getSamplingrateString() {
        return AudioFileUtil.getSamplingrateString(samplingrate);
    }
    
    // サンプリング周波数、bitからハイレゾか判定する。
    public boolean isHighResolution() {
    	// Both values must be set first, because the default zero for either is passed through
    	// unchanged.
    	return AudioFileUtil.isHighResolution(samplingrate, bit);
    }
}

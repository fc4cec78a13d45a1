/*
 * Pairs a bit depth and a sampling rate with a count. It uses the same AudioFileUtil calls as
 * Samplingrate, so equal values give the same label and the same high-resolution result in both
 * classes.
 */
package jp.co.zenratix.neplayer.util;

public class SamplingrateItem {
    private int bit;
    private int samplingrate;
    private int count;

    public SamplingrateItem(int bit, int samplingrate, int count) {
        this.bit = bit;
        this.samplingrate = samplingrate;
        this.count = count;
    }

    public int getBit() {
        return bit;
    }

    public void setBit(int bit) {
        this.bit = bit;
    }

    public int getSamplingrate() {
        return samplingrate;
    }

    public void setSamplingrate(int samplingrate) {
        this.samplingrate = samplingrate;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSamplingrateString() {
        return AudioFileUtil.getSamplingrateString(samplingrate);
    }
   
    /**
     * Uses only samplingrate and bit, and count has no effect on the result.
     */
    public boolean isHighResolution() {
    	return AudioFileUtil.isHighResolution(samplingrate, bit);
    }
}

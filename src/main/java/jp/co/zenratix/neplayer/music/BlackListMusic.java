/*
 * Keeps a process-wide list of audio configurations, each a DAC name with a sampling rate and bit
 * count, and answers whether a given configuration is on the list. add and hasBlackList are
 * synchronized on the shared instance. A separate volume value starts as UNKNOWN_VOLUME and is
 * only stored and returned.
 */
package jp.co.zenratix.neplayer.music;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BlackListMusic
{
    public static final int UNKNOWN_VOLUME = -1;

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    public static BlackListMusic smInstance = new BlackListMusic();

    List<BlackListInfo> mBlackListInfo = new ArrayList<BlackListInfo>();

    private int mBlackListVolume = UNKNOWN_VOLUME;

    private static class BlackListInfo
    {
        private String mDacName = "";
        private int mSamplingrate = 0;
        private int mBitCount = 0;

        public BlackListInfo(String dacName, int samplingrate, int bitCount)
        {
            mDacName = dacName;
            mSamplingrate = samplingrate;
            mBitCount = bitCount;
        }

        public int getBitCount()
        {
            return mBitCount;
        }

        public String getDacName()
        {
            return mDacName;
        }

        public int getSamplingrate()
        {
            return mSamplingrate;
        }
    }

    public static BlackListMusic getInstance()
    {
        return smInstance;
    }

    public synchronized void add(String dacName, int samplingrate, int bitCount)
    {
        mBlackListInfo.add(new BlackListInfo(dacName, samplingrate, bitCount));
    }

    public int getBlackListVolume()
    {
        return mBlackListVolume;
    }

    /**
     * Linear scan that needs all three values to match. dacName must not be null, because equals
     * is called on it. add allows duplicate entries, and they do not change the result.
     */
    public synchronized boolean hasBlackList(String dacName, int samplingrate, int bitCount)
    {
        for (BlackListInfo blackListInfo : mBlackListInfo)
        {
            if (dacName.equals(blackListInfo.getDacName()) && (blackListInfo.getBitCount() == bitCount) && (blackListInfo.getSamplingrate() == samplingrate))
            {
                return true;
            }
        }

        return false;
    }

    public void setBlackListVolume(int blackListVolume)
    {
        mBlackListVolume = blackListVolume;
    }
}

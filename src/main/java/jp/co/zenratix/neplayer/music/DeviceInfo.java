/*
 * Describes an audio output device: its name, type, format, channel count and two sampling rates,
 * one of them kept separately for USB. It is a plain mutable value object with getters and
 * setters, and it is Serializable and Cloneable. The rate string getters and isRadius hand
 * formatting and name parsing to utility classes.
 */
package jp.co.zenratix.neplayer.music;

import java.io.Serializable;

import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.NePlayerUtil;

public class DeviceInfo implements Serializable, Cloneable
{
    /**
     * Fixed so that serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 3030701918142330039L;

    /**
     * Values for mDeviceType; DEVICE_TYPE_UNKNOWN is the default.
     */
    public static final int DEVICE_TYPE_UNKNOWN = 0;
    public static final int DEVICE_TYPE_INTERNAL = 1;
    public static final int DEVICE_TYPE_USB = 2;

    /** DAC名. */
    private String mDeviceName = "";

    /** サンプリングレート. */
    private int mSamplingrate = 0;
    /**
     * Kept alongside mSamplingrate with its own getter, setter and string form; nothing here ties
     * the two rates together.
     */
    private int mSamplingrateUSB = 0;

    /** 圧縮方式. */
    private String mFormat = "";

    /** チャンネル数. */
    private int mChannel = 0;

    /** タイプ. */
    private int mDeviceType = DEVICE_TYPE_UNKNOWN;

    /**
     * Object.clone makes a field-by-field copy. Every field is an int or a String, so the copy
     * shares no mutable state with the original.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * チャンネル数を取得します.
     * 
     * @return チャンネル数
     */
    public int getChannel()
    {
        return mChannel;
    }

    /**
     * DAC名を取得します.
     * 
     * @return DAC名
     */
    public String getDeviceName()
    {
        return mDeviceName;
    }

    /**
     * タイプを取得します.
     * 
     * @return タイプ
     */
    public int getDeviceType()
    {
        return mDeviceType;
    }

    /**
     * 圧縮方式を取得します.
     * 
     * @return 圧縮方式
     */
    public String getFormat()
    {
        return mFormat;
    }

    /**
     * サンプリングレートを取得します.
     * 
     * @return サンプリングレート
     */
    public int getSamplingrate()
    {
        return mSamplingrate;
    }

    /**
     * サンプリングレートを文字列で取得します.
     * 
     * @return サンプリングレート
     */
    public String getSamplingrateString()
    {
        return AudioFileUtil.getSamplingrateString(mSamplingrate);
    }

    /**
     * サンプリングレートを文字列で取得します.
     * 
     * @return サンプリングレート
     */
    public String getSamplingrateStringUSB()
    {
        return AudioFileUtil.getSamplingrateString(mSamplingrateUSB);
    }

    public int getSamplingrateUSB()
    {
        return mSamplingrateUSB;
    }

    /**
     * True when NePlayerUtil.parseRadiusDacName returns a non-empty string for the device name.
     */
    public boolean isRadius()
    {
        return NePlayerUtil.parseRadiusDacName(mDeviceName).length() > 0;
    }

    /**
     * チャンネル数を設定します.
     * 
     * @param channel
     *            チャンネル数
     */
    public void setChannel(int channel)
    {
        mChannel = channel;
    }

    /**
     * DAC名を設定します.
     * 
     * @param deviceName
     *            DAC名
     */
    public void setDeviceName(String deviceName)
    {
        mDeviceName = deviceName;
    }

    /**
     * タイプを設定します.
     * 
     * @param deviceType
     *            タイプ
     */
    public void setDeviceType(int deviceType)
    {
        mDeviceType = deviceType;
    }

    /**
     * 圧縮方式を設定します.
     * 
     * @param format
     *            圧縮方式
     */
    public void setFormat(String format)
    {
        mFormat = format;
    }

    /**
     * サンプリングレートを設定します.
     * 
     * @param samplingrate
     *            サンプリングレート
     */
    public void setSamplingrate(int samplingrate)
    {
        mSamplingrate = samplingrate;
    }

    public void setSamplingrateUSB(int samplingrateUSB)
    {
        this.mSamplingrateUSB = samplingrateUSB;
    }

}

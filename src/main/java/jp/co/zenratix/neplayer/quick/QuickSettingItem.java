/*
 * Holds one quick-setting entry: its provider row id, display order, title, stored and displayed
 * locations, storage type, and playback options for tap, repeat, shuffle, equalizer, USB and quick
 * holder. QuickSettingHelper fills it from provider rows through the setters and writes it back
 * through the getters. The TAP_ and REPEAT_ constants name the values held in the tap and repeat
 * ints. As a Parcelable it can be written to a Parcel and rebuilt from one through CREATOR.
 */
package jp.co.zenratix.neplayer.quick;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.zenratix.neplayer.type.MenuType;
import jp.co.zenratix.neplayer.util.StringUtil;

public class QuickSettingItem implements Parcelable {

    // Tap
    public static final int TAP_OPEN_LOCATION = 0;
    public static final int TAP_PLAY_MUSIC = 1;
    public static final int TAP_ADD_NEXT_MUSIC = 2;

    // Repeat
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

    /**
     * Provider row id; it stays 0 until set from a query, and QuickSettingHelper uses it to
     * address the row for update and delete.
     */
    private long mID;
    private int mOrder;
    private String mTitle;
    private String mLocation;
    private String mDisplayLocation;
    private String mStorageType;
    private boolean mIsMusic;
    private int mTap;
    private int mRepeat;
    private boolean mShuffle;
    private boolean mEqualizer;
    private boolean mUSB;
    private boolean mQuickHolder;

    public QuickSettingItem() {}

    /**
     * Unlike the no-argument constructor, which leaves every string null, this sets all strings to
     * "", so getDisplayLocationForUser can split mDisplayLocation without a NullPointerException.
     */
    public static QuickSettingItem createDefault() {
        QuickSettingItem item = new QuickSettingItem();
        item.mID = 0;
        item.mOrder = 0;
        item.mTitle = "";
        item.mLocation = "";
        item.mDisplayLocation = "";
        item.mStorageType = "";
        item.mIsMusic = false;
        item.mTap = 0;
        item.mRepeat = REPEAT_NONE;
        item.mShuffle = false;
        item.mEqualizer = false;
        item.mUSB = false;
        item.mQuickHolder = false;
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayLocation() {
        return mDisplayLocation;
    }

    /**
     * Splits on "/" and replaces only the first two segments with MenuType labels before joining
     * again, so "A/B/C" becomes label(A)/label(B)/C; a null mDisplayLocation throws
     * NullPointerException.
     */
    public String getDisplayLocationForUser(Context context){
        String[] str = mDisplayLocation.split("/");
        if (str.length>0) {
            str[0] = MenuType.getMenuLabel(context.getResources(), str[0]);
        }
        if (str.length>1) {
            str[1] = MenuType.getMenuLabel(context.getResources(), str[1]);
        }

        return StringUtil.join(str, "/");
    }

    public long getID() {
        return mID;
    }

    public String getLocation() {
        return mLocation;
    }

    public int getOrder() {
        return mOrder;
    }

    public int getRepeat() {
        return mRepeat;
    }

    public String getStorageType() {
        return mStorageType;
    }

    public int getTap() {
        return mTap;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEqualizer() {
        return mEqualizer;
    }

    public boolean isMusic() {
        return mIsMusic;
    }

    public boolean isQuickHolder() {
        return mQuickHolder;
    }

    public boolean isShuffle() {
        return mShuffle;
    }

    public boolean isUSB() {
        return mUSB;
    }

    public void setDisplayLocation(String v) {
        mDisplayLocation = v;
    }

    public void setEqualizer(boolean v) {
        mEqualizer = v;
    }

    public void setID(long v) {
        mID = v;
    }

    public void setLocation(String v) {
        mLocation = v;
    }

    public void setMusic(boolean v) {
        mIsMusic = v;
    }

    public void setOrder(int v) {
        mOrder = v;
    }

    public void setQuickHolder(boolean v) {
        mQuickHolder = v;
    }

    public void setRepeat(int v) {
        mRepeat = v;
    }

    public void setShuffle(boolean v) {
        mShuffle = v;
    }

    public void setStorageType(String v) {
        mStorageType = v;
    }

    public void setTap(int v) {
        mTap = v;
    }

    public void setTitle(String v) {
        mTitle = v;
    }

    public void setUSB(boolean v) {
        mUSB = v;
    }

    /**
     * Writes fields in a fixed sequence, which the Parcel constructor must follow field by field;
     * adding or moving a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mID);
        dest.writeInt(mOrder);
        dest.writeString(mTitle);
        dest.writeString(mLocation);
        dest.writeString(mDisplayLocation);
        dest.writeString(mStorageType);
        dest.writeInt((byte) (mIsMusic ? 1 : 0));
        dest.writeInt(mTap);
        dest.writeInt(mRepeat);
        dest.writeByte((byte) (mShuffle ? 1 : 0));
        dest.writeByte((byte) (mEqualizer ? 1 : 0));
        dest.writeByte((byte) (mUSB ? 1 : 0));
        dest.writeByte((byte) (mQuickHolder ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild items from a Parcel; newArray returns an empty
     * typed array of the requested size.
     */
    public static final Creator<QuickSettingItem> CREATOR = new Creator<QuickSettingItem>() {
        @Override
        public QuickSettingItem createFromParcel(Parcel in) {
            return new QuickSettingItem(in);
        }

        @Override
        public QuickSettingItem[] newArray(int size) {
            return new QuickSettingItem[size];
        }
    };

    /**
     * Reads fields back in the sequence writeToParcel uses; each flag becomes true for any nonzero
     * byte.
     */
    protected QuickSettingItem(Parcel in) {

        mID = in.readLong();
        mOrder = in.readInt();
        mTitle = in.readString();
        mLocation = in.readString();
        mDisplayLocation = in.readString();
        mStorageType = in.readString();
        mIsMusic = in.readByte() != 0;
        mTap = in.readInt();
        mRepeat = in.readInt();
        mShuffle = in.readByte() != 0;
        mEqualizer = in.readByte() != 0;
        mUSB = in.readByte() != 0;
        mQuickHolder = in.readByte() != 0;
    }

}

/*
 * Parcelable holder for playback details tied to the output path rather than to the song: input
 * and output format, device name, DSD native flag, LHDC state, streaming flag and Bluetooth device
 * and codec. Format and device setters are package-private; the LHDC, streaming and Bluetooth
 * setters are public. Getters derive some values: getDeviceName prefers a converted Bluetooth
 * name, and getOutputSamplingrate scales the stored rate during DSD native playback. writeToParcel
 * and the Parcel constructor must read and write the fields in the same order.
 */
package jp.co.zenratix.neplayer.music;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.zenratix.neplayer.util.NePlayerUtil;

/**
 * 現在再生中の楽曲の情報の内、楽曲単位、コーデック単位ではなく、操作単位(DACなど)のものを<br>
 *　保持しておくクラス
 * 
 * Parcelableから取得した場合はおそらく変更されないが、もしダイナミック
 * な変更をする場合はコピーを取っておくなどの工夫が必要になる。
 *
 */
public class MusicPlayInfo implements Parcelable {
	private static final boolean IS_MOCK_RADIUS = false;
	
	private int mInputSamplingrate;
	private int mInputBitCount;
	private int mInputChannels;
	/**
	 * Starts empty while the Bluetooth fields start null, so a new instance reports isBluetooth
	 * false.
	 */
	private String mDeviceName = "";
	private int mOutputSamplingrate;	// デバイス毎の出力サンプリングレート
	private int mOutputBitCount;
	private int mOutputChannels;
	private boolean mDSDNativePlaying;

	// LHDCの対応と情報を追加
	private boolean mIsLHDC;
	private int mLHDCBps;
	
	// ストリーミング再生かどうかのフラグも追加
	private boolean mIsStreaming;
	
	// Bluetooth再生用の情報を追加
	private String mBluetoothDeviceName;
	private String mBluetoothCodec;
	
	public MusicPlayInfo() {
		super();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Booleans travel as one byte,
	 * and any nonzero byte reads as true.
	 */
	protected MusicPlayInfo(Parcel in) {
		mInputSamplingrate = in.readInt();
		mInputBitCount = in.readInt();
		mInputChannels = in.readInt();
		mDeviceName = in.readString();
		mOutputSamplingrate = in.readInt();
		mOutputBitCount = in.readInt();
		mOutputChannels = in.readInt();
		mDSDNativePlaying = in.readByte() != 0;

		// 新規の情報列
		mIsLHDC = in.readByte() != 0;
		mLHDCBps = in.readInt();

		// ストリーミング用に拡張したもの
		mIsStreaming = in.readByte() != 0;

		// Bluetoothの情報取得用に追加
		mBluetoothCodec = in.readString();
		// The codec comes before the device name, matching writeToParcel.
		mBluetoothDeviceName = in.readString();
	}

	
	// Bluetoothコーデック情報の取得
	public String getBluetoothCodec() {
		return mBluetoothCodec;
	}

	// Bluetoothデバイス名の取得
	public String getBluetoothDeviceName() {
		return mBluetoothDeviceName;
	}

	// 接続先のデバイス名を取得
	public String getDeviceName() {
		// Bluetooth接続されている場合には、
		// Bluetoothのデバイス名(BluetoothDeviceName)から取得したデバイス名のほうを
		// 優先して取得する
		if (isBluetooth()) {
			// The converted name replaces the stored one; a null result becomes "", so this branch
			// never returns null.
			String name = NePlayerUtil.convertRadiusBluetoothName(getBluetoothDeviceName());
			return name != null ? name : "";
		} else {
			// Can be null if a null name was set or read from the parcel.
			return mDeviceName;
		}
	}

	public int getInputBitCount() {
		return mInputBitCount;
	}

	public int getInputChannels() {
		return mInputChannels;
	}

	public int getInputSamplingrate() {
		return mInputSamplingrate;
	}

	// 新規の情報列 (LHDC系)
	public int getLHDCBps() {
		return mLHDCBps;
	}

	public int getOutputBitCount() {
		return mOutputBitCount;
	}

	public int getOutputChannels() {
		return mOutputChannels;
	}

	public int getOutputSamplingrate() {
		if (isDSDNativePlaying()) {
			// In DSD native playback the stored rate is multiplied by 16: a stored 176400 gives
			// 2822400.
			return mOutputSamplingrate * 16;
		} else {
			return mOutputSamplingrate;
		}
	}

	public boolean isBluetooth() {
		// True only for a non-null, non-empty Bluetooth device name; an empty string counts as not
		// Bluetooth.
		String devicename = getBluetoothDeviceName();
		if (devicename != null && devicename.length() > 0) {
			return true;
		}
		
		return false;
	}
	
	public boolean isDSDNativePlaying() {
		return mDSDNativePlaying;
	}

	// LHDCで再生をしているかのフラグ取得
	public boolean isLHDC() {
		return mIsLHDC;
	}

	public boolean isRadiusDac() {
		// Uses getDeviceName, so while Bluetooth is connected it is the converted Bluetooth name
		// that gets checked.
		return NePlayerUtil.isRadiusDac(getDeviceName());
	}

	// ストリーミング再生をしているかのフラグを取得
	public boolean isStreaming() {
		return mIsStreaming;
	}

	// Bluetoothコーデック情報の設定
	public void setBluetoothCodec(String name) {
		mBluetoothCodec = name;
	}
	
	// Bluetoothデバイス名の設定。
	public void setBluetoothDeviceName(String deviceName) {
		mBluetoothDeviceName = deviceName;
	}
	
	// DSDネイティブ再生を行っているかの設定
	void setDSDNativePlaying(boolean dsdNative) {
		mDSDNativePlaying = dsdNative;
	}

	// 接続先のデバイス情報の設定
	void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	void setInputBitCount(int inputBitCount) {
		mInputBitCount = inputBitCount;
	}

	void setInputChannels(int inputChannels) {
		mInputChannels = inputChannels;
	}

	void setInputSamplingrate(int inputSamplingrate) {
		mInputSamplingrate = inputSamplingrate;
	}

	// 新規の情報列
	public void setLHDC(boolean isLHDC) {
		mIsLHDC = isLHDC;
	}

	public void setLHDCBps(int lhdcBps) {
		mLHDCBps = lhdcBps;
	}

	void setOutputBitCount(int outputBitCount) {
		mOutputBitCount = outputBitCount;
	}

	void setOutputChannels(int outputChannels) {
		mOutputChannels = outputChannels;
	}

	// 出力サンプリングレートの設定時
	void setOutputSamplingrate(int outputSamplingrate) {
		mOutputSamplingrate = outputSamplingrate;
	}

	// ストリーミング再生のフラグの設定
	public void setStreaming(boolean isStreaming) {
		mIsStreaming = isStreaming;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must stay in step with the Parcel constructor; adding a field means adding
		// it at the same position in both.
		dest.writeInt(mInputSamplingrate);
		dest.writeInt(mInputBitCount);
		dest.writeInt(mInputChannels);
		dest.writeString(mDeviceName);
		dest.writeInt(mOutputSamplingrate);
		dest.writeInt(mOutputBitCount);
		dest.writeInt(mOutputChannels);
		dest.writeByte(mDSDNativePlaying ? (byte)1 : (byte)0);
		
		// 新規の情報列
		dest.writeByte(mIsLHDC ? (byte)1 : (byte)0);
		dest.writeInt(mLHDCBps);
		
		// ストリーミング用の拡張
		dest.writeByte(mIsStreaming ? (byte)1 : (byte)0);
		
		// Bluetooth情報の取得用に追加
		dest.writeString(mBluetoothCodec);
		dest.writeString(mBluetoothDeviceName);
	}
	
    @SuppressWarnings("unused")
	public static final Parcelable.Creator<MusicPlayInfo> CREATOR = new Parcelable.Creator<MusicPlayInfo>() {
        @Override
        public MusicPlayInfo createFromParcel(Parcel in) {
            return new MusicPlayInfo(in);
        }

        @Override
        public MusicPlayInfo[] newArray(int size) {
            return new MusicPlayInfo[size];
        }
    };

}

/*
 * Holds static helpers for a music player. They recognise demo tracks and certain DAC device
 * names, read the sound card name and current rate from the kernel's ALSA proc files, set custom
 * fonts, and copy database files in and out of app storage. They also decide whether a Lite build
 * may play a high-resolution track. canPlaySamplingRate builds on CanPlayOption, the purchase
 * state from BillingManager and isRadiusDacCache; isRadiusDacCache in turn asks the application's
 * A2dpHelper first and the USB provider second. The last-connected fields are shared static state,
 * and clearIsRadiusDacCache resets them.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.billing.BillingManager;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.music.DeviceInfo;
import jp.co.zenratix.neplayer.music.MusicInfo;
import jp.co.zenratix.neplayer_ver2.R;

public class NePlayerUtil {

	public static final String RADIUS = "radius";
	public static final String RK_LCH61 = "RK-LCH61";
	public static final String HP_APA11 = "HP-APA11";
	public static final String MODEL_HP_APA11 = "radius Co.,Ltd. radius HP-APA11";
	public static final String RK_DA50C = "RK-DA5xC";
	public static final String RK_DA60C = "RK-DA60C";
	public static final String HP_R100BT = "HP-R100BT";
	public static final String HP_R300BT = "HP-R300BT";
	public static final String NeDemoItemDemoSongAAC = "D878547D-3D17-408F-A0F4-1D2B6822A46B.m4a";
	public static final String NeDemoItemDemoSong24bit48kHz = "367C1E1A-F5B7-4A10-AFC2-36324F2341D6.flac";
	public static final String NeDemoItemDemoSong24bit192kHz = "9DAFE523-4883-4074-968E-7DB35C2EECDE.flac";
	public static final String NeDemoItemDemoSong24bit384kHz = "4ECB61FE-23FC-4C5F-96EB-F9818F681A56.flac";
	public static final String NeDemoItemDemoSong1bit2_8MHz_GOKO = "09D20B02-30EA-4CD9-AE79-F74DCA02B85F.dsf";
	public static final String NeDemoItemDemoSong1bit5_8MHz = "1C58CBD7-8F96-474E-9EA8-6CE8A966311B.dsf";
	public static final String NeDemoItemDemoSongAAC_GOKO = "401610CB-6B92-4267-9F3A-50A1A3596971.m4a";
	public static final String NeDemoItemDemoSong24bit192kHz_GOKO = "2B4E3FC4-D6D4-4D4A-A67D-C2960A90E9E0.flac";
	public static final String NeDemoItemDemoSong24bit384kHz_GOKO = "9928EA83-11DA-454C-BC17-3F607E5B31CB.flac";
	public static final String NeDemoItemDemoSong24bit48kHz_GOKO = "E1B27F54-FE1C-4FCE-A477-4CD3BB8ED24C.flac";
	public static final String NeDemoItemDemoSong24bit96kHz_GOKO = "78214231-B83A-4A72-8881-1EF9CD1F8079.flac";
	
	/**
	 * Last-connected timestamp, where 0 means no entry; clearIsRadiusDacCache resets it together
	 * with smLastConnectedRadiusDac.
	 */
	private static long smLastConnectedDateTime = 0;
	private static boolean smLastConnectedRadiusDac = false;
	  
	/**
	 * 指定ファイルがデモ音源のいずれかである事を確認します。
	 */
	public static boolean isDemoFile(File file) {
		// Compares the file name against each demo constant, so it ignores the directory. The name
		// must match exactly, case included, because compareTo returns 0 only for identical
		// strings.
		if (NePlayerUtil.NeDemoItemDemoSongAAC.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong24bit48kHz.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong24bit192kHz.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong24bit384kHz.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong1bit5_8MHz.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSongAAC_GOKO.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong24bit48kHz_GOKO.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong24bit96kHz_GOKO.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong24bit192kHz_GOKO.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong24bit384kHz_GOKO.compareTo(file.getName()) == 0
			|| NePlayerUtil.NeDemoItemDemoSong1bit2_8MHz_GOKO.compareTo(file.getName()) == 0) {
			return true;
		}
		return false;
	}
	 
	/**
	 * Bluetooth名をNePlayer用のradiusデバイス名に変換する
	 */
	public static String convertRadiusBluetoothName(String receiverName) {
		// Only the two exact Bluetooth names below are mapped. Any other name gives null, and
		// isRadiusDac(null) then reports false.
		if (receiverName == null) {
			return null;
		}

		// bluetooth APPネーミング
		if ("radius HP-R100BT".equals(receiverName)) {
			return HP_R100BT;
		} else if ("radius HP-R300BT".equals(receiverName)) {
			return HP_R300BT;
		}
		return null;
	}
	
	/**
	 * USB DACのデバイス名を取得します。
	 */
	@Deprecated
	public static String getUsbDacName(Context context) {
		// Delegates to createDeviceInfo, so this returns an empty name when no ALSA stream file
		// exists.
		DeviceInfo info = createDeviceInfo(context);
		return info.getDeviceName();
	}

	/**
	 * radius製品かどうかを判断します。
	 */
	public static boolean isRadiusDac(String deviceName) {
		// Each check is an exact, case-sensitive match against one of the device-name constants. A
		// null argument falls through to false.
		if(NePlayerUtil.RK_LCH61.equals(deviceName)){
			return true;
		}

		if(NePlayerUtil.HP_APA11.equals(deviceName)){
			return true;
		}

		if(NePlayerUtil.RK_DA50C.equals(deviceName)){
			return true;
		}

		if(NePlayerUtil.RK_DA60C.equals(deviceName)){
			return true;
		}

		if(NePlayerUtil.HP_R100BT.equals(deviceName)){
			return true;
		}

		if(NePlayerUtil.HP_R300BT.equals(deviceName)){
			return true;
		}

		return false;
	}


	public static boolean isRadiusDacCache(Context context, boolean isCheck){
		// A connected A2DP device takes priority. Once its name is non-null, the answer comes only
		// from mapping that name through convertRadiusBluetoothName, and the USB device is never
		// consulted. An unmapped Bluetooth name therefore gives false even if a matching USB DAC
		// is attached.
		NePlayerApplication app = (NePlayerApplication) context.getApplicationContext();
		
		if(app != null){
			A2dpHelper a2a = app.getA2dpHelper();
			if(a2a != null){
				String deviceName = a2a.getCurrentA2dpDeviceName();
				
				if(deviceName != null){
					return NePlayerUtil.isRadiusDac(NePlayerUtil.convertRadiusBluetoothName(deviceName));			
				}
			}
		}
		
		// Reached only when there is no application object, no A2dpHelper or no current A2DP
		// device name.
		String deviceName = RadiusUsbAudioProvider.getInstance().getUsbDeviceName();
		if(deviceName == null){
			return false;
		}else{
			return NePlayerUtil.isRadiusDac(deviceName);			
		}
	}
	
	/**
	 * キャッシュをクリアします。
	 */
	public static void clearIsRadiusDacCache(){
		smLastConnectedRadiusDac = false;
		smLastConnectedDateTime = 0;
	}
	
	/**
	 * 決められた文字型書式をもとにRadius製品名を抽出します。
	 */
	@Deprecated
	public static String parseRadiusDacName(String dCacString) {
		String deviceName = "";

		if (dCacString == null) {
			return deviceName;
		}

		if (MODEL_HP_APA11.equals(dCacString)) {
			return HP_APA11;
		}

		// Searches a lower-cased copy so any capitalisation of RADIUS is found, then takes
		// everything after the first hit. For example, "Vendor RADIUS Z9" finds the match at index
		// 7, pos becomes 13, and the trimmed result is "Z9". Input without the word gives "".
		int pos = dCacString.toLowerCase(Locale.US).indexOf(RADIUS);
		if (pos != -1) {
			pos += RADIUS.length();
			deviceName = dCacString.substring(pos).trim();
		}

		return deviceName;
	}

	@Deprecated
	public static DeviceInfo createDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();

		BufferedReader reader = null;
		FileInputStream fstream = null;
		File fileCard;
		String readData = "";
		String strResultCard = "";
		String strResultMomentFreq = "";

		// Prefers card1 over card0, so a second (typically USB) card wins when present. If neither
		// exists, the name and rate stay empty and zero.
		fileCard = new File("/proc/asound/card1/stream0");
		if (!fileCard.exists())
			fileCard = new File("/proc/asound/card0/stream0");

		try {
			if (fileCard.exists()) {
				fstream = new FileInputStream(fileCard.getAbsolutePath());
				reader = new BufferedReader(new InputStreamReader(fstream));

				while (true) {
					readData = reader.readLine();

					if (readData == null)
						break;

					readData = readData.trim();

					// Any line containing " at " overwrites the card name with its text before the
					// first " at ". The last such line seen before the frequency line is the one
					// kept.
					String[] arrData = readData.split(" at ");
					if (arrData.length > 1)
						strResultCard = arrData[0];

					// For a line such as "Momentary freq = 48000 Hz (0x30.0000)", group 1 is "
					// 48000 ", which trims to "48000". The loop stops at the first match.
					Pattern pat = Pattern
							.compile("Momentary freq =(.*?)Hz");
					Matcher match = pat.matcher(readData);
					boolean result = match.find();
					if (result) {
						strResultMomentFreq = match.group(1).trim();
						break;
					}
				}

			}
		} catch (FileNotFoundException e) {
			LogExt.printStackTrace(e);
		} catch (IOException e) {
			LogExt.printStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogExt.printStackTrace(e);
				}
			}

			if (fstream != null) {
				try {
					fstream.close();
				} catch (IOException e) {
					LogExt.printStackTrace(e);
				}
			}

		}

		// A rate is stored only when a card name was also found. The decimal text is parsed as a
		// float and truncated to an int, so "44100.5" becomes 44100.
		if (!strResultCard.equals("")) {
			info.setDeviceName(strResultCard);
			if (!strResultMomentFreq.equals("")) {
				info.setSamplingrate((int) Float.parseFloat(strResultMomentFreq));
			} else {
				info.setSamplingrate(0);
			}
		} else {
			info.setDeviceName("");
			info.setSamplingrate(0);
		}

		return info;
	}
	
	public static int getLogoResource(){
		if(ProductDefine.isLite()){
			// The Lite build has two logo choices chosen by the variation string. Every other
			// build gets the standard logo.
			if ("ASUS".equals(ProductDefine.getVariation())) {
				return R.drawable.splash_icon_neprayer_white_asus;
			}else{
				return R.drawable.splash_icon_neprayer_white_lite;
			}
		}else{
			return R.drawable.splash_icon_neprayer_white;
		}
	}
	
	
	/** フォントを設定します。 */
	public static void setCustomFont(TextView v, String fontPath) {
		// A null view is ignored. Any failure, including a context whose application is not
		// NePlayerApplication, is logged rather than thrown.
		if (v == null)
			return;

		try {
			NePlayerApplication app = (NePlayerApplication) v.getContext().getApplicationContext();

			Typeface font = app.getTypeface(fontPath);
			v.setTypeface(font);
		} catch (Exception e) {
			LogExt.printStackTrace(e);
		}
	}
	
	/** フォントを設定します。 */
	public static void setCustomFontForPaint(Context ctx, TextPaint paint, String fontPath) {
		// Same lookup as setCustomFont, but for a TextPaint, so the context must be passed in
		// separately.
		if (paint == null)
			return;
		
		try {
			NePlayerApplication app = (NePlayerApplication) ctx.getApplicationContext();
			Typeface font = app.getTypeface(fontPath);
			paint.setTypeface(font);
			
		} catch (Exception e) {
			LogExt.printStackTrace(e);
		}
	}
	
	/**
	 * ダウンロードフォルダを取得します。
	 */
	public static File getDownloadFolder(Context context) {
		// Returns the hidden ".demo" subfolder of the app's external files directory without
		// creating it. The result is null when external storage is unavailable.
		File downloadFolderPath = context.getExternalFilesDir(null);
		if (downloadFolderPath == null)
			return null;

		File downloadFolder = new File(downloadFolderPath, ".demo");
		return downloadFolder;
	}
	
	/**
	 * 外部ストレージにデータベースをコピーします。
	 */
	public static void copyDatabasesToExternalStorage(Context context, String dstPath) {
		// The databases directory sits beside the files directory under the app's data folder.
		// Every file found there is copied.
		String srcPath = context.getFilesDir().getParent() + "/databases/";
		File srcDir = new File(srcPath);
		File[] fileList = srcDir.listFiles();
		for (File src : fileList) {
			OutputStream myOutput = null;
			InputStream myInput = null;
			int length;
			File dst;
			
			// With no destination path, copies go to the external files directory, which is
			// created if it is missing.
			if (dstPath == null) {
				String externalPath = context.getExternalFilesDir(null).getPath();
				File dstDir = new File(externalPath);
				if (!dstDir.exists()) {
					dstDir.mkdirs();
				}

				dst = new File(dstDir, src.getName());
			} else {
				dst = new File(dstPath, src.getName());
			}

			try {
				myInput = new FileInputStream(src);
				myOutput = new FileOutputStream(dst);
				byte[] buffer = new byte[4096];
				
				// Copies in 4 KB chunks until read returns -1. Streams are closed in finally, so a
				// failed file is logged and the loop moves on to the next one.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

			} catch (IOException ie) {
				ie.printStackTrace();
			} finally {
				if (myInput != null) {
					try {
						myInput.close();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
				
				if (myOutput != null) {
					try {
						myOutput.close();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * データベースファイルをNePlayer内のデータベースに追加します。
	 */
	public static void copyDatabasesToExternalStorageImport(Context context, File src) {
		OutputStream myOutput = null;
		InputStream myInput = null;
		int length;

		String dstPath = context.getFilesDir().getParent() + "/databases/";
		File dst = new File(dstPath, src.getName());
		// Deletes any same-named database first, so the imported file fully replaces it instead of
		// merging.
		if (dst.exists()) dst.delete();

		try {
			myInput = new FileInputStream(src);
			myOutput = new FileOutputStream(dst);
			byte[] buffer = new byte[4096];

			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

		} catch (IOException ie) {
			ie.printStackTrace();
		} finally {
			if (myInput != null) {
				try {
					myInput.close();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}

			if (myOutput != null) {
				try {
					myOutput.close();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			}
		}
	}

	/**
	 * Describes which file (if any) a playability check concerns and whether to force playback. It
	 * is built only through the static factories, so mFile stays null unless a local or
	 * non-streaming track supplied a path.
	 */
	public static class CanPlayOption{
		private File mFile = null;
		private boolean mForce = false;

		private CanPlayOption(){
		}

		public static CanPlayOption fromMusic(Music music){
			CanPlayOption opt = new CanPlayOption();

			if(music != null && music.isLocalFile()){
				opt.mFile = new File(music.getUrl());
			}

			return opt;
		}

		public static CanPlayOption fromMusicInfo(MusicInfo info){
			CanPlayOption opt = new CanPlayOption();

			if(info != null && !info.isStreaming()){
				opt.mFile = new File(info.getUrl());
			}

			return opt;
		}

		public static CanPlayOption forcePlay() {
			CanPlayOption opt = new CanPlayOption();
			opt.mForce = true;
			return opt;
		}

		public static CanPlayOption defaultOption(){
			return new CanPlayOption();
		}

		/**
		 * Overrides apply only in the matching variation. mForce wins first; otherwise only the
		 * listed .flac and .dsf demo file names qualify, and the .m4a demo names do not.
		 */
		boolean forceCanPlay() {
			if(!"ASUS".equals(ProductDefine.getVariation())){
				return false;
			}

			if(mForce){
				return true;
			}

			if(mFile == null)return false;

			if("367C1E1A-F5B7-4A10-AFC2-36324F2341D6.flac".compareTo(mFile.getName()) == 0
				|| "9DAFE523-4883-4074-968E-7DB35C2EECDE.flac".compareTo(mFile.getName()) == 0
				|| "4ECB61FE-23FC-4C5F-96EB-F9818F681A56.flac".compareTo(mFile.getName()) == 0
				|| "1C58CBD7-8F96-474E-9EA8-6CE8A966311B.dsf".compareTo(mFile.getName()) == 0
				|| "E1B27F54-FE1C-4FCE-A477-4CD3BB8ED24C.flac".compareTo(mFile.getName()) == 0
				|| "78214231-B83A-4A72-8881-1EF9CD1F8079.flac".compareTo(mFile.getName()) == 0
				|| "2B4E3FC4-D6D4-4D4A-A67D-C2960A90E9E0.flac".compareTo(mFile.getName()) == 0
				|| "9928EA83-11DA-454C-BC17-3F607E5B31CB.flac".compareTo(mFile.getName()) == 0
				|| "09D20B02-30EA-4CD9-AE79-F74DCA02B85F.dsf".compareTo(mFile.getName()) == 0){
				return true;
			}

			return false;
		}
	}

	/**
	 * 再生可能なサンプリングレートかどうかを判断します。
	 * LITE仕様のみの処理です。
	 */
	public static boolean canPlaySamplingRate(Context ctx, int samplingRate, int bitDepth, int deviceType, CanPlayOption option) {
		// Full builds and non-high-resolution content always pass, so the option and billing
		// checks matter only for high-res tracks in the Lite build. The option must be non-null
		// when the high-res branch is reached.
		if (!ProductDefine.isLite()) return true;

		if(!AudioFileUtil.isHighResolution(samplingRate, bitDepth)){
			return true;
		}
		
		// ハイレゾ対象
		if(option.forceCanPlay()){
			return true;
		}

		return canPlaySamplingRateInternal(ctx, samplingRate, bitDepth, deviceType);
	}
	
	private static boolean canPlaySamplingRateInternal(Context ctx, int samplingRate, int bitDepth, int deviceType){
		// Tiers are checked from lowest to highest, and any owned tier that covers the rate and
		// depth returns true. For example, 96000 Hz / 24 bit fails SKU_ITEM1 (over 48000) but
		// passes SKU_ITEM2 (192000 or below). For device type 8, owning SKU_ITEM3 or SKU_ITEM4
		// allows any rate.
		if (deviceType != 8) {
			// Blutooth以外の場合

			// ●課金アイテム１を持ってるヒトは、
			// 48kHz/24bitまでの音源はすべて再生できる
			if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM1)) {
				if (samplingRate <= 48000 && bitDepth <= 24) {
					return true;
				}
			}
	
			// ・192kHz/24bit以下
			if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM2)) {
				if (samplingRate <= 192000 && bitDepth <= 24) {
					return true;
				}
			}
	
			// ・384/32bit以下
			if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM3)) {
				if (samplingRate <= 384000 && bitDepth <= 32) {
					return true;
				}
			}
		} else {
			// Bluetoothの場合
			if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM3)
				|| BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM4)) {

				return true;
			}
		}

		// Without a qualifying purchase, playback is still allowed when the connected output is
		// one of the recognised DACs.
		if(isRadiusDacCache(ctx, false)){
			return true;
		}		

		return false;
	}

	/**
	 * 購読済みチェックを行います。
	 * LITE仕様のみの処理です。
	 * (通常(フル)のみの場合、常にtrueを返します。)
	 */
	public static boolean useHighresLogo(Context ctx) {
		// Full builds always return true. In the Lite build, owning any one of the four items is
		// enough.
		if (!ProductDefine.isLite()) return true;

		if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM1)
				|| BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM2)
				|| BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM3)
				|| BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM4)) {
				return true;
		}
		
		return false;
	}

	/**
	 * アプリ名を取得します。
	 */
	public static String getAppName(Context ctx) {

		// The full build takes its app name from a different package's R class than the Lite
		// names.
		if (ProductDefine.isLite()) {
			if ("ASUS".equals(ProductDefine.getVariation())) {
				return ctx.getString(R.string.app_name_lite_asus);
			}else{
				return ctx.getString(R.string.app_name_lite);
			}
		} else {
			return ctx.getString(jp.co.zenratix.lvl.R.string.app_name);
		}
	}


}

/*
 * Helpers for audio files: reading a bit depth from a format description, pulling embedded cover
 * art either through Android's MediaMetadataRetriever or through NeAudioInfo, and formatting and
 * classifying sampling rate and bit depth for display. Both artwork methods log any exception,
 * return null on failure and release their reader in finally. The display helpers depend only on
 * their arguments.
 */
package jp.co.zenratix.neplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Locale;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.music.NeResultHelper;
import jp.co.zenratix.neplayer.music.gen.NeAudioInfo;
import jp.co.zenratix.neplayer.music.gen.NeResultCode;
import jp.co.zenratix.neplayer_ver2.R;

public class AudioFileUtil {

    /**
     * Splits on single spaces and parses the token just before a "bits" token, stopping at the
     * first one that parses: "FLAC 24 bits 96 kHz" gives 24. If none parses, 16 is returned; a
     * null argument throws.
     */
    public static int getFormatTypeToBit(String formatType) {
        int bits = 16;
        String[] strs = formatType.split(" ");
        for(int i = 0; i < strs.length; i++) {
            String str = strs[i];
            if("bits".equals(str) && i - 1 >= 0) {
                String bitStr = strs[i - 1];
                try {
                    bits = Integer.parseInt(bitStr, 10);
                    break;
                } catch(NumberFormatException e) {
                    LogExt.printStackTrace(e);
                }
            }
        }
        return bits;
    }

    /**
     * Returns null for a null path, a missing file, a file with no embedded picture, or any
     * exception while reading.
     */
    public static final Bitmap getMetadataBitmap(String path) {

        if(path == null) {
            return null;
        }

        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            if(!f.exists()) {
                return null;
            } else {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);

                byte[] picture = retriever.getEmbeddedPicture();
                if(picture != null) {
                    bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                } else {
                    bitmap = null;
                }
            }
        } catch(Exception e) {
            LogExt.printStackTrace(e);
        } finally {
            // Runs on every path, including the early return for a missing file, where retriever
            // is still null.
            try {
                if(retriever != null) {
                    retriever.release();
                }
            } catch(Exception e) {
                LogExt.printStackTrace(e);
            }
        }
        return bitmap;
    }

    public static final Bitmap getMetadataBitmapFFmpeg(String path) {

        // Created before the null check, so the null branch has to delete it as well.
        NeAudioInfo info = new NeAudioInfo();
        Bitmap bitmap = null;

        if(path == null) {
            try {
                info.delete();
            } catch(Exception e) {
                LogExt.printStackTrace(e);
            }
            return null;
        }

        try {
            NeResultCode result = info.readFile(path, 0x03);
            // Any exception raised while checking the result is caught below and logged, leaving
            // bitmap null.
            NeResultHelper.checkExceptionWithIO(result);

            // A size of 0 or less is treated as no cover art; otherwise the buffer is sized
            // exactly to the art.
            int size = info.getCoverArtSize();
            if(size > 0) {
                byte[] picture = new byte[size];
                result = info.getCoverArt(picture, 0, size);
                NeResultHelper.checkExceptionWithIO(result);

                bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            } else {
                bitmap = null;
            }
        } catch(Exception e) {
            LogExt.printStackTrace(e);
        } finally {
            try {
                // Deletes the native reader whether or not reading succeeded.
                info.delete();
            } catch(Exception e) {
                LogExt.printStackTrace(e);
            }
        }
        return bitmap;
    }

    /**
     * サンプリングレートとビットレートから文字列を生成する.
     * @param samplingrate
     * @param bit
     * @return
     */
    public static String getSamplingRateAndBitCountString(int samplingrate, int bit) {
        // For example (44100, 16) gives "16bit/44.1kHz".
        return String.format(Locale.getDefault(), "%dbit/%s", bit, getSamplingrateString(samplingrate));
    }

    /**
     *  サンプリングレートを文字列に変換
     */
    public static String getSamplingrateString(int samplingrate) {
        // Rates above 1,000,000 are shown in MHz and all others in kHz, so exactly 1,000,000
        // becomes "1000kHz".
        String ret = "";
        // MHz単位で表示するか否かの条件
        if (samplingrate > 1000000) {
            // 端数をカット 例：12345600->123
            int value;
            // Truncates to a multiple of 100,000: 2822400 becomes 2800000, and since 800000
            // remains it is shown as "2.8MHz"; 5644800 gives "5.6MHz".
            value = (int)Math.floor(samplingrate/100000.0f)*100000;
            // 端数があるかチェック
            if (value % 1000000 != 0) {
                // 端数あり、少数点を付ける
                ret = String.valueOf(value / 1000000) + "." + String.valueOf((int)Math.floor((value % 1000000)/100000.f)) + "MHz";
            } else {
                ret = String.valueOf(value / 1000000) + "MHz";
            }
        } else {
            // 端数をカット 例：44100->441
            int value;
            // Rounds, rather than truncates, to the nearest 100: 44100 gives "44.1kHz", 48000
            // gives "48kHz", and 22050 rounds up to 22100, giving "22.1kHz".
            value = Math.round(samplingrate/100.0f) * 100;
            // 端数があるかチェック
            if (value % 1000 != 0) {
                // 端数あり、少数点を付ける
                ret = String.valueOf(value / 1000) + "." + String.valueOf(Math.round((value % 1000)/100.f)) + "kHz";
            } else {
                ret = String.valueOf(value / 1000) + "kHz";
            }
        }
        return ret;
    }

    /**
     * サンプリングレートによりハイレゾの背景の画像を取得
     * @param samplingrate
     * @param bit
     * @return
     */
    public static int getSamplingrateDrawableId(int samplingrate, int bit) {
        // The colored shape is used for high resolution, the gray one otherwise.
        if (isHighResolution(samplingrate, bit)) {
            return R.drawable.shape_round_format;
        } else {
            return R.drawable.shape_round_format_gray;
        }
    }

    /**
     * ハイレゾ音楽が判断
     * @param samplingrate
     * @param bit
     * @return
     */
    public static boolean isHighResolution(int samplingrate, int bit) {
        // High resolution means above 48 kHz with at least 16 bits, at least 44.1 kHz with more
        // than 16 bits, or at least 2.8 MHz at 1 bit. So 44100/16 and 48000/16 are false, while
        // 48000/24, 96000/16 and 2822400/1 are true.
        if ((samplingrate > 48000 && bit >= 16) ||
                (samplingrate >= 44100 && bit > 16 ) ||
                (samplingrate >= 2800000 && bit == 1)) {
            return true;
        } else {
            return false;
        }
    }

}

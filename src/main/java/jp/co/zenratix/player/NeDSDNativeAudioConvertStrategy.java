/*
 * Chooses the device output format for DSD native playback from the formats the callback reports.
 * It copies and sorts that list by sampling rate and then bit count, both from highest to lowest.
 * It returns the first entry whose rate is one sixteenth of the input rate, with the same channel
 * count and 24 or 32 bits. If no entry matches, it returns null.
 */
package jp.co.zenratix.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * DSD ネイティブ再生のためのアップコンバート処理戦略をカプセル化したもの
 */
public class NeDSDNativeAudioConvertStrategy implements NeAudioConvertStrategy {

    interface NeDSDNativeAudioConvertStrategyCallback {
        /**
         * デバイス出力で利用可能な音声出力フォーマットの一覧を返す
         * @return 音声出力フォーマットのリスト
         */
        List<NeAudioFormat> getSupportedFormat();
    }

    private NeDSDNativeAudioConvertStrategyCallback mCallback;

    /**
     * この戦略クラスで利用するコールバックI/Fを渡す
     * @param callback コールバックI/F
     */
    public NeDSDNativeAudioConvertStrategy(NeDSDNativeAudioConvertStrategyCallback callback) {
        mCallback = callback;
    }

    @Override
    public NeAudioFormat decisionOutputFormat(NeAudioFormat format) {

        // Sorts a copy, so the list returned by the callback is not reordered.
        List<NeAudioFormat> supportedFormatList = new ArrayList<>(mCallback.getSupportedFormat());

        // Audioフォーマットのソート
        Collections.sort(supportedFormatList, new Comparator<NeAudioFormat>() {
            @Override
            public int compare(NeAudioFormat o1, NeAudioFormat o2) {
                // Returns 1 when o1 is lower, so higher values come first. Among formats that
                // match, 32-bit comes before 24-bit.
                if (o1.getSamplingRate() < o2.getSamplingRate()) {
                    return 1;
                } else if (o1.getSamplingRate() > o2.getSamplingRate()) {
                    return -1;
                }
                if (o1.getBitCount() < o2.getBitCount()) {
                    return 1;
                } else if (o1.getBitCount() > o2.getBitCount()) {
                    return -1;
                }
                return 0;
            }
        });

        // 1/16のフォーマットを検索する
        for (NeAudioFormat f : supportedFormatList) {
            // This uses integer division. For example, an input rate of 2822400 gives 176400, so
            // only a 176400 Hz entry can match.
            if (f.getSamplingRate() == format.getSamplingRate() / 16
                    && f.getChannels() == format.getChannels() && (f.getBitCount() == 24
                    || f.getBitCount() == 32)) {
                return f;
            }
        }

        return null;
    }
}

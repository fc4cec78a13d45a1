/*
 * Shows a track's bit depth and sampling rate as text, with a background drawable id chosen by
 * whether the rate is high resolution. The constructor takes any value found by
 * SamplingrateCacheManager.getCacheOrDB. If there is none, getText or getDrawableId, whichever
 * runs first, loads it through getSamplingrate and stores it for the other.
 */
package jp.co.zenratix.neplayer.adapter.callback;

import android.content.Context;

import java.util.Locale;

import jp.co.zenratix.neplayer.cache.SamplingrateCacheManager;
import jp.co.zenratix.neplayer.util.Samplingrate;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * サンプリングレートを読み込むためのCallbackクラス.<br>
 */
@Deprecated
public class LoadSamplingrateCallback implements AsyncTextView.OnLoadTextListener {

    private Context context;
    private int music_id;
    private String music_url;
    private int album_id;
    private Samplingrate mSampligrate;

    public LoadSamplingrateCallback(Context context, int music_id, String music_url, int album_id) {
        this.context = context;
        this.music_id = music_id;
        this.music_url = music_url;
        this.album_id = album_id;

        Samplingrate cache = SamplingrateCacheManager.getInstance().getCacheOrDB(context, music_id);
        if (cache == null) {
            mSampligrate = null;
        } else {
            mSampligrate = cache;
        }
    }

    @Override
    public CharSequence getDefaultText() {
        return "Loading";
    }

    public int getDrawableId() {
        if (mSampligrate == null) {
            this.mSampligrate = SamplingrateCacheManager.getInstance().getSamplingrate(context, music_id, music_url,
                    album_id);
        }

        if (mSampligrate == null) {
            // An unknown rate and a rate that is not high resolution share the gray shape.
            return R.drawable.shape_round_format_gray;
        }

        if (mSampligrate.isHighResolution()) {
            return R.drawable.shape_round_format;
        } else {
            return R.drawable.shape_round_format_gray;
        }
    }

    @Override
    public CharSequence getText() {
        if (mSampligrate == null) {
            this.mSampligrate = SamplingrateCacheManager.getInstance().getSamplingrate(context, music_id, music_url,
                    album_id);
        }

        if (mSampligrate == null) {
            return "Unknown";
        }

        // For a 24-bit track this gives "24bit/" followed by getSamplingrateString(), with the
        // number formatted in the default locale.
        String ret = String.format(Locale.getDefault(), "%dbit/%s", mSampligrate.getBit(),
                mSampligrate.getSamplingrateString());
        return ret;
    }

    @Override
    public boolean isAsync() {
        // Stays true while no value is held, including after the lazy load returned null.
        return mSampligrate == null;
    }
}

package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the play screen. The screen feeds it the position with setSeekPosition, and a
 * position the user drags to is sent to the connected media controller when the touch ends.
 */
public class MediaSeekBar extends SeekBar {

    private MediaControllerCompat mMediaController;
    /**
     * True while the user holds the thumb, so the periodic position updates do not pull it back.
     */
    private boolean mIsTracking = false;

    private final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsTracking = false;
            if (mMediaController != null) {
                mMediaController.getTransportControls().seekTo(getProgress());
            }
        }
    };

    public MediaSeekBar(Context context) {
        super(context);
        init();
    }

    public MediaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public void setMediaController(MediaControllerCompat mediaController) {
        mMediaController = mediaController;
    }

    public void disconnectController() {
        mMediaController = null;
    }

    public void setSeekPosition(int position) {
        if (!mIsTracking) {
            setProgress(position);
        }
    }
}

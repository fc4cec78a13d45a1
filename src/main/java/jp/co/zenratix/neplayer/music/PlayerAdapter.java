/*
 * Wraps the subclass hooks onPlay, onPause and onStop with audio focus handling and an automatic
 * pause when audio becomes noisy. The final play, pause and stop methods register or drop the
 * noisy receiver and, when focus management is on, request or abandon focus before calling the
 * hooks; play calls onPlay only if focus is granted. The inner helper reacts to focus changes by
 * ducking volume, pausing on a transient loss while remembering to resume, and resuming or
 * restoring volume on gain. mPlayOnAudioFocus and mAudioCallTelephone carry that state from a
 * transient loss to the next gain.
 */
package jp.co.zenratix.neplayer.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.telephony.TelephonyManager;

import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * プレイヤーのアダプタークラス抽象.
 */
public abstract class PlayerAdapter {
    private final AudioManager mAudioManager;
    private final AudioFocusHelper mAudioFocusHelper;

    private final Context mApplicationContext;
    private boolean mAudioNoisyReceiverRegistered = false;
    private boolean mAudioCallTelephone = false;

    private static final IntentFilter AUDIO_NOISY_INTENT_FILTER = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * Pauses through the public pause when the system reports audio becoming noisy, such as an
     * output device going away, but only while playback is running.
     */
    private final BroadcastReceiver mAudioNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
    };

    /**
     * Set only when a transient focus loss paused playback; while set, pause keeps focus so that
     * the later gain can resume.
     */
    private boolean mPlayOnAudioFocus = false;
    /**
     * Decides whether a gain that follows a call-flagged transient loss may resume playback.
     */
    private boolean mRecoveryCall = false;
    private boolean mManageAudioFocus = true;

    /**
     * コンストラクタ.
     *
     * @param context Service Cotext
     */
    public PlayerAdapter(@NonNull Context context) {
        mApplicationContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusHelper = new AudioFocusHelper();
    }

    /**
     * イヤホンが抜けたことによる自動ポーズを許可せする.
     */
    private void registerAudioNoisyReceiver() {
        // The flag keeps registration single, so repeated play calls register the receiver once.
        if (!mAudioNoisyReceiverRegistered) {
            mApplicationContext.registerReceiver(mAudioNoisyReceiver, AUDIO_NOISY_INTENT_FILTER);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    /**
     * イヤホンが抜けたことによる自動ポーズを許可しない.
     */
    private void unregisterAudioNoisyReceiver() {
        // Any exception from unregistering is logged and the flag is cleared regardless, so the
        // next play registers afresh.
        if (mAudioNoisyReceiverRegistered) {
            try {
                mApplicationContext.unregisterReceiver(mAudioNoisyReceiver);
            } catch (Exception e) {
                LogExt.printStackTrace(e);
            }
            mAudioNoisyReceiverRegistered = false;
        }
    }

    /**
     * 音楽を一時停止する.
     */
    protected void onPause() {
        onPause(false);
    }

    /**
     * 音楽を一時停止する.
     *
     * @param isLoss 音声フォーカス処理時を明示する
     */
    protected abstract void onPause(boolean isLoss);

    /**
     * 音楽を再生する.
     */
    protected abstract void onPlay();

    /**
     * 音楽を停止する.
     */
    protected abstract void onStop();

    /**
     * ボリュームを設定.
     *
     * @param volume 0.0f～1.0f
     */
    public abstract void setVolume(float volume);

    /**
     * URLから音楽を再生する.
     *
     * @param metadata メタ情報
     */
    public abstract void playFromMedia(@NonNull MediaMetadataCompat metadata);

    /**
     * 再生中のメタ情報を取得する.
     *
     * @return メタ情報
     */
    public abstract MediaMetadataCompat getCurrentMedia();

    /**
     * 音声を再生中か.
     *
     * @return true：再生中
     */
    public abstract boolean isPlaying();

    /**
     * 再生位置を設定する.
     *
     * @param position ミリ
     */
    public abstract void seekTo(long position);

    /**
     * 音楽の様態で、音声フォーカス処理を許可する.
     */
    public void setManageAudioFocus(boolean manageAudioFocus) {
        mManageAudioFocus = manageAudioFocus;
    }

    /**
     * 着信音のアプリが再生した時に、再生を行う.
     *
     * @param recoveryCall true：再生する
     */
    public void setRecoveryCall(boolean recoveryCall) {
        mRecoveryCall = recoveryCall;
    }

    /**
     * 音声フォーカスを許可しているか.
     *
     * @return true：音声フォーカスを許可している
     */
    public boolean isManageAudioFocus() {
        return mManageAudioFocus;
    }

    /**
     * 一時停止する.
     */
    public final void pause() {
        // With focus managed, focus is abandoned unless a transient loss caused this pause, so the
        // system can still hand focus back. Both branches then drop the noisy receiver and call
        // onPause(false).
        if (mManageAudioFocus) {
            if (!mPlayOnAudioFocus) {
                mAudioFocusHelper.abandonAudioFocus();
            }
            unregisterAudioNoisyReceiver();
            onPause(false);
        } else {
            unregisterAudioNoisyReceiver();
            onPause(false);
        }
    }

    /**
     * 一時停止する
     */
    public final void pause(boolean isLoss) {
        // Same as pause() but passes isLoss through; the permanent-loss handler calls it with
        // true.
        if (mManageAudioFocus) {
            if (!mPlayOnAudioFocus) {
                mAudioFocusHelper.abandonAudioFocus();
            }
            unregisterAudioNoisyReceiver();
            onPause(isLoss);
        } else {
            unregisterAudioNoisyReceiver();
            onPause(isLoss);
        }
    }

    /**
     * 再生する.
     */
    public final void play() {
        // Clearing the resume flag first means an explicit play cancels any pending resume. If
        // focus is managed and the request is refused, nothing else happens: no receiver is
        // registered and onPlay is not called.
        mPlayOnAudioFocus = false;
        if (mManageAudioFocus) {
            if (mAudioFocusHelper.requestAudioFocus()) {
                registerAudioNoisyReceiver();
                onPlay();
            }
        } else {
            registerAudioNoisyReceiver();
            onPlay();
        }
    }

    /**
     * 停止する.
     */
    public final void stop() {
        // With focus managed, focus is always abandoned, even when a resume is pending.
        if (mManageAudioFocus) {
            mAudioFocusHelper.abandonAudioFocus();
            unregisterAudioNoisyReceiver();
            onStop();
        } else {
            unregisterAudioNoisyReceiver();
            onStop();
        }
    }

    /**
     * 音源の音量設定.
     */
    private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
    /**
     * Volume used while another app is allowed to duck this one; a later gain restores 1.0.
     */
    private static final float MEDIA_VOLUME_DUCK = 0.2f;

    /**
     * オーフィオフォーカスを監視し、自動的に再生停止を制御する.
     */
    private final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private boolean requestAudioFocus() {
            // Requests lasting focus on the music stream and returns true only when it is granted.
            final int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        private void abandonAudioFocus() {
            mAudioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:

                    // Resumes only if a transient loss paused playback; after a call-flagged loss
                    // it resumes only when mRecoveryCall is set. If playback is already running,
                    // the volume goes back to 1.0 to undo ducking, and both flags are then
                    // cleared.
                    if (mPlayOnAudioFocus && !isPlaying()) {
                        if (mAudioCallTelephone) {
                            if (mRecoveryCall) {
                                play();
                            }
                        } else {
                            play();
                        }
                    } else if (isPlaying()) {
                        // 再生中の場合は音量を戻します。
                        setVolume(MEDIA_VOLUME_DEFAULT);
                    }
                    mPlayOnAudioFocus = false;
                    mAudioCallTelephone = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    setVolume(MEDIA_VOLUME_DUCK);
                    break;
                // Acts only while playing. Below Build.VERSION_CODES.S any non-idle call state
                // flags a call, and from S on a call is assumed. mPlayOnAudioFocus is set before
                // pause() so that pause keeps focus for the coming gain.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            final TelephonyManager tm = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                            if (null != tm) {
                                if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                                    mAudioCallTelephone = true;
                                }
                            }
                        } else {
                            // Android 12以降は通話状態を取得せず通話中とみなす
                            mAudioCallTelephone = true;
                        }
                        mPlayOnAudioFocus = true;
                        pause();
                    }
                    break;
                // Permanent loss drops any pending resume and abandons focus; pause(true) then
                // abandons again, because the flag is now false, before calling onPause(true).
                case AudioManager.AUDIOFOCUS_LOSS:
                    mAudioManager.abandonAudioFocus(this);
                    mPlayOnAudioFocus = false;
                    pause(true);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * A single equalizer band control made of a frequency label, a gain label and a vertical seek bar,
 * all inflated from a layout. The bar runs from 0 to 240 and maps linearly onto -12 to 12. setBand
 * pushes a value into both the label and the bar. A user drag updates the label and reports the
 * new gain to the hosting context, along with the position and flag stored through the setters.
 */
package jp.co.zenratix.neplayer.equalizer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.util.Locale;

import jp.co.zenratix.neplayer_ver2.R;

public class LevelView extends FrameLayout {
    private Context context;
    private String freqName = "pay nai";
    private float bandValue = 4.3f;
    private int freqPosition;
    private TextView tvFreq;
    private TextView tvBand;
    private VerticalSeekBar skLevel;
    /**
     * Read only when a user change is reported to the listener, and passed through unchanged.
     */
    private boolean is_selected_15;

    public View view;

    public LevelView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Linear map from progress 0..maxProgress onto min..max. With 240 steps over -12..12, each
     * step is 24/240, that is 0.1.
     */
    private float calcFloatValue(int progress, float minFloatValue, float maxFloatValue, int maxProgress) {
        float ret = (float) progress / maxProgress * (maxFloatValue - minFloatValue) + minFloatValue;
        return ret;
    }

    /**
     * Inverse of calcFloatValue, rounded to the nearest step. For example, band 0 gives 12/24*240
     * = 120, which reads back as 0. Values only round-trip to the nearest step.
     */
    private int calcProgress(float value, float minFloatValue, float maxFloatValue, int maxProgress) {
        float ret = (value - minFloatValue) / (maxFloatValue - minFloatValue) * maxProgress;
        return Math.round(ret);
    }

    private float getBandFromProgress(int progress) {
        float band = calcFloatValue(progress, -12.0f, 12.0f, 240);
        return band;
    }

    private int getProgressFromBand(float band) {
        int progress = calcProgress(band, -12.0f, 12.0f, 240);
        return progress;
    }

    private void setUI(View view) {
        // The hosting Context must implement OnLevelViewChangeListener, or this cast throws while
        // the view is still being constructed.
        levelViewChangeListener = (OnLevelViewChangeListener) context;
        tvFreq = view.findViewById(R.id.tvFreq);
        tvBand = view.findViewById((R.id.tvBand));
        skLevel = view.findViewById(R.id.skLevel);
        skLevel.setMax(240);
        skLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported, so the setProgress call in setBand does not echo a
                // change back to the listener.
                if (fromUser) {
                    Log.v("mytesting2034", "progress value: " + progress);
                    float band = getBandFromProgress(progress);
                    updateGain(band);
                    levelViewChangeListener.onLevelChange(freqPosition, band, is_selected_15);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void updateGain(float gain) {
        // Zero counts as positive and shows "+0.0", while negative values carry their own minus
        // sign. The default locale may change the decimal separator.
        if (gain >= 0) {
            tvBand.setText(String.format(Locale.getDefault(),"+%.1f", gain));
        } else {
            tvBand.setText(String.format(Locale.getDefault(),"%.1f", gain));
        }
    }

    /**
     * Reads back from the bar, so it returns the snapped value. For example, setBand(4.33) sets
     * progress round(163.3) = 163, and this then returns 163/240*24-12 = 4.3.
     */
    public float getBand() {
        return getBandFromProgress(skLevel.getProgress());
    }

    /**
     * Runs from every constructor, so the widgets and the listener exist before any setter is
     * called. The layout is inflated without a parent and then added as a child of this frame.
     */
    public void initView() {
        view = inflate(getContext(), R.layout.level_view_layout, null);
        setUI(view);
        addView(view);
    }

    /**
     * Removes only the child added by initView.
     */
    public void removeView() {
        removeView(view);
    }

    // Interface
    public interface OnLevelViewChangeListener {
        void onLevelChange(int pos, float band, boolean is_selected_15);
    }

    /**
     * Has no initializer, so the value that setUI assigns during construction is not overwritten.
     */
    private OnLevelViewChangeListener levelViewChangeListener;

    // Setter
    public void setBand(float band) {
        // The label shows the exact value, while the bar snaps to the nearest of the 240 steps.
        updateGain(band);
        int progress = getProgressFromBand(band);
        skLevel.setProgress(progress);
    }

    public void setFreqName(String name) {
        tvFreq.setText(name);
    }

    // set freq position when init
    public void setFreqPosition(int position) {
        // Read only when a user change is reported to the listener.
        freqPosition = position;
    }

    public void setSelected15(boolean is_selected_15) {
        this.is_selected_15 = is_selected_15;
    }
}

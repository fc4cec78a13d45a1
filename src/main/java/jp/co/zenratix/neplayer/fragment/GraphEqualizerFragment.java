/*
 * Shows a 10- or 15-band graphic equalizer with gain and balance knobs and edits the current
 * preset that PresetManager holds. onCreateView loads that preset and setUI chooses the band mode
 * from its band count, wires the knobs and buttons, and places the sliders. Each slider, knob or
 * button change writes into the preset's NeEqualizerSettings, tells the host activity through
 * OnGraphFragmentInteractionListener, and redraws a GraphView10 or GraphView15.
 * adjustCurrentSliderFromSetting maps stored bands onto the active slider frequencies,
 * interpolating where no band matches exactly, then stores the result. Drags on the top container
 * scroll the band area sideways through a gesture detector.
 */
package jp.co.zenratix.neplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import it.priralor.knoblibrary.Knob;

import java.math.BigDecimal;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.equalizer.Utils.PresetManager;
import jp.co.zenratix.neplayer.equalizer.models.Preset;
import jp.co.zenratix.neplayer.equalizer.views.LevelView;
import jp.co.zenratix.neplayer.fragment.dialog.AddEQDialogFragment;
import jp.co.zenratix.neplayer.splineGraph.views.GraphView10;
import jp.co.zenratix.neplayer.splineGraph.views.GraphView15;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GraphEqualizerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GraphEqualizerFragment extends Fragment {

    /**
     * Center frequencies in Hz for the 10-band mode; index i pairs with levelViews10[i] and
     * freqNames10[i], and doLevelChange10 and adjustCurrentSliderFromSetting both depend on that
     * shared order.
     */
    private static final float[] FREQUENCY_LIST_10 = {32f, 64f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
    /**
     * Center frequencies in Hz for the 15-band mode; index i pairs with levelViews15[i] and
     * freqNames15[i].
     */
    private static final float[] FREQUENCY_LIST_15 = {25f, 40f, 63f, 100f, 160f, 250f, 400f, 630f, 1000f, 1600f, 2500f, 4000f, 6300f, 10000f, 16000f};

    private LinearLayout lnGraphContainer10;
    private LinearLayout lnGraphContainer15;
    private LinearLayout lnBand10;
    private LinearLayout lnBand15;

    private ImageView ivBandType;
    private HorizontalScrollView scrlContainer;
    private RelativeLayout rlHeaderTop;
    private RelativeLayout rlFooterTop;

    private Knob knbGain;
    private Knob knbBalance;

    /**
     * Slider views rebuilt from the layout by setLevelsBand10 and setLevelsBand15 on every
     * initializeSettings call; both arrays are filled whichever mode is active.
     */
    private LevelView levelViews10[];
    private LevelView levelViews15[];

    /**
     * Preset under edit; loaded in onCreateView, replaced on restore, and changed in place by the
     * knob, slider and straight handlers.
     */
    private Preset currentPreset;

    private String freqNames10[];
    private String freqNames15[];

    /**
     * True while the 15-band layout is active; setUI sets it from the stored band count and
     * changeBandTo10/changeBandTo15 flip it.
     */
    private boolean is_selected_15;
    /**
     * These three flags are set true in onCreateView, so the first callback from each source after
     * the view is built does not call resetSplineFragmentPreset and every later one does.
     */
    boolean is1stlevelChange;
    boolean is1stknobGain;
    boolean is1stknobBalance;

    private TextView tvGainValue;
    private TextView tvBalanceValue;
    /**
     * Fed every touch on the top container; its listener turns drags into scrolls of
     * scrlContainer.
     */
    private GestureDetectorCompat mDetector;
    View view;
    /**
     * Read from the R.bool.isTablet resource; when true, the scroll handler leaves the header and
     * footer backgrounds as they are.
     */
    boolean isTablet;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnGraphFragmentInteractionListener mListener;

    /**
     * onGraphEQChange gets the edited preset and the 15-band flag after each change;
     * resetSplineFragmentPreset is called on user edits after the first of each kind.
     */
    public interface OnGraphFragmentInteractionListener {
        void onGraphEQChange(Preset preset, boolean isChanged);
        void resetSplineFragmentPreset();
    }

    public GraphEqualizerFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments because all state comes from PresetManager rather than a Bundle.
     */
    public static GraphEqualizerFragment newInstance() {
        GraphEqualizerFragment fragment = new GraphEqualizerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_graph_equalizer, container, false);
        // Reset on each view creation so the first callback of each kind is skipped again for the
        // new view.
        is1stknobGain = true;
        is1stknobBalance = true;
        is1stlevelChange = true;
        // Must be loaded before setUI, which reads its name, gain, balance and band count.
        currentPreset = getCurrentPreset();
        Log.v("mytesting7070", "onCreateView te currrent preset er length: " + currentPreset.getEqSettings().getBandData().length);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setUI(view);
        // Rebuilds the band data from the freshly set sliders, so the preset holds exactly one
        // band per slider at the fixed frequencies, and sends it to the listener and graph.
        if(is_selected_15) {
            doLevelChange15();
        }else{
            doLevelChange10();
        }

        return view;
    }

    private void setUI(final View view){
        // The top container consumes every touch and forwards it only to this detector.
        mDetector = new GestureDetectorCompat(getActivity(),new MyGestureListener());
        LinearLayout lnTopContainer = (LinearLayout) view.findViewById(R.id.lnGraphContainerTop);
        lnTopContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                return true;
            }
        });
        rlHeaderTop = (RelativeLayout) view.findViewById(R.id.rlHeaderTop);
        rlFooterTop = (RelativeLayout) view.findViewById(R.id.rlFooterTop);
        TextView tvTitleTop = (TextView) view.findViewById(R.id.tvTitleTop);
        tvTitleTop.setText(currentPreset.getEqSettings().getEqualizerName());

        tvGainValue = (TextView) view.findViewById(R.id.tvGainValue);
        tvBalanceValue = (TextView) view.findViewById(R.id.tvBalanceValue);

        tvGainValue.setText(getValueString(currentPreset.getEqSettings().getGain()));
        tvBalanceValue.setText(getValueString(currentPreset.getEqSettings().getBalance()));

        scrlContainer = (HorizontalScrollView) view.findViewById(R.id.scrlContainer);
        // Returning true swallows direct touches, so the scroll view moves only through
        // MyGestureListener.
        scrlContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        knbBalance = (Knob) view.findViewById(R.id.knbBalance);
        knbGain = (Knob) view.findViewById(R.id.knbGain);
        // Knob state maps linearly onto -12..+12 over 241 steps; state 0 gives -12 shown as
        // "-12.0", and state 241 gives 12 shown as "+12.0".
        knbGain.setOnStateChanged(new Knob.OnStateChanged(){

            @Override
            public void onState(int state) {
                float f = getGainFromProgress(state);
                String s = getValueString(f);
                tvGainValue.setText(s);

                // The gain is written into the preset's settings in place before the listener is
                // told.
                NeEqualizerSettings eqSettings = currentPreset.getEqSettings();
                eqSettings.setGain(f);
                if (!is_selected_15) {
                    mListener.onGraphEQChange(currentPreset, is_selected_15);
                } else {
                    mListener.onGraphEQChange(currentPreset, is_selected_15);
                }
                // The first gain callback after view creation only clears the flag; later ones
                // also reset the spline fragment's preset.
                if (is1stknobGain) {
                    is1stknobGain = false;
                } else {
                    mListener.resetSplineFragmentPreset();
                }
            }
        });
        // Knob state maps onto -1..+1 over 241 steps; state 181 gives -1 + 181/241 * 2 ≈ 0.502,
        // shown as "+0.5".
        knbBalance.setOnStateChanged(new Knob.OnStateChanged(){

            @Override
            public void onState(int state) {
                float f = getBalanceFromProgress(state);
                String s = getValueString(f);
                tvBalanceValue.setText(s);

                NeEqualizerSettings eqSettings = currentPreset.getEqSettings();
                eqSettings.setBalance(f);
                if (!is_selected_15) {
                    mListener.onGraphEQChange(currentPreset, is_selected_15);
                } else {
                    mListener.onGraphEQChange(currentPreset, is_selected_15);
                }

                // As with gain, only the second and later balance callbacks reset the spline
                // fragment's preset.
                if (is1stknobBalance) {
                    is1stknobBalance = false;
                } else {
                    mListener.resetSplineFragmentPreset();
                }
            }
        });


        lnGraphContainer10 = (LinearLayout) view.findViewById(R.id.lnGraphContainer10);
        lnGraphContainer15 = (LinearLayout) view.findViewById(R.id.lnGraphContainer15);
        lnBand10 = (LinearLayout) view.findViewById(R.id.lnBand10);
        lnBand15 = (LinearLayout) view.findViewById(R.id.lnBand15);

        ivBandType = (ImageView) view.findViewById(R.id.ivBandTypeTop);
        // Toggles between modes; each switch re-maps the stored bands onto the other slider set.
        ivBandType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_selected_15) {
                    changeBandTo15();
                }else{
                    changeBandTo10();
                }
            }
        });

        // More than 10 stored bands selects the 15-band layout, otherwise the 10-band one.
        if(currentPreset.getEqSettings().getBandData().length > 10){
            is_selected_15 = true;
            showViewBand15();
        }else {
            is_selected_15 = false;
            showViewBand10();
        }

        ImageView ivSave = (ImageView) view.findViewById(R.id.ivSaveTop);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preset is stored before the save dialog opens, so the dialog sees the edited
                // values.
                storeCurrentPreset();
                AddEQDialogFragment dialog = AddEQDialogFragment.newInstance();
                dialog.showDialogIfNeeds(getActivity().getSupportFragmentManager(), null, Constant.EQ_SAVING_KEY);
            }
        });

        ImageView ivRestore = (ImageView) view.findViewById(R.id.ivRestoreTop);
        ivRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The band mode is switched to match the default preset's band count first;
                // changeBandTo10/15 still work on the old preset, and only then is currentPreset
                // replaced and stored.
                Preset defaultPreset = getDefaultPreset();
                int lenghtBands = defaultPreset.getEqSettings().getBandData().length;
                if(lenghtBands <= Constant.BAND_10_ARRAY_LENGTH && is_selected_15) {
                    changeBandTo10();
                }else if(lenghtBands > Constant.BAND_10_ARRAY_LENGTH && !is_selected_15){
                    changeBandTo15();
                }
                currentPreset = defaultPreset;
                storeCurrentPreset();

                // Re-inits the sliders and knobs and places the sliders from the now-stored
                // default, then the band data is rebuilt from those sliders.
                initializeSettings(view);

                if(is_selected_15) {
                    doLevelChange15();
                }else{
                    doLevelChange10();
                }
                mListener.resetSplineFragmentPreset();
            }
        });
        ImageView ivStraight = (ImageView) view.findViewById(R.id.ivStraightTop);
        ivStraight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flattens the curve: gain, balance and every band gain go to zero in place, then
                // the preset is stored and the UI re-initialized so the knobs and sliders show the
                // zeros.
                NeEqualizerSettings eqSettings = currentPreset.getEqSettings();
                eqSettings.setGain(0f);
                eqSettings.setBalance(0f);
                if (!is_selected_15) {
                    for(int i=0; i<eqSettings.getBandData().length; i++) {
                        eqSettings.getBandDataAtIndex(i).setGain(0f);
                        mListener.onGraphEQChange(currentPreset, is_selected_15);
                    }
                }else{
                    for(int i=0; i<eqSettings.getBandData().length; i++) {
                        eqSettings.getBandDataAtIndex(i).setGain(0f);
                        mListener.onGraphEQChange(currentPreset, is_selected_15);
                    }
                }

                storeCurrentPreset();
                initializeSettings(view);
                mListener.resetSplineFragmentPreset();
            }
        });

        // Runs last because it needs every view found above and the band mode already chosen.
        initializeSettings(view);
    }
    /**
     * The flag must change first because adjustCurrentSliderFromSetting picks the frequency list
     * and sliders by it; the band data is then rebuilt from the moved sliders before the layout is
     * swapped.
     */
    private void changeBandTo10(){
        is_selected_15 = false;
        adjustCurrentSliderFromSetting(getCurrentPreset().getEqSettings());
        doLevelChange10();
        showViewBand10();
    }

    private void changeBandTo15(){
        is_selected_15 = true;
        adjustCurrentSliderFromSetting(getCurrentPreset().getEqSettings());
        doLevelChange15();
        showViewBand15();
    }

    /**
     * The 10-band image, slider row and graph are shown and the 15-band ones hidden;
     * showViewBand15 does the reverse.
     */
    private void showViewBand10(){
        ivBandType.setImageDrawable(getResources().getDrawable(R.drawable.btn_10band));
        lnBand15.setVisibility(View.GONE);
        lnBand10.setVisibility(View.VISIBLE);
        lnGraphContainer10.setVisibility(View.VISIBLE);
        lnGraphContainer15.setVisibility(View.GONE);
    }

    private void showViewBand15(){
        ivBandType.setImageDrawable(getResources().getDrawable(R.drawable.btn_15band));
        lnBand15.setVisibility(View.VISIBLE);
        lnGraphContainer15.setVisibility(View.VISIBLE);
        lnBand10.setVisibility(View.INVISIBLE);
        lnGraphContainer10.setVisibility(View.GONE);
    }

    /**
     * Both slider sets are reset, the knobs set from the preset, the active sliders placed from
     * the stored preset, and the active graph redrawn, in that order.
     */
    private void initializeSettings(View view){

        setLevelsBand10(view);
        setLevelsBand15(view);

        setGain();
        setBalance();
        adjustCurrentSliderFromSetting(getCurrentPreset().getEqSettings());
        if (is_selected_15) {
            setGraph15();
        } else {
            setGraph10();
        }
    }


    /**
     * Each slider is cleared and re-inited, then given its label, its index and the 10-band flag;
     * labels follow FREQUENCY_LIST_10 order.
     */
    private void setLevelsBand10(View view){
        freqNames10 = new String[]{"32", "64", "125", "250", "500", "1k", "2k", "4k", "8k", "16k"};

        levelViews10 = new LevelView[10];
        levelViews10[0] = (LevelView) view.findViewById(R.id.freq32);
        levelViews10[1] = (LevelView) view.findViewById(R.id.freq64);
        levelViews10[2] = (LevelView) view.findViewById(R.id.freq125);
        levelViews10[3] = (LevelView) view.findViewById(R.id.freq250);
        levelViews10[4] = (LevelView) view.findViewById(R.id.freq500);
        levelViews10[5] = (LevelView) view.findViewById(R.id.freq1k);
        levelViews10[6] = (LevelView) view.findViewById(R.id.freq2k);
        levelViews10[7] = (LevelView) view.findViewById(R.id.freq4k);
        levelViews10[8] = (LevelView) view.findViewById(R.id.freq8k);
        levelViews10[9] = (LevelView) view.findViewById(R.id.freq16k);

        for (int i = 0; i < levelViews10.length; i++) {
            LevelView item = levelViews10[i];
            item.removeView();
            item.initView();
            item.setFreqName(freqNames10[i]);
            item.setFreqPosition(i);
            item.setSelected15(false);
        }
    }

    /**
     * Same as setLevelsBand10 for the 15 sliders, each marked as 15-band.
     */
    private void setLevelsBand15(View view){
        freqNames15 = new String[]{"25", "40", "63", "100", "160", "250", "400", "630", "1k", "1.6k", "2.5k", "4k", "6.3k", "10k", "16k"};

        levelViews15 = new LevelView[15];
        levelViews15[0] = (LevelView) view.findViewById(R.id.freq25_15);
        levelViews15[1] = (LevelView) view.findViewById(R.id.freq40_15);
        levelViews15[2] = (LevelView) view.findViewById(R.id.freq63_15);
        levelViews15[3] = (LevelView) view.findViewById(R.id.freq100_15);
        levelViews15[4] = (LevelView) view.findViewById(R.id.freq160_15);
        levelViews15[5] = (LevelView) view.findViewById(R.id.freq250_15);
        levelViews15[6] = (LevelView) view.findViewById(R.id.freq400_15);
        levelViews15[7] = (LevelView) view.findViewById(R.id.freq630_15);
        levelViews15[8] = (LevelView) view.findViewById(R.id.freq1k_15);
        levelViews15[9] = (LevelView) view.findViewById(R.id.freq1point6k_15);
        levelViews15[10] = (LevelView) view.findViewById(R.id.freq2point5k_15);
        levelViews15[11] = (LevelView) view.findViewById(R.id.freq4k_15);
        levelViews15[12] = (LevelView) view.findViewById(R.id.freq6point3k_15);
        levelViews15[13] = (LevelView) view.findViewById(R.id.freq10k_15);
        levelViews15[14] = (LevelView) view.findViewById(R.id.freq16k_15);

        for (int i = 0; i < levelViews15.length; i++) {
            LevelView item = levelViews15[i];
            item.removeView();
            item.initView();
            item.setFreqName(freqNames15[i]);
            item.setFreqPosition(i);
            item.setSelected15(true);
        }
    }

    /**
     * Balance 0 gives (0 + 1) / 2 * 241 = 120.5, which rounds to knob state 121.
     */
    private void setBalance(){
        if(is_selected_15) {
            knbBalance.setState(getProgressFromBalance(currentPreset.getEqSettings().getBalance()));
        }else{
            knbBalance.setState(getProgressFromBalance(currentPreset.getEqSettings().getBalance()));
        }
    }

    /**
     * Gain 0 gives (0 + 12) / 24 * 241 = 120.5, rounded to state 121; gain 12 gives state 241.
     */
    private void setGain(){
        if(is_selected_15){
            knbGain.setState(getProgressFromGain(currentPreset.getEqSettings().getGain()));
        }else{
            knbGain.setState(getProgressFromGain(currentPreset.getEqSettings().getGain()));
        }
    }

    /**
     * Uses its parameter rather than the field to choose the mode, rebuilds the band data from the
     * sliders, then resets the spline preset on every call after the first.
     */
    public void onLevelChange(boolean is_selected_15) {
        if(is_selected_15) {
            doLevelChange15();
        }else{
            doLevelChange10();
        }

        if (is1stlevelChange) {
            is1stlevelChange = false;
        } else {
            mListener.resetSplineFragmentPreset();
        }
    }

    /**
     * Builds a new array with one band per 10-band slider, at the fixed frequency, the slider's
     * gain and a third value of 2, and replaces the settings' band data with it; needs
     * levelViews10 filled first.
     */
    private void doLevelChange10(){
        int bandList_length = FREQUENCY_LIST_10.length;
        NeBandParameter[] bandData = new NeBandParameter[bandList_length];
        for(int i = 0; i<bandList_length; i++) {
            bandData[i] = new NeBandParameter(FREQUENCY_LIST_10[i], levelViews10[i].getBand(), 2f);
        }
        currentPreset.getEqSettings().setBandData(bandData);

        mListener.onGraphEQChange(currentPreset, is_selected_15);
        setGraph10();
    }

    /**
     * 15-band counterpart of doLevelChange10; the result always holds 15 bands.
     */
    private void doLevelChange15(){
        int bandList_length = FREQUENCY_LIST_15.length;
        NeBandParameter[] bandData = new NeBandParameter[FREQUENCY_LIST_15.length];
        for(int i = 0; i< bandList_length; i++) {
            bandData[i] = new NeBandParameter(FREQUENCY_LIST_15[i], levelViews15[i].getBand(), 2f);
        }
        currentPreset.getEqSettings().setBandData(bandData);

        mListener.onGraphEQChange(currentPreset, is_selected_15);
        setGraph15();
    }

    /**
     * Each call drops the old graph and adds a new one built from the current settings.
     */
    private void setGraph10(){
        lnGraphContainer10.removeAllViews();
        GraphView10 mGraph10 = new GraphView10(getActivity(), currentPreset.getEqSettings());
        lnGraphContainer10.addView(mGraph10);
    }

    private void setGraph15(){
        lnGraphContainer15.removeAllViews();
        GraphView15 mGraph15 = new GraphView15(getActivity(), currentPreset.getEqSettings());
        lnGraphContainer15.addView(mGraph15);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnGraphFragmentInteractionListener) {
            mListener = (OnGraphFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPresetFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Converts a balance knob state to -1..+1 over 241 steps.
     */
    private float getBalanceFromProgress(int progress) {
        final float MIN_BALANCE_VALUE = -1f;
        final float MAX_BALANCE_VALUE = 1f;
        final int MAX_BALANCE_LEVEL = 241;

        float val = calcFloatValue(progress, MIN_BALANCE_VALUE, MAX_BALANCE_VALUE, MAX_BALANCE_LEVEL);
        return val;
    }

    /**
     * Inverse of getBalanceFromProgress, rounded to a whole knob state.
     */
    private int getProgressFromBalance(float balance) {
        final float MIN_BALANCE_VALUE = -1f;
        final float MAX_BALANCE_VALUE = 1f;
        final int MAX_BALANCE_LEVEL = 241;

        int val = calcProgress(balance, MIN_BALANCE_VALUE, MAX_BALANCE_VALUE, MAX_BALANCE_LEVEL);
        return val;
    }

    /**
     * Converts a gain knob state to -12..+12 over 241 steps.
     */
    private float getGainFromProgress(int progress) {
        final float MIN_GAIN_VALUE = -12f;
        final float MAX_GAIN_VALUE = 12f;
        final int MAX_GAIN_LEVEL = 241;

        float val = calcFloatValue(progress, MIN_GAIN_VALUE, MAX_GAIN_VALUE, MAX_GAIN_LEVEL);
        return val;
    }

    /**
     * Inverse of getGainFromProgress, rounded to a whole knob state.
     */
    private int getProgressFromGain(float gain) {
        final float MIN_GAIN_VALUE = -12f;
        final float MAX_GAIN_VALUE = 12f;
        final int MAX_GAIN_LEVEL = 241;

        int val = calcProgress(gain, MIN_GAIN_VALUE, MAX_GAIN_VALUE, MAX_GAIN_LEVEL);
        return val;
    }

    /**
     * Linear map: pct 0 gives min and pct equal to range gives max; with range 241 and -12..12,
     * pct 60 gives -12 + 60/241 * 24 ≈ -6.02.
     */
    private float calcFloatValue(int pct, float min, float max, int range) {
        float d = (float) pct / (float) range * (max - min);
        return min + d;
    }

    /**
     * Math.round sends halves up, so 120.5 becomes 121; values outside min..max give states
     * outside 0..range, since nothing clamps them.
     */
    private int calcProgress(float value, float min, float max, int range) {
        float d = (value - min) / (max - min) * (float) range;
        return Math.round(d);
    }

    /**
     * Going through BigDecimal of Float.toString rounds the decimal text, half away from zero, to
     * one place; 0.502 gives "+0.5" and -3.25 gives "-3.3", and any value not below zero gets a
     * "+" prefix.
     */
    private String getValueString(float value) {
        BigDecimal b = new BigDecimal(Float.toString(value));
        int scale = 1; //number of decimal places
        BigDecimal roundedValue = b.setScale(scale, BigDecimal.ROUND_HALF_UP);
        float fff = roundedValue.floatValue();
        String ret;
        if (fff >= 0) {
            ret = "+" + fff;
        }else {
            ret = Float.toString(fff);
        }
        return ret;
    }

    /**
     * Store current preset.
     */
    private void storeCurrentPreset() {
        // Persists currentPreset as the manager's current preset; getCurrentPreset reads it back
        // from the same manager.
        final PresetManager manager = PresetManager.sharedManager(getActivity());

        manager.storeCurrentPreset(currentPreset);

    }

    /**
     * Get current preset.
     */
    public Preset getCurrentPreset() {
        PresetManager manager = PresetManager.sharedManager(getActivity());

        return manager.getCurrentPreset();
    }

    /**
     * Get default preset.
     */
    public Preset getDefaultPreset() {
        PresetManager manager = PresetManager.sharedManager(getActivity());

        return manager.getDefaultPreset();
    }

    /**
     * Scrolls the band area by hand and, on phones, rounds the header and footer corners on the
     * side that has hit its scroll limit.
     */
    class MyGestureListener  extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, float distanceY) {
            // The scroll is posted, so it runs later on the view's message queue.
            scrlContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The new horizontal offset is the current one minus distanceX; the vertical
                    // offset is kept.
                    scrlContainer.scrollTo(Math.round(scrlContainer.getScrollX() - distanceX), scrlContainer.getScrollY());
                    if (isTablet != true){
                        // At the left limit the left corners are rounded, at the right limit the
                        // right ones, and between them both bars get a flat gray.
                        if(!scrlContainer.canScrollHorizontally(-1)) {
                            rlHeaderTop.setBackground(getResources().getDrawable(R.drawable.graphic_view_top_back_left_round, null));
                            rlFooterTop.setBackground(getResources().getDrawable(R.drawable.graphic_view_bottom_back_left_round, null));

                        }else if (!scrlContainer.canScrollHorizontally(1)){
                            rlHeaderTop.setBackground(getResources().getDrawable(R.drawable.graphic_view_top_back_right_round, null));
                            rlFooterTop.setBackground(getResources().getDrawable(R.drawable.graphic_view_bottom_back_right_round, null));
                        }else{
                            rlHeaderTop.setBackgroundColor(getResources().getColor(R.color.background_gray));
                            rlFooterTop.setBackgroundColor(getResources().getColor(R.color.background_gray));
                        }
                    }
                }
            });
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    //Preset er load tak auto UI te set kora
    private void adjustCurrentSliderFromSetting(NeEqualizerSettings settings) {
        // For each active slider it looks for a stored band with the same whole-number frequency
        // and uses its gain; failing that, it tracks the nearest stored bands below and above and
        // interpolates. The new array replaces the band data and is stored, so the preset ends
        // with one band per active slider.
        Log.v("mytesting7070", "SETTINGS ER LENGTH: " + settings.getBandData().length );

        NeBandParameter bandParam = null;
        float[] frequencyList;
        int frequencyArrayLength;
        LevelView[] levelViews;

        if (is_selected_15){
            frequencyList = FREQUENCY_LIST_15;
            levelViews = levelViews15;
            frequencyArrayLength = Constant.BAND_15_ARRAY_LENGTH;
        }else{
            frequencyList = FREQUENCY_LIST_10;
            levelViews = levelViews10;
            frequencyArrayLength = Constant.BAND_10_ARRAY_LENGTH;
        }

        NeBandParameter[] bandParamList = new NeBandParameter[frequencyArrayLength];

        for (int i = 0; i < levelViews.length; i++) {
            LevelView seekBar = levelViews[i];
            float freq = frequencyList[i];
            boolean isFound = false;

            // nearest stored bands below and above the current frequency
            BandParam bpl = new BandParam(Float.MIN_VALUE, 0.0f);
            // If no stored band lies above the slider, this sentinel keeps Float.MAX_VALUE with
            // gain 0.
            BandParam bph = new BandParam(Float.MAX_VALUE, 0.0f);

            // frequency list hoy eta exist korle oigulo use korbe
            for (int j = 0; j < settings.getBandData().length; j++) {
                // Each stored band is copied into a fresh object, so bandParamList never holds the
                // settings' own band instances.
                bandParam = new NeBandParameter(0.0f, 0.0f, 0.0f);
                settings.getBandDataAtIndex(j).copyTo(bandParam);

                float tempFreq = bandParam.getFrequency();

                //frequency mile jaoya after store
                if ((int) tempFreq == (int) freq) {
                    seekBar.setBand(bandParam.getGain());
                    bandParamList[i] = bandParam;
                    isFound = true;
                    break;
                }

                // if frequency greater than current but less than the upper band found so far
                if (tempFreq < bph.freq && tempFreq > freq) {
                    bph.freq = tempFreq;
                    bph.gain = bandParam.getGain();
                }

                // if frequency less than current but greater than the lower band found so far
                if (tempFreq > bpl.freq && tempFreq < freq) {
                    bpl.setFreq(tempFreq);
                    bpl.setGain(bandParam.getGain());
                }
            }

            // if not found, we must use approximately calculated gain as
            // band's freq which is not exist on frequency list.
            if (!isFound) {
                // For a slider frequency strictly between two stored bands the gain is linearly
                // interpolated from its neighbours. For example, with stored bands at 500 Hz
                // (gain 3) and 1000 Hz (gain 6), the 630 Hz slider gets 3 + 3 * 130 / 500 = 3.78,
                // so it is set to 3.7.
                float rate = (freq - bpl.getFreq()) / (bph.getFreq() - bpl.getFreq());
                // With no stored band below, bpl keeps Float.MIN_VALUE and gain 0; a 25 Hz slider
                // whose lowest stored band is 32 Hz at gain 4 gets rate ≈ 0.78 and gain 3.125.
                // With no band above, rate is near zero and the lower neighbour's gain is kept,
                // roughly.
                float tempFloat = bpl.getGain() + (bph.getGain() - bpl.getGain()) * rate;
                // Truncates toward zero at one decimal: 3.125 gives 3.1 and -3.78 gives -3.7.
                float gain2 = (int) (tempFloat * 10) / 10.0f;

                seekBar.setBand(gain2);
                // Interpolated bands take the slider's own frequency and the same third value of 2
                // used in doLevelChange10/15.
                bandParam = new NeBandParameter(freq, gain2, 2f);

                bandParamList[i] = bandParam;
            }
        }

        currentPreset.getEqSettings().setBandData(bandParamList);
        storeCurrentPreset();
    }

    /**
     * Holds the frequency and gain of the nearest stored neighbour found so far during the search.
     */
    private static class BandParam {
        private float freq = 0.0f;
        private float gain = 0.0f;

        public BandParam(float freq, float gain) {
            this.freq = freq;
            this.gain = gain;
        }

        public float getFreq() {
            return freq;
        }

        public float getGain() {
            return gain;
        }

        public void setFreq(float freq) {
            this.freq = freq;
        }

        public void setGain(float gain) {
            this.gain = gain;
        }
    }

}

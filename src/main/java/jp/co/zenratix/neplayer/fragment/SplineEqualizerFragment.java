/*
 * Hosts a spline-curve equalizer editor. When its view is built, it takes the preset from
 * tempPreset if that is set, or else asks PresetManager for the current preset, then places a
 * SplineView over that preset's settings. Each curve edit comes back through OnEQChange, which can
 * show gain and frequency text, then forwards the settings to the host activity and stores the
 * preset through PresetManager. The reset, flatten and save buttons rebuild the curve or store the
 * preset in the same way. The host must implement OnSplineFragmentInteractionListener, because
 * every callback uses mListener directly.
 */
package jp.co.zenratix.neplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.equalizer.Utils.PresetManager;
import jp.co.zenratix.neplayer.equalizer.models.Preset;
import jp.co.zenratix.neplayer.fragment.dialog.AddEQDialogFragment;
import jp.co.zenratix.neplayer.splineGraph.views.SplineView;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

public class SplineEqualizerFragment extends Fragment implements SplineView.EQChangeListener {
    private SplineEqualizerFragment.OnSplineFragmentInteractionListener mListener;

    private LinearLayout lnSplineViewHolder;
    private TextView tvBand, tvFreq;
    private SplineView.EQChangeListener eqChangeListener;
    private NeEqualizerSettings eqSettings10;

    private Preset currentPreset;
    /**
     * storeCurrentPreset sets this each time it runs. When it is non-null, onCreateView reuses it
     * instead of asking PresetManager, so a rebuilt view shows the last stored preset.
     */
    public Preset tempPreset;

    public interface OnSplineFragmentInteractionListener {
        void onSplineEQChange(final NeEqualizerSettings eqSettings);
        void onSavePresetFromSpline(final Preset preset);
    }

    public SplineEqualizerFragment() {
    }

    public static SplineEqualizerFragment newInstance() {
        SplineEqualizerFragment fragment = new SplineEqualizerFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_spline_equalizer, container, false);
        // On a first build, tempPreset is still null and the preset comes from PresetManager.
        // After any edit, the stored copy is used.
        if (tempPreset == null ){
            currentPreset = getCurrentPreset();
        }else {
            currentPreset = tempPreset;
        }
        // Only the first SplineView edits these settings. The reset and flatten handlers build new
        // views from currentPreset instead.
        eqSettings10 = currentPreset.getEqSettings();
        // Kept in a field because inside the anonymous click handlers below, this would refer to
        // the click listener and not to the fragment.
        eqChangeListener = this;
        setUI(rootView);
        return rootView;
    }

    private void setUI(View rootView) {
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(currentPreset.getEqSettings().getEqualizerName());
        tvBand = rootView.findViewById(R.id.tvBand);
        tvFreq = rootView.findViewById(R.id.tvFreq);

        lnSplineViewHolder = rootView.findViewById(R.id.lnSplineViewHolder);
        SplineView ivSplineView = new SplineView(getActivity(), this, eqSettings10);
        lnSplineViewHolder.addView(ivSplineView);

        ImageView ivRefresh  = rootView.findViewById(R.id.ivRefresh);
        ImageView ivStraight  = rootView.findViewById(R.id.ivStraight);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder is emptied before each new SplineView is added, so only one curve
                // view is ever shown.
                lnSplineViewHolder.removeAllViews();
                currentPreset = getDefaultPreset();

                SplineView ivSplineView = new SplineView(getActivity(), eqChangeListener, currentPreset.getEqSettings());
                lnSplineViewHolder.addView(ivSplineView);
                mListener.onSplineEQChange(getDefaultPreset().getEqSettings());
                // Persists the default preset as current and refreshes tempPreset, so a recreated
                // view starts from the reset curve.
                storeCurrentPreset();
            }
        });

        ivStraight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lnSplineViewHolder.removeAllViews();
                NeEqualizerSettings eqs = currentPreset.getEqSettings();
                eqs.setGain(0);
                eqs.setBalance(0);
                // Keep only the first and last bands, flattened to 0 dB
                NeBandParameter[] bandData = eqs.getBandData();
                // For example, with 10 bands, bands 0 and 9 are copied into a new two-element
                // array. Their gains are then zeroed, giving a flat two-point curve. With a single
                // band, both copies come from that band.
                NeBandParameter[] bands = new NeBandParameter[2];
                bands[0] = new NeBandParameter(0,0,0);
                bands[1] = new NeBandParameter(0,0,0);
                bandData[0].copyTo(bands[0]);
                bandData[bandData.length-1].copyTo(bands[1]);
                eqs.setBandData(bands);
                // This loop runs over the two bands just installed, not the original band list.
                for (int i = 0; i < eqs.getBandData().length; i++){
                    eqs.getBandDataAtIndex(i).setGain(0);
                }

                SplineView ivSplineView = new SplineView(getActivity(), eqChangeListener, eqs);
                lnSplineViewHolder.addView(ivSplineView);
                mListener.onSplineEQChange(eqs);
                storeCurrentPreset();
            }
        });

        ImageView ivSave = rootView.findViewById(R.id.ivSave);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preset is stored first, so the manager's current preset matches the curve on
                // screen before the save dialog opens.
                storeCurrentPreset();
                AddEQDialogFragment fragment = AddEQDialogFragment.newInstance();
                fragment.showDialogIfNeeds(getActivity().getSupportFragmentManager(), null, Constant.EQ_SAVING_KEY);
            }
        });
    }

    /**
     * Gain keeps at most one decimal and gets a "+" when it is zero or positive, so 3.0 shows as
     * "+3dB". Frequencies below 1000 show as whole Hz. Higher ones are divided by 1000 and shown
     * with exactly two decimals, so 2500 shows as "2.50kHz". Separators follow the default locale.
     */
    private void showEqValues(final float fGain, final float fFreq) {
        DecimalFormat decimalFormat1 = new DecimalFormat();
        decimalFormat1.setMaximumFractionDigits(1);
        if (fGain < 0)
            tvBand.setText(decimalFormat1.format(fGain) + "dB");
        else
            tvBand.setText("+" + decimalFormat1.format(fGain) + "dB");

        if (fFreq < 1000) {
            decimalFormat1.setMaximumFractionDigits(0);
            tvFreq.setText(decimalFormat1.format(fFreq) + "Hz");
        } else {
            decimalFormat1.setMaximumFractionDigits(2);
            decimalFormat1.setMinimumFractionDigits(2);
            tvFreq.setText(decimalFormat1.format(fFreq / 1000) + "kHz");
        }
    }

    /**
     * Writes currentPreset to the manager, then reads the manager's current preset back into
     * tempPreset for later view rebuilds.
     */
    private void storeCurrentPreset() {
        PresetManager presetManager = PresetManager.sharedManager(getActivity());
        presetManager.storeCurrentPreset(currentPreset);
        tempPreset = getCurrentPreset();
    }

    public Preset getCurrentPreset() {
        PresetManager presetManager = PresetManager.sharedManager(getActivity());
        return presetManager.getCurrentPreset();
    }

    public Preset getDefaultPreset() {
        PresetManager presetManager = PresetManager.sharedManager(getActivity());
        return presetManager.getDefaultPreset();
    }

    @Override
    public void OnEQChange(final float fGain, final float fFreq, final NeEqualizerSettings eqs, boolean displayValues) {
        if (displayValues) {
            showEqValues(fGain, fFreq);
        }
        mListener.onSplineEQChange(eqs);
        storeCurrentPreset();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without the listener fails at once, instead of failing later at
        // the first curve change.
        if (context instanceof OnSplineFragmentInteractionListener) {
            mListener = (OnSplineFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPresetFragmentInteractionListener");
        }
    }
}

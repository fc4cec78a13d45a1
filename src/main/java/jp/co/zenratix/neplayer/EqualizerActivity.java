/*
 * Hosts three equalizer editors (preset list, graphic and spline) in one fragment container and
 * swaps them when one of three image tabs is tapped, lighting only that tab and setting the
 * matching title. The fragments report back through the listener methods here. Each change is
 * stored as the current preset through PresetManager and pushed to playback with
 * getMediaBrowserHelper().setEqualizer. Custom presets are kept as one Gson JSON list in
 * AppPreferenceManager, rewritten whole on every save. onCreate must bind views and build
 * fragments in setUI before setTabs attaches the handlers, and only then fire the initial tab's
 * click.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.equalizer.Utils.PresetManager;
import jp.co.zenratix.neplayer.equalizer.adapters.PresetAdapter;
import jp.co.zenratix.neplayer.equalizer.models.Preset;
import jp.co.zenratix.neplayer.equalizer.views.LevelView;
import jp.co.zenratix.neplayer.fragment.GraphEqualizerFragment;
import jp.co.zenratix.neplayer.fragment.PresetEqualizerFragment;
import jp.co.zenratix.neplayer.fragment.SplineEqualizerFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeEqualizerSettings;

public class EqualizerActivity extends AppBaseActivity implements PresetEqualizerFragment.OnPresetFragmentInteractionListener,
        GraphEqualizerFragment.OnGraphFragmentInteractionListener, SplineEqualizerFragment.OnSplineFragmentInteractionListener,
        PresetAdapter.OnPresetInteractionListener, LevelView.OnLevelViewChangeListener {

    /*EXTERNAL PARAMS*/
    public static final String PARAM_INITIAL_TYPE = "PARAM_INITIAL_TYPE";
    /**
     * Values for the PARAM_INITIAL_TYPE extra. onCreate clicks the matching tab, and a missing
     * extra falls back to INITIAL_TYPE_PRESET.
     */
    public static final int INITIAL_TYPE_PRESET = 0;
    public static final int INITIAL_TYPE_GRAPHIC = 1;
    public static final int INITIAL_TYPE_SPLINE = 2;


    /*DATA PARAMS*/
    private int mParamInitialType;
    /**
     * The tab currently lit, compared by reference in the click handlers so that tapping the
     * active tab does nothing. It is still null when onCreate fires the initial click, so that
     * click always goes through.
     */
    private ImageView ivSelectedTab;
    /**
     * Built anew on every tap of the graphic tab and null until the first one, so onLevelChange
     * forwards nothing before then. The preset and spline fragments are built once in setUI and
     * reused.
     */
    private GraphEqualizerFragment graphEqualizerFragment;
    private PresetEqualizerFragment presetEqualizerFragment;
    private SplineEqualizerFragment splineEqualizerFragment;

    /*UI*/
    private TextView tvTitle;
    private FrameLayout fragmentContainer;
    private ImageView ivPreset;
    private ImageView ivGraph;
    private ImageView ivSpline;

    /**
     * The enable toggle: image level 1 shows on and 0 shows off, mirroring the persisted flag.
     */
    private ImageButton imageButtonSwitch;

    /**
     * Puts all three tabs on their off image so that doSelectionTab then turns on exactly one.
     */
    private void doDeselectionTab(){
        ivPreset.setImageDrawable(getResources().getDrawable(R.drawable.btn_preset_off));
        ivGraph.setImageDrawable(getResources().getDrawable(R.drawable.btn_graphics_off));
        ivSpline.setImageDrawable(getResources().getDrawable(R.drawable.btn_spline_off));
    }

    /**
     * The equals checks pick the on image, and any tab that is neither preset nor graphic gets the
     * spline image. The container is then replaced by targetFragment, so whichever fragment was
     * shown is dropped. The title is set by the click handlers before this call, not here.
     */
    private void doSelectionTab(ImageView targetTab, Fragment targetFragment){
        doDeselectionTab();
        ivSelectedTab = targetTab;
        if (ivSelectedTab.equals(ivPreset)){
            targetTab.setImageDrawable(getResources().getDrawable(R.drawable.btn_preset_on));
        }
        else if(ivSelectedTab.equals(ivGraph)){
            targetTab.setImageDrawable(getResources().getDrawable(R.drawable.btn_graphics_on));
        }
        else{
            targetTab.setImageDrawable(getResources().getDrawable(R.drawable.btn_spline_on));
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, targetFragment);
        transaction.commit();
    }

    /**
     * The R.bool.isTablet resource picks a fixed orientation: landscape when true, portrait
     * otherwise.
     */
    private void setScreenorientation(){
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    private void setTabs(){
        ivPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler ignores taps on the tab that is already selected.
                if (ivSelectedTab != ivPreset){
                    tvTitle.setText(getResources().getString(R.string.PRESET_EQUALIZER));
                    doSelectionTab(ivPreset, presetEqualizerFragment);
                }
            }
        });

        ivGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivSelectedTab != ivGraph){
                    // Unlike the other two tabs, the graphic tab gets a new fragment on every
                    // switch, so no graphic fragment is reused.
                    graphEqualizerFragment = GraphEqualizerFragment.newInstance();
                    tvTitle.setText(getResources().getString(R.string.GRAPHIC_EQUALIZER));
                    doSelectionTab(ivGraph, graphEqualizerFragment);
                }
            }
        });

        ivSpline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivSelectedTab != ivSpline){
                    tvTitle.setText(getResources().getString(R.string.SPLINE_EQUALIZER));
                    doSelectionTab(ivSpline, splineEqualizerFragment);
                }
            }
        });
    }


    /**
     * Binds views, wires the enable toggle, builds the preset and spline fragments and shows the
     * preset one with its tab lit, leaving ivSelectedTab null.
     */
    private void setUI(){
        tvTitle = findViewById(R.id.tvTitle);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        ivPreset = findViewById(R.id.ivPreset);
        ivGraph = findViewById(R.id.ivGraph);
        ivSpline = findViewById(R.id.ivSpline);

        imageButtonSwitch = findViewById(R.id.imageButtonSwitch);
        imageButtonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored flag rather than from the button image, then updates the
                // image, the player and the stored flag together.
                boolean isEqualizerEnabled = AppPreferenceManager.sharedManager(EqualizerActivity.this).isEqualizerEnabled();
                if (!isEqualizerEnabled) {
                    imageButtonSwitch.setImageLevel(1);
                    getMediaBrowserHelper().setEqualizerEnabled(true);
                    AppPreferenceManager.sharedManager(EqualizerActivity.this).setEqualizerEnabled(true);
                } else {
                    imageButtonSwitch.setImageLevel(0);
                    getMediaBrowserHelper().setEqualizerEnabled(false);
                    AppPreferenceManager.sharedManager(EqualizerActivity.this).setEqualizerEnabled(false);
                }
            }
        });

        boolean isEqualizerEnabled = AppPreferenceManager.sharedManager(this).isEqualizerEnabled();
        if (isEqualizerEnabled) {
            imageButtonSwitch.setImageLevel(1);
        } else {
            imageButtonSwitch.setImageLevel(0);
        }

        presetEqualizerFragment = PresetEqualizerFragment.newInstance();
        splineEqualizerFragment = SplineEqualizerFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, presetEqualizerFragment);
        transaction.commit();

        ivPreset.setImageDrawable(getResources().getDrawable(R.drawable.btn_preset_on));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        mParamInitialType = getIntent().getIntExtra(PARAM_INITIAL_TYPE, INITIAL_TYPE_PRESET);
        setScreenorientation();
        setUI();
        setTabs();
        // Any other value fires no click: the preset fragment from setUI stays shown, but
        // ivSelectedTab remains null.
        switch (mParamInitialType){
            case INITIAL_TYPE_PRESET:
                ivPreset.performClick();
                break;
            case INITIAL_TYPE_GRAPHIC:
                ivGraph.performClick();
                break;
            case INITIAL_TYPE_SPLINE:
                ivSpline.performClick();
                break;
        }
    }

    public Preset getCurrentPreset() {
        PresetManager presetManager = PresetManager.sharedManager(this);
        return presetManager.getCurrentPreset();
    }

    /**
     * Both callers below treat a null result as an empty list.
     */
    public ArrayList<Preset> getCustomPresets() {
        AppPreferenceManager appPreferenceManager = AppPreferenceManager.sharedManager(getApplicationContext());
        String json = appPreferenceManager.getCustomPresets();

        Gson gson = new Gson();
        ArrayList<Preset> eqPresetSettings = gson.fromJson(json, new TypeToken<ArrayList<Preset>>(){}.getType());

        return eqPresetSettings;
    }

    /**
     * Serialises the whole list and overwrites the stored JSON, so callers must pass every preset
     * to keep, as the read, append and store sequences below do.
     */
    public void storeCustomPresets(ArrayList<Preset> eqPresets) {
        Gson gson = new Gson();
        String json = gson.toJson(eqPresets);

        AppPreferenceManager appPreferenceManager = AppPreferenceManager.sharedManager(getApplicationContext());
        appPreferenceManager.setCustomPresets(json);
    }

    /**
     * Stores and applies the chosen preset, then drops the spline fragment's tempPreset, as
     * resetSplineFragmentPreset also does.
     */
    @Override
    public void onPresetSelected(Preset targetPreset) {
        PresetManager presetManager = PresetManager.sharedManager(this);
        presetManager.storeCurrentPreset(targetPreset);
        getMediaBrowserHelper().setEqualizer(targetPreset.getEqSettings());
        splineEqualizerFragment.tempPreset = null;
    }

    /**
     * Passes position minus one, so an adapter position of 3 reaches showEditDiolog as 2.
     */
    @Override
    public void onEditSelected(int position) {
        presetEqualizerFragment.showEditDiolog(position - 1);
    }

    /**
     * Dispatches on the dialog's target request code. For a save with OK and a current preset, it
     * copies that preset's settings into a new Preset named by the dialog's result, appends it to
     * the custom list and tells the preset fragment. OK with null settings does nothing. Rename
     * and delete act only on OK. Any other save result and any unknown code go to the base class.
     */
    @Override
    public void onResultDialogFragment(CustomDialogFragment dialog, String tag, Bundle bundle, int resultCode, Object result) {
        if (dialog.getTargetRequestCode() == Constant.EQ_SAVING_KEY) {
            Preset currentPreset = getCurrentPreset();
            if (resultCode == CustomDialogFragment.OK && currentPreset != null) {
                NeEqualizerSettings newSettings = currentPreset.getEqSettings();
                if (newSettings != null) {
                    Preset newPreset = new Preset(newSettings);
                    // result must be a String for save dialogs, or this cast throws.
                    newPreset.getEqSettings().setEqualizerName((String) result);
                    ArrayList<Preset> customPresets = getCustomPresets();
                    if (customPresets == null) {
                        customPresets = new ArrayList<>();
                    }
                    customPresets.add(newPreset);
                    storeCustomPresets(customPresets);
                    presetEqualizerFragment.onListChange(newPreset);

                }
            } else {
                super.onResultDialogFragment(dialog, tag, bundle, resultCode, result);
            }
        } else if (dialog.getTargetRequestCode() == Constant.EQ_NAME_CHANGE_KEY) {
            if (resultCode == CustomDialogFragment.OK) {
                presetEqualizerFragment.changeTitle(result.toString());
            }
        } else if (dialog.getTargetRequestCode() == Constant.EQ_DELETE_KEY) {
            if (resultCode == CustomDialogFragment.OK) {
                // After deleting, the activity closes and starts a new instance with no extra, so
                // it reopens on the preset tab with every fragment rebuilt.
                presetEqualizerFragment.deleteSelectedPreset();
                finish();
                Intent intent = new Intent(this, EqualizerActivity.class);
                startActivity(intent);
            }
        } else {
            super.onResultDialogFragment(dialog, tag, bundle, resultCode, result);
        }
    }

    /**
     * Shows the preset fragment again without changing the tab images, the title or ivSelectedTab.
     */
    @Override
    public void onPresetFragmentInteraction() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, presetEqualizerFragment);
        transaction.commit();
    }

    @Override
    public void onLevelChange(int bandIndex, float gain, boolean isPresetChange) {
        if(graphEqualizerFragment != null){
            graphEqualizerFragment.onLevelChange(isPresetChange);
        }
    }

    @Override
    public void onGraphEQChange(Preset newPreset, boolean isPresetChange) {
        PresetManager presetManager = PresetManager.sharedManager(this);
        presetManager.storeCurrentPreset(newPreset);
        getMediaBrowserHelper().setEqualizer(newPreset.getEqSettings());
    }

    @Override
    public void onSplineEQChange(NeEqualizerSettings newSettings) {
        // Edits the stored current preset in place, marking it default and swapping in the spline
        // settings, before storing and applying it.
        PresetManager presetManager = PresetManager.sharedManager(this);
        Preset currentPreset = presetManager.getCurrentPreset();
        currentPreset.setDefault(true);
        currentPreset.setEqSettings(newSettings);

        presetManager.storeCurrentPreset(currentPreset);
        getMediaBrowserHelper().setEqualizer(newSettings);
    }

    /**
     * Uses the same read, append and store steps as the save-dialog path, then refreshes the
     * preset list.
     */
    @Override
    public void onSavePresetFromSpline(Preset newPreset) {
        ArrayList<Preset> customPresets = getCustomPresets();
        if (customPresets == null) {
            customPresets = new ArrayList<>();
        }
        customPresets.add(newPreset);
        storeCustomPresets(customPresets);
        presetEqualizerFragment.onListChange(newPreset);
    }

    @Override
    public void resetSplineFragmentPreset() {
        splineEqualizerFragment.tempPreset = null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


}

/*
 * Stores and recalls equalizer presets as JSON strings in AppPreferenceManager, using Gson. One
 * lazily created instance holds the application context. Every read or write goes straight to the
 * preferences, so nothing is cached here. Built-in presets are rebuilt from the preset classes on
 * each getPresets call. Custom presets are saved as one whole list, and the selected preset is
 * saved on its own. getDefaultPreset ties these together by looking up the stored selection in
 * both lists.
 */
package jp.co.zenratix.neplayer.equalizer.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.equalizer.models.Preset;
import jp.co.zenratix.neplayer.equalizer.presets.Anison;
import jp.co.zenratix.neplayer.equalizer.presets.Bedroom;
import jp.co.zenratix.neplayer.equalizer.presets.Classic;
import jp.co.zenratix.neplayer.equalizer.presets.Club;
import jp.co.zenratix.neplayer.equalizer.presets.Jazz;
import jp.co.zenratix.neplayer.equalizer.presets.JazzF;
import jp.co.zenratix.neplayer.equalizer.presets.JazzV;
import jp.co.zenratix.neplayer.equalizer.presets.Metal;
import jp.co.zenratix.neplayer.equalizer.presets.Pop;
import jp.co.zenratix.neplayer.equalizer.presets.Rock;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;

public class PresetManager {
    private Context mContext;
    private static PresetManager sSharedManager;

    private PresetManager(Context context) {
        // Keeping the application context means the singleton holds no reference to whichever
        // Activity first created it.
        mContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static PresetManager sharedManager(Context context) {
        if (sSharedManager == null) {
            sSharedManager = new PresetManager(context);
        }
        return sSharedManager;
    }

    public Preset getCurrentPreset() {
        AppPreferenceManager appPreferenceManager = AppPreferenceManager.sharedManager(mContext);
        String currentPreset = appPreferenceManager.getCurrentPreset();
        // When nothing is stored yet, falls back to a new built-in Pop preset named Preset1, the
        // same entry getPresets puts first, without saving it.
        if (currentPreset.isEmpty()) {
            Pop pop = new Pop(mContext);
            Preset preset = new Preset(pop.getEqualizerSettings10(), "Preset1", true);
            return preset;
        }
        Gson gson = new Gson();
        Preset outputModel = gson.fromJson(currentPreset, Preset.class);
        return outputModel;
    }

    public ArrayList<Preset> getCustomPresets() {
        AppPreferenceManager appPreferenceManager = AppPreferenceManager.sharedManager(mContext);
        String sPresetStringList = appPreferenceManager.getCustomPresets();
        Gson gson = new Gson();
        // TypeToken keeps the ArrayList<Preset> element type at runtime, so Gson builds Preset
        // objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<Preset>>() {
        }.getType();
        ArrayList<Preset> presetList = gson.fromJson(sPresetStringList, listType);
        return presetList;
    }

    public Preset getDefaultPreset() {
        // Matching is by getUuid, not object identity, because getPresets builds new Preset
        // objects on every call. Built-in presets are searched before custom ones. When neither
        // list holds the stored uuid, the first built-in (Pop) is returned.
        Preset currentPreset = getCurrentPreset();

        List<Preset> presetList = getPresets();
        for (int i = 0; i < presetList.size(); i++) {
            Preset preset = presetList.get(i);
            if (currentPreset.getUuid().equals(preset.getUuid())) {
                return preset;
            }
        }

        List<Preset> customPresetList = getCustomPresets();
        for (int i = 0; i < customPresetList.size(); i++) {
            Preset preset = customPresetList.get(i);
            if (currentPreset.getUuid().equals(preset.getUuid())) {
                return preset;
            }
        }
        return presetList.get(0);
    }

    public List<Preset> getPresets() {
        Pop pop = new Pop(mContext);
        Anison anisan = new Anison(mContext);
        Rock rock = new Rock(mContext);
        Metal metal = new Metal(mContext);
        Club club = new Club(mContext);
        Bedroom bedroom = new Bedroom(mContext);
        Classic classic = new Classic(mContext);
        JazzF jazzf = new JazzF(mContext);
        JazzV jazzv = new JazzV(mContext);
        Jazz jazz = new Jazz(mContext);

        // The add order fixes each preset's index, and getDefaultPreset relies on Pop staying at
        // index 0 as its fallback.
        List<Preset> presetList = new ArrayList<>();
        presetList.add(new Preset(pop.getEqualizerSettings10(), "Preset1", true));
        presetList.add(new Preset(anisan.getEqualizerSettings10(), "Preset2", true));
        presetList.add(new Preset(rock.getEqualizerSettings10(), "Preset3", true));
        presetList.add(new Preset(metal.getEqualizerSettings10(), "Preset4", true));
        presetList.add(new Preset(club.getEqualizerSettings10(), "Preset5", true));
        presetList.add(new Preset(bedroom.getEqualizerSettings10(), "Preset6", true));
        presetList.add(new Preset(classic.getEqualizerSettings10(), "Preset7", true));
        presetList.add(new Preset(jazzf.getEqualizerSettings10(), "Preset8", true));
        presetList.add(new Preset(jazzv.getEqualizerSettings10(), "Preset9", true));
        presetList.add(new Preset(jazz.getEqualizerSettings10(), "Preset10", true));
        return presetList;
    }

    public void setCustomPresets(List<Preset> presetList) {
        Gson gson = new Gson();
        // The whole list replaces the previously stored value, so callers must pass every custom
        // preset they want kept, not only the new ones.
        String sPresetStringList = gson.toJson(presetList);
        AppPreferenceManager appPreferenceManager = AppPreferenceManager.sharedManager(mContext);
        appPreferenceManager.setCustomPresets(sPresetStringList);
    }

    public void storeCurrentPreset(Preset preset) {
        Gson gson = new Gson();
        // getCurrentPreset reads this back and deserializes the same JSON into a Preset.
        String sPreset = gson.toJson(preset);
        AppPreferenceManager appPreferenceManager = AppPreferenceManager.sharedManager(mContext);
        appPreferenceManager.setCurrentPreset(sPreset);
    }
}

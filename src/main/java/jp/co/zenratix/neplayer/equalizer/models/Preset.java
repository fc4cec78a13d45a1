/*
 * Bundles one equalizer settings object with a string identifier and a default flag. The first
 * constructor gives a new preset a random UUID and starts it as non-default. The second restores
 * all three values exactly as passed, and each setter later replaces one of them.
 */
package jp.co.zenratix.neplayer.equalizer.models;

import java.util.UUID;

import jp.co.zenratix.player.NeEqualizerSettings;

public class Preset {

    private String uuid;
    private boolean isDefault;
    private NeEqualizerSettings eqSettings;

    public Preset(NeEqualizerSettings neEqualizerSettings)
    {
        // A random UUID string, so every preset built this way gets a distinct identifier in
        // practice.
        uuid = UUID.randomUUID().toString();
        isDefault = false;
        eqSettings = neEqualizerSettings;
    }

    public Preset(NeEqualizerSettings neEqualizerSettings, String uuid, boolean isDefault) {
        this.uuid = uuid;
        eqSettings = neEqualizerSettings;
        this.isDefault = isDefault;
    }

    public NeEqualizerSettings getEqSettings() {
        return eqSettings;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setEqSettings(NeEqualizerSettings neEqualizerSettings) {
        eqSettings = neEqualizerSettings;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

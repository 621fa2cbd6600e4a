/*
 * Scene domain object holding a scene number, a multiple-usage flag and an optional list of
 * presets.
 */
package com.dradalor.lutronhome.model;

import java.util.ArrayList;
import java.util.List;

public class Scene extends DradalorDomainObject {
    private int sceneNumber;
    private boolean isMultipleUsage;

    public Scene(DradalorDomainObject parent, String name) {
        super(parent, DradalorObjectType.Scene, name);
    }

    public void setSceneNumber(int sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    private List<Preset> mPresets;

    public void setPresets(List<Preset> presetCollection) {
        mPresets = presetCollection;
    }

    public List<Preset> getPresets() {
        return mPresets;
    }

    /**
     * Creates the list on the first add, so getPresets returns null until then or after
     * setPresets(null). setPresets keeps the caller's list, so later adds go into that same list.
     */
    public void addPresetToCollection(Preset presetObj) {
        if (mPresets == null) {
            mPresets = new ArrayList<>();
        }
        mPresets.add(presetObj);
    }

    public void setMultipleUsage(boolean isMultipleUsage) {
        this.isMultipleUsage = isMultipleUsage;
    }

    public boolean isMultipleUsage() {
        return isMultipleUsage;
    }

    @Override
    public String toString() {
        return getName();
    }
}

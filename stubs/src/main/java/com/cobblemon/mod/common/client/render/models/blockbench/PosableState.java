// Stand-in for Cobblemon's PosableState (not served by any reachable registry): what a model is posed with.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class PosableState {
    private final Map<String, MatrixWrapper> locatorStates = new LinkedHashMap<>();
    private PosableModel currentModel;
    private Set<String> currentAspects = Set.of();
    private PoseType pose = PoseType.STAND;
    private float animationTicks;

    public Map<String, MatrixWrapper> getLocatorStates() {
        return this.locatorStates;
    }

    public PosableModel getCurrentModel() {
        return this.currentModel;
    }

    public void setCurrentModel(PosableModel currentModel) {
        this.currentModel = currentModel;
    }

    public void setCurrentAspects(Set<String> currentAspects) {
        this.currentAspects = currentAspects;
    }

    /**
     * The pose type is stored as given in this stub, unlike Cobblemon, which picks the first pose
     * of the current model that suits that type.
     */
    public void setPoseToFirstSuitable(PoseType pose) {
        this.pose = pose;
    }

    public float getAnimationTicks() {
        return this.animationTicks;
    }

    public void updatePartialTicks(float ticks) {
        this.animationTicks = ticks;
    }
}

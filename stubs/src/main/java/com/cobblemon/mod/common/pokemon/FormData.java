// Stand-in for Cobblemon's FormData (not served by any reachable registry): a form's aspects, scale and
// optional riding override.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FormData {
    private String name = "Normal";
    private List<String> aspects = new ArrayList<>();
    private Float baseScale;
    @SerializedName("riding")
    private RidingProperties _riding;
    transient Species species;

    public String getName() {
        return this.name;
    }

    public List<String> getAspects() {
        return this.aspects;
    }

    public float getBaseScale() {
        return this.baseScale != null ? this.baseScale : this.species.getBaseScale();
    }

    public RidingProperties getRiding() {
        return this._riding != null ? this._riding : this.species.getRiding();
    }

    RidingProperties ridingOverride() {
        return this._riding;
    }
}

// Stand-in for Cobblemon's Species (not served by any reachable registry): read from data/*/species JSON.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.riding.Seat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.class_2960;

public final class Species {
    private String name;
    private float baseScale = 1.0F;
    private RidingProperties riding = new RidingProperties();
    private List<FormData> forms = new ArrayList<>();
    private transient class_2960 resourceIdentifier;
    private transient FormData standardForm;

    public void initialize(class_2960 identifier) {
        this.resourceIdentifier = identifier;
        this.standardForm = new FormData();
        this.standardForm.species = this;
        this.forms.forEach(form -> form.species = this);
    }

    public class_2960 getResourceIdentifier() {
        return this.resourceIdentifier;
    }

    public String getName() {
        return this.name;
    }

    public float getBaseScale() {
        return this.baseScale;
    }

    public RidingProperties getRiding() {
        return this.riding;
    }

    public void setRiding(RidingProperties riding) {
        this.riding = riding;
    }

    public List<FormData> getForms() {
        return this.forms;
    }

    /** The first form all of whose aspects the Pokemon has, else the standard form. */
    public FormData getForm(Set<String> aspects) {
        for (FormData form : this.forms) {
            if (!form.getAspects().isEmpty() && aspects.containsAll(form.getAspects())) {
                return form;
            }
        }
        return this.standardForm;
    }

    /** Replaces every seat of the species and of its forms' riding overrides, as the client's copy does. */
    public void replaceSeats(UnaryOperator<Seat> copy) {
        this.riding.getSeats().replaceAll(copy);
        for (FormData form : this.forms) {
            if (form.ridingOverride() != null) {
                form.ridingOverride().getSeats().replaceAll(copy);
            }
        }
    }
}

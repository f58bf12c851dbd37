/*
 * Hooks the species-additions reload so that entries from the cobblemonrideplus namespace that set
 * the riding property are applied at the end of the reload, just before the reload observable
 * emits. A failure to apply any one of them aborts the reload. Afterwards it tidies form-level
 * riding overrides: seatless Galarian overrides on Rapidash and behaviour-less snowman overrides
 * on Snorlax are removed.
 */
package com.brarilia.cobblemonrideplus.mixin;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.SpeciesAdditions;

import java.util.Map;

import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SpeciesAdditions.class, remap = false)
public abstract class SpeciesAdditionsMixin {

    // Re-applies this mod's "riding" additions right before the reload is announced, so they win over other additions.
    @Inject(
        method = "reload(Ljava/util/Map;)V",
        at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/api/reactive/SimpleObservable;emit([Ljava/lang/Object;)V", shift = At.Shift.BEFORE),
        remap = false
    )
    private void cobblemonrideplus$applyRidingAdditionsLast(Map<class_2960, SpeciesAdditions.AdditionParameter> data, CallbackInfo ci) {
        for (Map.Entry<class_2960, SpeciesAdditions.AdditionParameter> entry : data.entrySet()) {
            // Only entries whose identifier namespace is cobblemonrideplus are considered here.
            if (!"cobblemonrideplus".equals(entry.getKey().method_12836())) {
                continue;
            }

            SpeciesAdditions.AdditionParameter parameter = entry.getValue();
            Species species = PokemonSpecies.getByIdentifier(parameter.getTargetIdentifier());
            // An entry targeting a species that is not loaded is skipped without failing the
            // reload.
            if (species == null) {
                continue;
            }

            for (SpeciesAdditions.Addition addition : parameter.getAdditions()) {
                // Only the riding property is applied by this hook; other properties in the same
                // entry are not touched here.
                if (!"riding".equals(addition.getProperty().getName())) {
                    continue;
                }

                try {
                    addition.getProperty().getSetter().call(species, addition.getValue());
                } catch (Exception exception) {
                    // A setter failure stops the whole reload, and the message carries the
                    // offending entry's identifier.
                    throw new IllegalStateException("Could not apply Ride+ riding data from " + entry.getKey(), exception);
                }

                // For a cobblemon:rapidash target, the Galarian cleanup runs after each riding
                // addition, so the Galarian form does not keep a seatless override of its own.
                if ("cobblemon".equals(parameter.getTargetIdentifier().method_12836()) && "rapidash".equals(parameter.getTargetIdentifier().method_12832())) {
                    cobblemonrideplus$clearEmptyGalarianRidingOverride(species);
                }
            }
        }

        // The Snorlax repair runs on every reload, whether or not any Ride+ entry was present.
        cobblemonrideplus$repairSnowmanSnorlaxRiding();
    }

    @Unique
    private static void cobblemonrideplus$repairSnowmanSnorlaxRiding() {
        Species species = PokemonSpecies.getByIdentifier(class_2960.method_12829("cobblemon:snorlax"));
        if (species == null) {
            return;
        }

        RidingProperties speciesRiding = species.getRiding();
        // Forms are changed only when the species riding data has at least one behaviour.
        if (speciesRiding.getBehaviours() == null || speciesRiding.getBehaviours().isEmpty()) {
            return;
        }

        // Drop snowman form overrides that carry seats but no behaviours, so the species riding data applies.
        for (FormData form : species.getForms()) {
            if (!form.getAspects().contains("snowman")) {
                continue;
            }

            FormDataRidingAccessor ridingAccessor = (FormDataRidingAccessor) form;
            RidingProperties formRiding = ridingAccessor.cobblemonrideplus$getRidingOverride();
            if (formRiding == null) {
                continue;
            }
            // An override with a non-null behaviours value, even an empty one, is kept. Only an
            // override with null behaviours and one or more seats is dropped; a null-behaviour
            // override with no seats stays.
            if (formRiding.getBehaviours() != null) {
                continue;
            }
            if (!formRiding.getSeats().isEmpty()) {
                ridingAccessor.cobblemonrideplus$setRidingOverride(null);
            }
        }
    }

    @Unique
    private static void cobblemonrideplus$clearEmptyGalarianRidingOverride(Species species) {
        for (FormData form : species.getForms()) {
            if (!form.getAspects().contains("galarian")) {
                continue;
            }

            FormDataRidingAccessor ridingAccessor = (FormDataRidingAccessor) form;
            RidingProperties formOverride = ridingAccessor.cobblemonrideplus$getRidingOverride();
            if (formOverride == null) {
                continue;
            }

            // Example: a Galarian form whose override lists zero seats has it set to null, while
            // one with two seats keeps its override.
            if (formOverride.getSeats().isEmpty()) {
                ridingAccessor.cobblemonrideplus$setRidingOverride(null);
            }
        }
    }
}

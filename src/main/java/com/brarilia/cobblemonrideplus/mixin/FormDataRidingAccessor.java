/*
 * Mixin accessor that exposes FormData's _riding field for reading and writing, which lets
 * SpeciesAdditionsMixin inspect a form's riding override and drop it by setting null.
 */
package com.brarilia.cobblemonrideplus.mixin;

import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.pokemon.FormData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = FormData.class, remap = false)
public interface FormDataRidingAccessor {

    @Accessor("_riding")
    RidingProperties cobblemonrideplus$getRidingOverride();

    @Accessor("_riding")
    void cobblemonrideplus$setRidingOverride(RidingProperties riding);
}

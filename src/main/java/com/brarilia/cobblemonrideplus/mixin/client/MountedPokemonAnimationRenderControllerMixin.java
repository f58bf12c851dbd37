/*
 * Runs after the mounted-animation setup on the client and adjusts each seat's locator matrix so
 * riders get an extra visual offset and rotation. For each passenger index, it takes a visual
 * profile or the matching live seat and finds a locator that the client delegate actually holds.
 * It then anchors the seat to an animated bone and applies offset and rotation overrides before
 * changing that locator's matrix in place. An index is skipped if it has no profile and no seat,
 * no usable locator, or only negligible adjustments.
 */
package com.brarilia.cobblemonrideplus.mixin.client;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.client.MountedPokemonAnimationRenderController;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatOffsetAccess;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatRotationAccess;
import com.brarilia.cobblemonrideplus.client.AnimatedBoneSeatAnchor;
import com.brarilia.cobblemonrideplus.client.SeatOffsetOverrides;
import com.brarilia.cobblemonrideplus.client.SeatRotationOverrides;
import com.brarilia.cobblemonrideplus.client.SeatVisualProfiles;
import com.brarilia.cobblemonrideplus.profile.RidePlusVisualSeatProfile;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MountedPokemonAnimationRenderController.class, remap = false)
public abstract class MountedPokemonAnimationRenderControllerMixin {
    /**
     * Injecting at the tail means setup has already filled the locator matrices for this frame, so
     * the changes here build on them.
     */
    @Inject(method = "setup", at = @At("TAIL"), remap = false)
    private void cobblemonrideplus$applyVisualSeatTransforms(PokemonEntity pokemon, float partialTickTime, CallbackInfo ci) {
        if (pokemon.method_5685().isEmpty()) {
            return;
        }

        // Locator states are read from the client delegate, so any other delegate type leaves the
        // rider transforms alone.
        if (!((Object) pokemon.getDelegate() instanceof PokemonClientDelegate delegate)) {
            return;
        }
        List<class_1297> passengers = pokemon.method_5685();
        List<Seat> liveSeats = pokemon.getSeats();

        for (int i = 0; i < passengers.size(); i++) {
            // There can be more passengers than live seats; those extra indices get a null seat
            // and rely on a profile alone.
            Seat liveSeat = i < liveSeats.size() ? liveSeats.get(i) : null;
            RidePlusVisualSeatProfile profile = SeatVisualProfiles.get(pokemon, i);
            if (liveSeat == null && profile == null) {
                continue;
            }

            // A profile's locator takes priority over the live seat's. If that locator is absent
            // from the delegate's map, the live seat's locator is used when the map has it.
            String locator = profile != null ? profile.locator() : liveSeat.getLocator();
            if (locator == null || locator.isBlank() || !delegate.getLocatorStates().containsKey(locator)) {
                // If the chosen locator is missing on the current renderer tree,
                // fall back to the live seat locator.
                if (liveSeat != null && liveSeat.getLocator() != null && delegate.getLocatorStates().containsKey(liveSeat.getLocator())) {
                    locator = liveSeat.getLocator();
                } else {
                    continue;
                }
            }

            class_243 offset;
            class_243 rotation;
            if (profile != null) {
                // Bone anchoring runs before the negligible-adjustment check below, so it happens
                // even when no offset or rotation follows.
                AnimatedBoneSeatAnchor.apply(pokemon, delegate, locator, profile.bone(), profile.boneAspect(), profile.boneTransform(), i);
                offset = profile.offset();
                rotation = profile.rotation();
            } else {
                AnimatedBoneSeatAnchor.apply(pokemon, delegate, liveSeat, i);
                offset = ((RidePlusSeatOffsetAccess) liveSeat).cobblemonrideplus$getVisualOffset();
                rotation = ((RidePlusSeatRotationAccess) liveSeat).cobblemonrideplus$getVisualRotation();
            }
            // Each override lookup gets the value chosen above, and its result replaces that
            // value.
            offset = SeatOffsetOverrides.get(pokemon, i, offset);
            rotation = SeatRotationOverrides.get(pokemon, i, rotation);
            // Values below 1e-12 count as zero, so a seat with neither adjustment leaves its
            // matrix untouched.
            if (offset.method_1027() < 1.0E-12 && rotation.method_1027() < 1.0E-12) {
                continue;
            }

            MatrixWrapper seatLocatorMatrix = delegate.getLocatorStates().get(locator);
            if (seatLocatorMatrix != null) {
                // The translation is applied before any rotation, so the offset is in the
                // locator's own frame and the rotation pivots around the shifted point.
                Matrix4f matrix = seatLocatorMatrix.getMatrix();
                if (offset.method_1027() >= 1.0E-12) {
                    matrix.translate((float) offset.field_1352, (float) offset.field_1351, (float) offset.field_1350);
                }
                if (rotation.method_1027() >= 1.0E-12) {
                    // The order is Y from the second component, then X from the first, then Z from
                    // the third, converted from degrees. Changing this order changes the final
                    // orientation.
                    matrix.rotateY((float) Math.toRadians(rotation.field_1351));
                    matrix.rotateX((float) Math.toRadians(rotation.field_1352));
                    matrix.rotateZ((float) Math.toRadians(rotation.field_1350));
                }
            }
        }
    }
}

/*
 * After the model updates its locators, rewrites each occupied seat's locator matrix with a Ride+
 * offset and rotation. Each passenger index is matched to the live seat at that index and to a
 * visual profile. The locator name comes from getSeatLocator, then from the profile or live seat,
 * and finally from the live seat's own locator. Bone anchoring runs through
 * AnimatedBoneSeatAnchor, the stored offset and rotation pass through the override lookups, and a
 * nonzero result is applied to the locator matrix by transformMatrix.
 */
package com.brarilia.cobblemonrideplus.mixin.client;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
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
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PosableModel.class, remap = false)
public abstract class PosableModelMixin {
    @Inject(method = "updateLocators", at = @At("TAIL"), remap = false)
    private void cobblemonrideplus$applyVisualSeatTransforms(class_1297 entity, PosableState state, CallbackInfo ci) {
        if (!(entity instanceof PokemonEntity pokemon) || pokemon.method_5685().isEmpty()) {
            return;
        }
        if (SeatVisualProfiles.isLostLoreIllusion(pokemon)) {
            return;
        }
        // Any state other than a PokemonClientDelegate is left untouched.
        if (!(state instanceof PokemonClientDelegate delegate)) {
            return;
        }

        // Each occupied seat is resolved independently, from the live seat and/or the visual profile.
        List<Seat> liveSeats = pokemon.getSeats();
        int occupiedSeats = pokemon.method_5685().size();
        for (int index = 0; index < occupiedSeats; index++) {
            // The seat list can be shorter than the passenger list; a missing entry becomes null
            // and the seat then relies on the profile alone.
            Seat liveSeat = index < liveSeats.size() ? liveSeats.get(index) : null;
            RidePlusVisualSeatProfile profile = SeatVisualProfiles.get(pokemon, index);
            // Past this check at least one of liveSeat and profile is non-null, which the locator
            // fallback and the else branch below depend on.
            if (liveSeat == null && profile == null) {
                continue;
            }

            class_1297 passenger = pokemon.method_5685().get(index);
            String locatorName = delegate.getSeatLocator(passenger);
            if (locatorName == null || locatorName.isBlank()) {
                // When profile is null, liveSeat is non-null by the check above, so this call
                // cannot hit a null seat.
                locatorName = profile != null ? profile.locator() : liveSeat.getLocator();
            }
            // A name absent from the model's locator states falls back to the live seat's locator;
            // with neither usable, the seat is skipped.
            if (locatorName == null || locatorName.isBlank() || !delegate.getLocatorStates().containsKey(locatorName)) {
                if (liveSeat == null
                        || liveSeat.getLocator() == null
                        || !delegate.getLocatorStates().containsKey(liveSeat.getLocator())) {
                    continue;
                }
                locatorName = liveSeat.getLocator();
            }

            class_243 storedOffset;
            class_243 storedRotation;
            if (profile != null) {
                // Profile-driven seat: anchor to the profile's bone, use the profile offset and
                // prefer a visual rotation stored on the live seat over the profile rotation.
                AnimatedBoneSeatAnchor.apply(pokemon, delegate, locatorName, profile.bone(), profile.boneAspect(), profile.boneTransform(), index);
                storedOffset = profile.offset();
                // A profile-only seat has no live seat, so it always takes the profile rotation.
                RidePlusSeatRotationAccess rotationAccess = liveSeat == null ? null : (RidePlusSeatRotationAccess) liveSeat;
                storedRotation = rotationAccess != null && rotationAccess.cobblemonrideplus$hasVisualRotation()
                    ? rotationAccess.cobblemonrideplus$getVisualRotation()
                    : profile.rotation();
            } else {
                // Live seat only: anchor it, then use the visual offset and rotation stored on the seat.
                AnimatedBoneSeatAnchor.apply(pokemon, delegate, liveSeat, index);
                storedOffset = ((RidePlusSeatOffsetAccess) liveSeat).cobblemonrideplus$getVisualOffset();
                storedRotation = ((RidePlusSeatRotationAccess) liveSeat).cobblemonrideplus$getVisualRotation();
            }
            // The stored values go to the override lookups together with the entity and seat
            // index, and only the returned values are applied.
            class_243 offset = SeatOffsetOverrides.get(pokemon, index, storedOffset);
            class_243 rotation = SeatRotationOverrides.get(pokemon, index, storedRotation);
            // Squared lengths below 1.0E-12 (lengths under 1.0E-6) count as zero; when both are
            // zero the matrix stays as the locator update left it.
            if (offset.method_1027() < 1.0E-12 && rotation.method_1027() < 1.0E-12) {
                continue;
            }

            MatrixWrapper locator = delegate.getLocatorStates().get(locatorName);
            if (locator != null) {
                cobblemonrideplus$transformMatrix(locator.getMatrix(), offset, rotation);
            }
        }
    }

    /**
     * Translates before rotating, so the offset runs along the locator's axes as they were before
     * the extra rotation; each part is skipped when its squared length is below 1.0E-12.
     */
    @Unique
    private static void cobblemonrideplus$transformMatrix(Matrix4f matrix, class_243 offset, class_243 rotation) {
        if (offset.method_1027() >= 1.0E-12) {
            matrix.translate((float) offset.field_1352, (float) offset.field_1351, (float) offset.field_1350);
        }
        if (rotation.method_1027() >= 1.0E-12) {
            // Rotation components are degrees, applied as Y, then X, then Z; for example (0, 90,
            // 0) turns the matrix 90 degrees about Y only. Reordering these calls changes the
            // result whenever more than one axis is nonzero.
            matrix.rotateY((float) Math.toRadians(rotation.field_1351));
            matrix.rotateX((float) Math.toRadians(rotation.field_1352));
            matrix.rotateZ((float) Math.toRadians(rotation.field_1350));
        }
    }
}

/*
 * Extends Cobblemon's network decoding of a Seat so that the Ride+ visual offset, optional
 * rotation, bone name, bone aspect and bone transform arrive with the seat on the receiving side.
 * It runs after the original decode has consumed Cobblemon's own fields, so it reads from the
 * buffer position where SeatMixin's encode hook appended its data.
 */
package com.brarilia.cobblemonrideplus.mixin;

import com.cobblemon.mod.common.api.riding.Seat;
import com.brarilia.cobblemonrideplus.api.RidePlusBoneTransform;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatBoneAccess;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatOffsetAccess;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatRotationAccess;

import net.minecraft.class_243;
import net.minecraft.class_9129;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.cobblemon.mod.common.api.riding.Seat$Companion", remap = false)
public abstract class SeatCompanionMixin {

    // Reads the extra fields in the same order SeatMixin writes them.
    @Inject(method = "decode", at = @At("RETURN"), remap = false)
    private void cobblemonrideplus$decodeVisualTransform(class_9129 buffer, CallbackInfoReturnable<Seat> cir) {
        Seat seat = cir.getReturnValue();
        if (seat == null) {
            return;
        }
        ((RidePlusSeatOffsetAccess) seat).cobblemonrideplus$setVisualOffset(cobblemonrideplus$readVec3(buffer));
        RidePlusSeatRotationAccess rotationAccess = (RidePlusSeatRotationAccess) seat;
        // The rotation vector is read even when the flag is false, because the encoder always
        // writes one; skipping it would shift every field read after it.
        boolean hasRotation = buffer.readBoolean();
        class_243 rotation = cobblemonrideplus$readVec3(buffer);
        if (hasRotation) {
            rotationAccess.cobblemonrideplus$setVisualRotation(rotation);
        } else {
            rotationAccess.cobblemonrideplus$clearVisualRotation();
        }
        RidePlusSeatBoneAccess boneAccess = (RidePlusSeatBoneAccess) seat;
        boneAccess.cobblemonrideplus$setBone(buffer.method_19772());
        boneAccess.cobblemonrideplus$setBoneAspect(buffer.method_19772());
        // Argument order is translation, rotation, translation offset, rotation offset, then
        // smoothing, which matches the write order in SeatMixin.
        boneAccess.cobblemonrideplus$setBoneTransform(new RidePlusBoneTransform(
            cobblemonrideplus$readVec3(buffer),
            cobblemonrideplus$readVec3(buffer),
            cobblemonrideplus$readVec3(buffer),
            cobblemonrideplus$readVec3(buffer),
            buffer.readDouble()
        ));
    }

    @Unique
    private static class_243 cobblemonrideplus$readVec3(class_9129 buffer) {
        // Components are read as three doubles in x, y, z order.
        return new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }
}

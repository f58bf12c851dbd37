/*
 * Adds Ride+ data to Cobblemon's Seat: a visual offset, an optional visual rotation, a bone name,
 * a bone aspect and a bone transform. These values are exposed through the three Ride+ access
 * interfaces and carried in seat JSON under the ridePlus* keys. Every getter substitutes a default
 * for null, so callers get a zero vector, an empty string or an identity transform instead of
 * null. The rotation field alone keeps null to mean unset, and hasVisualRotation reports that
 * state. The encode hook appends these values after Cobblemon's own seat encoding, and
 * SeatCompanionMixin reads them back in the same order.
 */
package com.brarilia.cobblemonrideplus.mixin;

import com.cobblemon.mod.common.api.riding.Seat;
import com.google.gson.annotations.SerializedName;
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Seat.class, remap = false)
public abstract class SeatMixin implements RidePlusSeatOffsetAccess, RidePlusSeatRotationAccess, RidePlusSeatBoneAccess {

    @Unique
    @SerializedName("ridePlusOffset")
    private class_243 cobblemonrideplus$visualOffset;

    @Unique
    @SerializedName("ridePlusBone")
    private String cobblemonrideplus$bone;

    @Unique
    @SerializedName("ridePlusBoneAspect")
    private String cobblemonrideplus$boneAspect;

    @Unique
    @SerializedName("ridePlusBoneTransform")
    private RidePlusBoneTransform cobblemonrideplus$boneTransform;

    /**
     * Null here means no rotation was given, which is distinct from an explicit zero rotation;
     * only clearVisualRotation writes null back.
     */
    @Unique
    @SerializedName("ridePlusRotation")
    private class_243 cobblemonrideplus$visualRotation;

    @Override
    public class_243 cobblemonrideplus$getVisualOffset() {
        return this.cobblemonrideplus$visualOffset == null ? class_243.field_1353 : this.cobblemonrideplus$visualOffset;
    }

    @Override
    public void cobblemonrideplus$setVisualOffset(class_243 value) {
        this.cobblemonrideplus$visualOffset = value == null ? class_243.field_1353 : value;
    }

    @Override
    public String cobblemonrideplus$getBone() {
        return this.cobblemonrideplus$bone == null ? "" : this.cobblemonrideplus$bone;
    }

    @Override
    public void cobblemonrideplus$setBone(String value) {
        this.cobblemonrideplus$bone = value == null ? "" : value;
    }

    @Override
    public String cobblemonrideplus$getBoneAspect() {
        return this.cobblemonrideplus$boneAspect == null ? "" : this.cobblemonrideplus$boneAspect;
    }

    @Override
    public void cobblemonrideplus$setBoneAspect(String value) {
        this.cobblemonrideplus$boneAspect = value == null ? "" : value;
    }

    @Override
    public RidePlusBoneTransform cobblemonrideplus$getBoneTransform() {
        // Both the getter and the setter pass the value through normalizedCopy(), so a transform
        // filled in from JSON without going through the setter is still normalized when it is
        // read.
        return this.cobblemonrideplus$boneTransform == null ? RidePlusBoneTransform.identity() : this.cobblemonrideplus$boneTransform.normalizedCopy();
    }

    @Override
    public void cobblemonrideplus$setBoneTransform(RidePlusBoneTransform value) {
        this.cobblemonrideplus$boneTransform = value == null ? RidePlusBoneTransform.identity() : value.normalizedCopy();
    }

    @Override
    public class_243 cobblemonrideplus$getVisualRotation() {
        return this.cobblemonrideplus$visualRotation == null ? class_243.field_1353 : this.cobblemonrideplus$visualRotation;
    }

    @Override
    public boolean cobblemonrideplus$hasVisualRotation() {
        return this.cobblemonrideplus$visualRotation != null;
    }

    /**
     * Passing null stores a zero vector instead of clearing, so hasVisualRotation becomes true;
     * clearVisualRotation is the way to unset.
     */
    @Override
    public void cobblemonrideplus$setVisualRotation(class_243 value) {
        this.cobblemonrideplus$visualRotation = value == null ? class_243.field_1353 : value;
    }

    @Override
    public void cobblemonrideplus$clearVisualRotation() {
        this.cobblemonrideplus$visualRotation = null;
    }

    // Appends the extra seat fields after Cobblemon's own encoding; read back by SeatCompanionMixin.
    @Inject(method = "encode", at = @At("TAIL"), remap = false)
    private void cobblemonrideplus$encodeVisualTransform(class_9129 buffer, CallbackInfo ci) {
        class_243 offset = this.cobblemonrideplus$getVisualOffset();
        cobblemonrideplus$writeVec3(buffer, offset);
        // The presence flag is written first, and the rotation vector always follows it, zero when
        // unset, so the reader can consume a fixed layout.
        buffer.method_52964(this.cobblemonrideplus$hasVisualRotation());
        class_243 rotation = this.cobblemonrideplus$getVisualRotation();
        cobblemonrideplus$writeVec3(buffer, rotation);
        // Bone and aspect are never null here because the getters substitute empty strings.
        buffer.method_10814(this.cobblemonrideplus$getBone());
        buffer.method_10814(this.cobblemonrideplus$getBoneAspect());
        RidePlusBoneTransform boneTransform = this.cobblemonrideplus$getBoneTransform();
        cobblemonrideplus$writeVec3(buffer, boneTransform.translation());
        cobblemonrideplus$writeVec3(buffer, boneTransform.rotation());
        cobblemonrideplus$writeVec3(buffer, boneTransform.translationOffset());
        cobblemonrideplus$writeVec3(buffer, boneTransform.rotationOffset());
        // The total appended layout is nineteen doubles, one boolean and two strings; any change
        // to it must be mirrored in SeatCompanionMixin's decode hook.
        buffer.method_52940(boneTransform.smoothing());
    }

    @Unique
    private static void cobblemonrideplus$writeVec3(class_9129 buffer, class_243 value) {
        buffer.method_52940(value.field_1352);
        buffer.method_52940(value.field_1351);
        buffer.method_52940(value.field_1350);
    }
}

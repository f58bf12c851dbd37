/*
 * Holds one seat's bone transform settings as Gson-mapped fields: per-axis translation and
 * rotation multipliers, translation and rotation offsets, and a smoothing factor. The accessors
 * never return null. Missing multipliers read as ONE (1, 1, 1), missing offsets read as
 * class_243.field_1353, and smoothing is clamped to 0..0.99. normalizedCopy, isIdentity, equals
 * and hashCode all read through those accessors, so an unset field and its default compare equal.
 */
package com.brarilia.cobblemonrideplus.api;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.minecraft.class_243;

/** Per-seat animation transform tuning while keeping the locator-relative seat offset intact. */
public final class RidePlusBoneTransform {
    /**
     * Default multiplier; 1 on every axis leaves bone motion unscaled.
     */
    private static final class_243 ONE = new class_243(1.0, 1.0, 1.0);

    @SerializedName("translation")
    private class_243 translation;

    @SerializedName("rotation")
    private class_243 rotation;

    @SerializedName("translationOffset")
    private class_243 translationOffset;

    @SerializedName("rotationOffset")
    private class_243 rotationOffset;

    /**
     * The raw value is whatever Gson read; read it through smoothing() to get the clamped value.
     */
    @SerializedName("smoothing")
    private double smoothing;

    /**
     * No-arg constructor used by Gson; every field starts null or 0, which the accessors map to
     * their defaults.
     */
    public RidePlusBoneTransform() {
    }

    public RidePlusBoneTransform(class_243 translation, class_243 rotation, class_243 translationOffset, class_243 rotationOffset, double smoothing) {
        this.translation = translation;
        this.rotation = rotation;
        this.translationOffset = translationOffset;
        this.rotationOffset = rotationOffset;
        this.smoothing = smoothing;
    }

    public static RidePlusBoneTransform identity() {
        return new RidePlusBoneTransform(ONE, ONE, class_243.field_1353, class_243.field_1353, 0.0D);
    }

    public class_243 translation() {
        return this.translation == null ? ONE : this.translation;
    }

    public class_243 rotation() {
        return this.rotation == null ? ONE : this.rotation;
    }

    public class_243 translationOffset() {
        return this.translationOffset == null ? class_243.field_1353 : this.translationOffset;
    }

    public class_243 rotationOffset() {
        return this.rotationOffset == null ? class_243.field_1353 : this.rotationOffset;
    }

    public double smoothing() {
        // NaN or infinity gives 0; otherwise the value is clamped to [0, 0.99], so 1.5 becomes
        // 0.99 and -0.2 becomes 0. Capping below 1 keeps the follow factor 1 - smoothing in
        // AnimatedBoneSeatAnchor above zero.
        return !Double.isFinite(this.smoothing) ? 0.0D : Math.max(0.0D, Math.min(0.99D, this.smoothing));
    }

    /**
     * Replaces a vector with any non-finite component by its whole default, e.g. a translation of
     * (NaN, 1, 1) becomes ONE, not (1, 1, 1) repaired per component.
     */
    public RidePlusBoneTransform normalizedCopy() {
        return new RidePlusBoneTransform(
                sanitize(this.translation(), ONE),
                sanitize(this.rotation(), ONE),
                sanitize(this.translationOffset(), class_243.field_1353),
                sanitize(this.rotationOffset(), class_243.field_1353),
                this.smoothing()
        );
    }

    /**
     * Uses exact equality, so a multiplier of 1.0000001 already counts as non-identity.
     */
    public boolean isIdentity() {
        return this.translation().equals(ONE)
                && this.rotation().equals(ONE)
                && this.translationOffset().equals(class_243.field_1353)
                && this.rotationOffset().equals(class_243.field_1353)
                && this.smoothing() == 0.0D;
    }

    private static class_243 sanitize(class_243 value, class_243 fallback) {
        return value == null || !Double.isFinite(value.field_1352) || !Double.isFinite(value.field_1351) || !Double.isFinite(value.field_1350)
                ? fallback
                : value;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RidePlusBoneTransform other)) {
            return false;
        }
        return Double.compare(this.smoothing(), other.smoothing()) == 0
                && Objects.equals(this.translation(), other.translation())
                && Objects.equals(this.rotation(), other.rotation())
                && Objects.equals(this.translationOffset(), other.translationOffset())
                && Objects.equals(this.rotationOffset(), other.rotationOffset());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.translation(), this.rotation(), this.translationOffset(), this.rotationOffset(), this.smoothing());
    }
}

/*
 * Immutable record of the fixed visual placement for one seat of one species; its compact
 * constructor rejects a null species or a negative seat index and replaces null fields with
 * defaults.
 */
package com.brarilia.cobblemonrideplus.profile;

import com.brarilia.cobblemonrideplus.api.RidePlusBoneTransform;

import java.util.Objects;

import net.minecraft.class_243;
import net.minecraft.class_2960;

/**
 * Static visual seat data for one seat of a species.
 */
public record RidePlusVisualSeatProfile(
    class_2960 speciesIdentifier,
    int seatIndex,
    String locator,
    class_243 offset,
    class_243 rotation,
    String bone,
    String boneAspect,
    RidePlusBoneTransform boneTransform
) {

    public RidePlusVisualSeatProfile {
        Objects.requireNonNull(speciesIdentifier, "speciesIdentifier");

        // Seat zero is valid; for example, seatIndex -1 throws before any defaulting runs.
        if (seatIndex < 0) {
            throw new IllegalArgumentException("Seat index must be >= 0");
        }

        // Null strings become empty and null vectors become class_243.field_1353.
        locator = locator != null ? locator : "";
        offset = offset != null ? offset : class_243.field_1353;
        rotation = rotation != null ? rotation : class_243.field_1353;
        bone = bone != null ? bone : "";
        boneAspect = boneAspect != null ? boneAspect : "";
        // A supplied transform is stored as its normalizedCopy; null falls back to identity().
        boneTransform = boneTransform != null ? boneTransform.normalizedCopy() : RidePlusBoneTransform.identity();
    }
}

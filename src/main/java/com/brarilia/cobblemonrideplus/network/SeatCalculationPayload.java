/*
 * Network payload asking for seat positions to be calculated for a species, a set of aspects, a
 * pose and an optional locator name. The compact constructor normalizes every instance, including
 * those built by read, and CODEC pairs write with read, which must keep the same field order and
 * string limits.
 */
package com.brarilia.cobblemonrideplus.network;

import com.cobblemon.mod.common.entity.PoseType;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Request to calculate seat positions for a species, its aspects, a pose and an optional locator.
 */
public record SeatCalculationPayload(
    class_2960 speciesIdentifier,
    Set<String> aspects,
    PoseType poseType,
    String locator
) implements class_8710 {
    /**
     * Channel identifier under the cobblemonrideplus namespace, returned by method_56479 so the
     * payload is matched to this type.
     */
    public static final class_8710.class_9154<SeatCalculationPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemonrideplus", "calculate_seat_positions")
    );
    public static final class_9139<class_9129, SeatCalculationPayload> CODEC = class_9139.method_56437(
        SeatCalculationPayload::write,
        SeatCalculationPayload::read
    );

    public SeatCalculationPayload {
        Objects.requireNonNull(speciesIdentifier, "speciesIdentifier");
        // Copied into an unmodifiable set; Set.copyOf rejects null elements and drops duplicates,
        // and its iteration order, which write follows, is unspecified.
        aspects = Set.copyOf(Objects.requireNonNull(aspects, "aspects"));
        Objects.requireNonNull(poseType, "poseType");
        // A null locator becomes the same empty value the three-argument constructor supplies; any
        // other is trimmed of surrounding whitespace.
        locator = locator == null ? "" : locator.trim();
    }

    public SeatCalculationPayload(class_2960 speciesIdentifier, Set<String> aspects, PoseType poseType) {
        this(speciesIdentifier, aspects, poseType, "");
    }

    private static void write(class_9129 buffer, SeatCalculationPayload payload) {
        buffer.method_10812(payload.speciesIdentifier());
        buffer.method_10804(payload.aspects().size());
        for (String aspect : payload.aspects()) {
            // Each aspect is limited to 64 characters, the same limit read applies.
            buffer.method_10788(aspect, 64);
        }
        // The pose travels as its enum constant name; read maps it back with valueOf, which throws
        // for an unknown name.
        buffer.method_10788(payload.poseType().name(), 32);
        buffer.method_10788(payload.locator(), 128);
    }

    private static SeatCalculationPayload read(class_9129 buffer) {
        class_2960 speciesIdentifier = buffer.method_10810();
        int aspectCount = buffer.method_10816();
        // The count is bounded to 0..64 before the loop, so a corrupt length fails before any
        // aspect is read.
        if (aspectCount < 0 || aspectCount > 64) {
            throw new IllegalArgumentException("Invalid seat calculation aspect count: " + aspectCount);
        }

        // Duplicate aspects collapse here, and the constructor copies the set once more.
        Set<String> aspects = new LinkedHashSet<>();
        for (int i = 0; i < aspectCount; i++) {
            aspects.add(buffer.method_10800(64));
        }

        PoseType poseType = PoseType.valueOf(buffer.method_10800(32));
        String locator = buffer.method_10800(128);
        return new SeatCalculationPayload(speciesIdentifier, aspects, poseType, locator);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

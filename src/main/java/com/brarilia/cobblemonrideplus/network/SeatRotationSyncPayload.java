/*
 * Network payload carrying seat rotation entries plus a replaceAll flag. Each entry holds a
 * species identifier, an aspect string, a seat index and a rotation vector. Its layout mirrors the
 * offset payload, but it uses its own channel identifier. The constructor and read both enforce
 * MAX_ENTRIES, and write and read must keep the same sequence: flag, count, then identifier,
 * aspect, index and three doubles per entry.
 */
package com.brarilia.cobblemonrideplus.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Seat rotation entries keyed by species identifier, Pokemon aspect and seat index.
 */
public record SeatRotationSyncPayload(boolean replaceAll, List<Entry> entries) implements class_8710 {
    public static final class_8710.class_9154<SeatRotationSyncPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemonrideplus", "seat_rotation_sync")
    );
    public static final class_9139<class_9129, SeatRotationSyncPayload> CODEC =
        class_9139.method_56437(SeatRotationSyncPayload::write, SeatRotationSyncPayload::read);
    /**
     * Same cap on both sides: the constructor refuses bigger lists, so read never sees a count
     * from write that it would reject.
     */
    private static final int MAX_ENTRIES = 2048;

    public SeatRotationSyncPayload {
        // Unmodifiable copy of the list; List.copyOf throws on null elements.
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
        if (entries.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many Ride+ seat rotation entries: " + entries.size());
        }
    }

    public record Entry(class_2960 speciesIdentifier, String pokemonAspect, int seatIndex, class_243 rotation) {
        public Entry {
            Objects.requireNonNull(speciesIdentifier, "speciesIdentifier");
            // Null aspect is replaced by an empty one; the 64-character limit below equals the
            // string limit of write and read, so an oversized aspect fails here rather than during
            // encoding.
            pokemonAspect = pokemonAspect == null ? "" : pokemonAspect;
            Objects.requireNonNull(rotation, "rotation");
            // Negative indices fail here; read also rejects indices above 255.
            if (seatIndex < 0) {
                throw new IllegalArgumentException("Seat index must be >= 0");
            }
            if (pokemonAspect.length() > 64) {
                throw new IllegalArgumentException("Pokemon aspect is too long");
            }
        }
    }

    private static void write(class_9129 buffer, SeatRotationSyncPayload payload) {
        buffer.method_52964(payload.replaceAll());
        buffer.method_10804(payload.entries().size());
        for (Entry entry : payload.entries()) {
            buffer.method_10812(entry.speciesIdentifier());
            buffer.method_10788(entry.pokemonAspect(), 64);
            buffer.method_10804(entry.seatIndex());
            // The three components go out as field_1352, field_1351, field_1350 and come back
            // through readDouble in the same order.
            buffer.method_52940(entry.rotation().field_1352);
            buffer.method_52940(entry.rotation().field_1351);
            buffer.method_52940(entry.rotation().field_1350);
        }
    }

    private static SeatRotationSyncPayload read(class_9129 buffer) {
        boolean replaceAll = buffer.readBoolean();
        int size = buffer.method_10816();
        // Validated before allocating the list, so a corrupt count cannot size a huge ArrayList.
        if (size < 0 || size > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid Ride+ seat rotation entry count: " + size);
        }
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            class_2960 species = buffer.method_10810();
            String pokemonAspect = buffer.method_10800(64);
            int seatIndex = buffer.method_10816();
            // Tighter than Entry's own check: any received index above 255 aborts decoding of the
            // whole payload.
            if (seatIndex < 0 || seatIndex > 255) {
                throw new IllegalArgumentException("Invalid Ride+ seat index: " + seatIndex);
            }
            class_243 rotation = new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            entries.add(new Entry(species, pokemonAspect, seatIndex, rotation));
        }
        return new SeatRotationSyncPayload(replaceAll, entries);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Network payload carrying seat offset entries plus a replaceAll flag. Each entry holds a species
 * identifier, an aspect string, a seat index and an offset vector. Both the constructor and read
 * cap the list at MAX_ENTRIES. write and read must agree on the field order: flag, count, then for
 * each entry the identifier, aspect, index and the three offset components as doubles.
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
 * Seat offset entries keyed by species identifier, Pokemon aspect and seat index.
 */
public record SeatOffsetSyncPayload(boolean replaceAll, List<Entry> entries) implements class_8710 {
    public static final class_8710.class_9154<SeatOffsetSyncPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobblemonrideplus", "seat_offset_sync")
    );
    public static final class_9139<class_9129, SeatOffsetSyncPayload> CODEC =
        class_9139.method_56437(SeatOffsetSyncPayload::write, SeatOffsetSyncPayload::read);
    /**
     * Shared cap: because the constructor rejects larger lists, write never emits a count that
     * read would refuse.
     */
    private static final int MAX_ENTRIES = 2048;

    public SeatOffsetSyncPayload {
        // Unmodifiable copy; List.copyOf throws on null elements.
        entries = List.copyOf(Objects.requireNonNull(entries, "entries"));
        if (entries.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException("Too many Ride+ seat offset entries: " + entries.size());
        }
    }

    public record Entry(class_2960 speciesIdentifier, String pokemonAspect, int seatIndex, class_243 offset) {
        public Entry {
            Objects.requireNonNull(speciesIdentifier, "speciesIdentifier");
            // A null aspect becomes empty; the 64-character check below matches the string limit
            // used by write and read, so an oversized aspect fails at construction rather than
            // during encoding.
            pokemonAspect = pokemonAspect == null ? "" : pokemonAspect;
            Objects.requireNonNull(offset, "offset");
            // Only negative indices are rejected here; read additionally refuses indices above
            // 255.
            if (seatIndex < 0) {
                throw new IllegalArgumentException("Seat index must be >= 0");
            }
            if (pokemonAspect.length() > 64) {
                throw new IllegalArgumentException("Pokemon aspect is too long");
            }
        }
    }

    private static void write(class_9129 buffer, SeatOffsetSyncPayload payload) {
        buffer.method_52964(payload.replaceAll());
        buffer.method_10804(payload.entries().size());
        for (Entry entry : payload.entries()) {
            buffer.method_10812(entry.speciesIdentifier());
            buffer.method_10788(entry.pokemonAspect(), 64);
            buffer.method_10804(entry.seatIndex());
            // Components are written in the order field_1352, field_1351, field_1350 and read back
            // into the constructor in that same order.
            buffer.method_52940(entry.offset().field_1352);
            buffer.method_52940(entry.offset().field_1351);
            buffer.method_52940(entry.offset().field_1350);
        }
    }

    private static SeatOffsetSyncPayload read(class_9129 buffer) {
        boolean replaceAll = buffer.readBoolean();
        int size = buffer.method_10816();
        // Checked before new ArrayList(size), so a corrupt count cannot request a huge allocation.
        if (size < 0 || size > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid Ride+ seat offset entry count: " + size);
        }
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            class_2960 species = buffer.method_10810();
            String pokemonAspect = buffer.method_10800(64);
            int seatIndex = buffer.method_10816();
            // Stricter than Entry, which only requires a non-negative index: a received index
            // above 255 fails the whole payload.
            if (seatIndex < 0 || seatIndex > 255) {
                throw new IllegalArgumentException("Invalid Ride+ seat index: " + seatIndex);
            }
            class_243 offset = new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            entries.add(new Entry(species, pokemonAspect, seatIndex, offset));
        }
        return new SeatOffsetSyncPayload(replaceAll, entries);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

/*
 * Checks the three network payloads. Each one encoded and decoded through its CODEC must come back
 * equal. Hand-written buffers with a too-large entry count, seat index or aspect count must make
 * decode throw IllegalArgumentException.
 */
package com.brarilia.cobblemonrideplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarilia.cobblemonrideplus.network.SeatCalculationPayload;
import com.brarilia.cobblemonrideplus.network.SeatOffsetSyncPayload;
import com.brarilia.cobblemonrideplus.network.SeatRotationSyncPayload;
import com.cobblemon.mod.common.entity.PoseType;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    private static final class_2960 CHARIZARD = class_2960.method_60655("cobblemon", "charizard");

    @Test
    void payloadsSurviveTheirCodecs() {
        // Seat index 3 and a negative, fractional offset must survive the codec unchanged.
        SeatOffsetSyncPayload offsets = new SeatOffsetSyncPayload(true, List.of(new SeatOffsetSyncPayload.Entry(CHARIZARD, "shiny", 3, new class_243(1, -2, 3.5))));
        // An empty aspect string and seat 255 round-trip, while seat 256 below is refused, so 255
        // is the highest accepted index.
        SeatRotationSyncPayload rotations = new SeatRotationSyncPayload(false, List.of(new SeatRotationSyncPayload.Entry(CHARIZARD, "", 255, new class_243(10, 20, 30))));
        // The locator is given with surrounding spaces. The payload keeps it trimmed, as the
        // assertion on locator() shows.
        SeatCalculationPayload calculation = new SeatCalculationPayload(CHARIZARD, Set.of("mega", "shiny"), PoseType.FLY, " seat_2 ");
        assertEquals(offsets, class_9139.roundTrip(SeatOffsetSyncPayload.CODEC, offsets));
        assertEquals(rotations, class_9139.roundTrip(SeatRotationSyncPayload.CODEC, rotations));
        assertEquals(calculation, class_9139.roundTrip(SeatCalculationPayload.CODEC, calculation));
        assertEquals("seat_2", calculation.locator());
    }

    @Test
    void badCountsAndSeatIndicesAreRefused() {
        // The bytes are written in the order the decoder reads them: a flag, then the entry count.
        class_9129 tooMany = new class_9129(Unpooled.buffer());
        tooMany.method_52964(true);
        // No entries follow the count of 2049. Reading one would fail with a different exception,
        // so the test passes only if the count is refused before any entry is read.
        tooMany.method_10804(2049);
        assertThrows(IllegalArgumentException.class, () -> SeatOffsetSyncPayload.CODEC.decode(tooMany));

        // A single well-formed rotation entry, except that its seat index is 256.
        class_9129 badSeat = new class_9129(Unpooled.buffer());
        badSeat.method_52964(false);
        badSeat.method_10804(1);
        badSeat.method_10812(CHARIZARD);
        // 64 is the maximum length argument for the empty aspect string.
        badSeat.method_10788("", 64);
        badSeat.method_10804(256);
        assertThrows(IllegalArgumentException.class, () -> SeatRotationSyncPayload.CODEC.decode(badSeat));

        class_9129 tooManyAspects = new class_9129(Unpooled.buffer());
        tooManyAspects.method_10812(CHARIZARD);
        // An aspect count of 65 following the species identifier is refused.
        tooManyAspects.method_10804(65);
        assertThrows(IllegalArgumentException.class, () -> SeatCalculationPayload.CODEC.decode(tooManyAspects));
    }
}

/*
 * Fabric-side networking glue for the three server-to-client Ride+ payloads. registerPayloadTypes
 * binds each payload TYPE to its CODEC in the play S2C registry, and the send helpers deliver a
 * payload to a single player through ServerPlayNetworking. The entry point calls
 * registerPayloadTypes during initialization, and commands receive the send helpers as callbacks,
 * so command code never touches Fabric networking directly.
 */
package com.brarilia.cobblemonrideplus.fabric;

import com.cobblemon.mod.common.entity.PoseType;
import com.brarilia.cobblemonrideplus.network.SeatCalculationPayload;
import com.brarilia.cobblemonrideplus.network.SeatOffsetSyncPayload;
import com.brarilia.cobblemonrideplus.network.SeatRotationSyncPayload;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_9129;

public final class SeatCalculationNetworkingFabric {

    private SeatCalculationNetworkingFabric() {
    }

    public static void registerPayloadTypes() {
        PayloadTypeRegistry<class_9129> registry = PayloadTypeRegistry.playS2C();
        registry.register(SeatCalculationPayload.TYPE, SeatCalculationPayload.CODEC);
        registry.register(SeatOffsetSyncPayload.TYPE, SeatOffsetSyncPayload.CODEC);
        registry.register(SeatRotationSyncPayload.TYPE, SeatRotationSyncPayload.CODEC);
    }

    /**
     * Builds the seat calculation payload from its four parts here, whereas the offset and
     * rotation helpers forward payloads their callers already built.
     */
    public static void send(class_3222 player, class_2960 speciesIdentifier, Set<String> aspects, PoseType poseType, String locator) {
        ServerPlayNetworking.send(player, new SeatCalculationPayload(speciesIdentifier, aspects, poseType, locator));
    }

    public static void sendRotations(class_3222 player, SeatRotationSyncPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendOffsets(class_3222 player, SeatOffsetSyncPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }
}

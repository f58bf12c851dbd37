/*
 * Sets up the three server-to-client packets that carry seat data, along with the code that sends
 * and receives them. When payloads are registered on the mod bus, each packet type is bound to its
 * codec and a client handler. The public send methods, passed to commands as callbacks, push a
 * payload to one player through PacketDistributor. On arrival each handler drops the packet
 * outside the physical client and otherwise defers the client-side update to the main thread.
 */
package com.brarilia.cobblemonrideplus.neoforge;

import com.cobblemon.mod.common.entity.PoseType;
import com.brarilia.cobblemonrideplus.client.SeatCalculationClient;
import com.brarilia.cobblemonrideplus.client.SeatOffsetOverrides;
import com.brarilia.cobblemonrideplus.client.SeatRotationOverrides;
import com.brarilia.cobblemonrideplus.network.SeatCalculationPayload;
import com.brarilia.cobblemonrideplus.network.SeatOffsetSyncPayload;
import com.brarilia.cobblemonrideplus.network.SeatRotationSyncPayload;

import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "cobblemonrideplus", bus = EventBusSubscriber.Bus.MOD)
public final class SeatCalculationNetworkingNeoForge {
    private SeatCalculationNetworkingNeoForge() {
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All three payloads are registered under version string "1", which NeoForge matches
        // against the connecting side's registrations.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
                SeatCalculationPayload.TYPE,
                SeatCalculationPayload.CODEC,
                SeatCalculationNetworkingNeoForge::handleClientPayload
        );
        registrar.playToClient(
                SeatOffsetSyncPayload.TYPE,
                SeatOffsetSyncPayload.CODEC,
                SeatCalculationNetworkingNeoForge::handleClientOffsetPayload
        );
        registrar.playToClient(
                SeatRotationSyncPayload.TYPE,
                SeatRotationSyncPayload.CODEC,
                SeatCalculationNetworkingNeoForge::handleClientRotationPayload
        );
    }

    /**
     * Packs the species identifier, aspects, pose and locator into one calculation request
     * addressed to a single player.
     */
    public static void send(class_3222 player, class_2960 speciesIdentifier, Set<String> aspects, PoseType poseType, String locator) {
        PacketDistributor.sendToPlayer(
                player,
                new SeatCalculationPayload(speciesIdentifier, aspects, poseType, locator)
        );
    }

    private static void handleClientPayload(SeatCalculationPayload payload, IPayloadContext context) {
        // Returning on a non-client distribution keeps client-only classes from being touched on a
        // dedicated server.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        // enqueueWork hands the update to the game's main thread, where client state is changed.
        context.enqueueWork(() -> SeatCalculationClient.handle(payload));
    }

    /**
     * Forwards an already-built rotation payload unchanged, because the caller assembles its
     * contents.
     */
    public static void sendRotations(class_3222 player, SeatRotationSyncPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    private static void handleClientRotationPayload(SeatRotationSyncPayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        // Rotation overrides get the same client-only guard and main-thread deferral as the
        // calculation handler.
        context.enqueueWork(() -> SeatRotationOverrides.handle(payload));
    }

    public static void sendOffsets(class_3222 player, SeatOffsetSyncPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    private static void handleClientOffsetPayload(SeatOffsetSyncPayload payload, IPayloadContext context) {
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }

        context.enqueueWork(() -> SeatOffsetOverrides.handle(payload));
    }
}

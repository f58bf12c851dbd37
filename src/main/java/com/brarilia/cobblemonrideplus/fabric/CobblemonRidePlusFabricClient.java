/*
 * Client entry point that registers a receiver for each of the three Ride+ payload types. Each
 * receiver passes the decoded payload to its client-side handler: seat calculation payloads go to
 * SeatCalculationClient, offset syncs to SeatOffsetOverrides, and rotation syncs to
 * SeatRotationOverrides.
 */
package com.brarilia.cobblemonrideplus.fabric;

import com.brarilia.cobblemonrideplus.client.SeatCalculationClient;
import com.brarilia.cobblemonrideplus.client.SeatOffsetOverrides;
import com.brarilia.cobblemonrideplus.client.SeatRotationOverrides;
import com.brarilia.cobblemonrideplus.network.SeatCalculationPayload;
import com.brarilia.cobblemonrideplus.network.SeatOffsetSyncPayload;
import com.brarilia.cobblemonrideplus.network.SeatRotationSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class CobblemonRidePlusFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Each handler is queued with context.client().execute, so it runs as a task on the
        // client's main thread and not inside the receiver callback.
        ClientPlayNetworking.registerGlobalReceiver(
            SeatCalculationPayload.TYPE,
            (payload, context) -> context.client().execute(
                () -> SeatCalculationClient.handle(payload))
        );

        ClientPlayNetworking.registerGlobalReceiver(
            SeatOffsetSyncPayload.TYPE,
            (payload, context) -> context.client().execute(() -> SeatOffsetOverrides.handle(payload))
        );

        ClientPlayNetworking.registerGlobalReceiver(
            SeatRotationSyncPayload.TYPE,
            (payload, context) -> context.client().execute(() -> SeatRotationOverrides.handle(payload))
        );
    }
}

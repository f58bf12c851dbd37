/*
 * Server-side entry point. It runs the shared CobblemonRidePlus.init(), registers the
 * server-to-client payload types, and then hooks command registration so that each Ride+ command
 * gets the Fabric send method it uses to push data to players. Payload types are registered before
 * any command can run, because ServerPlayNetworking cannot send a payload whose type was never
 * registered.
 */
package com.brarilia.cobblemonrideplus.fabric;

import com.brarilia.cobblemonrideplus.CobblemonRidePlus;
import com.brarilia.cobblemonrideplus.command.CobblemonSeatCommandBridge;
import com.brarilia.cobblemonrideplus.command.RidePlusDismountCommand;
import com.brarilia.cobblemonrideplus.command.RidePlusOffsetCommand;
import com.brarilia.cobblemonrideplus.command.RidePlusReloadCommand;
import com.brarilia.cobblemonrideplus.command.RidePlusRotationCommand;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public final class CobblemonRidePlusFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        CobblemonRidePlus.init();
        SeatCalculationNetworkingFabric.registerPayloadTypes();
        // The lambda runs whenever Fabric builds a command dispatcher, so the commands are
        // attached there and not during initialization itself.
        CommandRegistrationCallback.EVENT.register(
            (dispatcher, registryAccess, environment) -> {
                CobblemonSeatCommandBridge.register(dispatcher, SeatCalculationNetworkingFabric::send);
                    RidePlusOffsetCommand.register(dispatcher, SeatCalculationNetworkingFabric::sendOffsets);
                    RidePlusRotationCommand.register(dispatcher, SeatCalculationNetworkingFabric::sendRotations);
                    // The reload command receives both the offset sender and the rotation sender,
                    // so it can push both kinds of sync payload.
                    RidePlusReloadCommand.register(dispatcher, SeatCalculationNetworkingFabric::sendOffsets, SeatCalculationNetworkingFabric::sendRotations);
                    RidePlusDismountCommand.register(dispatcher);
            }
        );
    }
}

/*
 * Registers the mod's five command groups on a Brigadier dispatcher and hands each command the
 * NeoForge packet senders it needs. The command-registration event and server start both go
 * through one helper, so each dispatcher they expose gets the same command set.
 */
package com.brarilia.cobblemonrideplus.neoforge;

import com.brarilia.cobblemonrideplus.command.CobblemonSeatCommandBridge;
import com.brarilia.cobblemonrideplus.command.RidePlusDismountCommand;
import com.brarilia.cobblemonrideplus.command.RidePlusOffsetCommand;
import com.brarilia.cobblemonrideplus.command.RidePlusReloadCommand;
import com.brarilia.cobblemonrideplus.command.RidePlusRotationCommand;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public final class CobblemonRidePlusNeoForgeEvents {
    private CobblemonRidePlusNeoForgeEvents() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        registerAll(event.getDispatcher());
    }

    public static void onServerStarting(ServerStartingEvent event) {
        registerAll(event.getServer().getCommands().getDispatcher());
    }

    /**
     * Commands get sender method references rather than the networking class, which lets them push
     * seat data to a player without depending on NeoForge types.
     */
    private static void registerAll(CommandDispatcher<class_2168> dispatcher) {
        CobblemonSeatCommandBridge.register(dispatcher, SeatCalculationNetworkingNeoForge::send);
        RidePlusOffsetCommand.register(dispatcher, SeatCalculationNetworkingNeoForge::sendOffsets);
        RidePlusRotationCommand.register(dispatcher, SeatCalculationNetworkingNeoForge::sendRotations);
        // Reload is given both the offset and rotation senders, while dismount is given none.
        RidePlusReloadCommand.register(
                dispatcher,
                SeatCalculationNetworkingNeoForge::sendOffsets,
                SeatCalculationNetworkingNeoForge::sendRotations
        );
        RidePlusDismountCommand.register(dispatcher);
    }
}

/*
 * Mod entry point: attaches both command-registration listeners to the NeoForge game event bus,
 * then runs shared mod initialisation.
 */
package com.brarilia.cobblemonrideplus.neoforge;

import com.brarilia.cobblemonrideplus.CobblemonRidePlus;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod("cobblemonrideplus")
public final class CobblemonRidePlusNeoForge {
    public CobblemonRidePlusNeoForge() {
        NeoForge.EVENT_BUS.addListener(CobblemonRidePlusNeoForgeEvents::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(CobblemonRidePlusNeoForgeEvents::onServerStarting);
        // Shared setup runs once, when the mod instance is constructed.
        CobblemonRidePlus.init();
    }
}

// Stand-in for Minecraft's server (not served by any reachable registry): its data, reloaded on demand, and
// its command manager, made anew on each load as in the game.
package net.minecraft.server;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;

import net.minecraft.class_2170;
import net.minecraft.class_3300;

public final class MinecraftServer {
    private final class_3300 resourceManager;
    private class_2170 commands;

    public MinecraftServer(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
    }

    public class_3300 method_34864() {
        return this.resourceManager;
    }

    public class_2170 getCommands() {
        return this.commands;
    }

    /** Loads species and species additions, syncs the seats to the client, and returns a new command manager. */
    public class_2170 reloadData() {
        PokemonSpecies.reload(this.resourceManager);
        this.commands = new class_2170();
        return this.commands;
    }
}

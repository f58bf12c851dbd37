/*
 * Registers /rideplusdismount, gated by method_9259(2). It takes the executing player off the
 * PokemonEntity they ride and reports that Pokemon's species; any other vehicle, or none, is
 * refused.
 */
package com.brarilia.cobblemonrideplus.command;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class RidePlusDismountCommand {
    public static final String COMMAND_NAME = "rideplusdismount";

    private RidePlusDismountCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        if (dispatcher.getRoot().getChild(COMMAND_NAME) != null) {
            return;
        }

        dispatcher.register(class_2170.method_9247(COMMAND_NAME)
                .requires(source -> source.method_9259(2))
                .executes(ctx -> dismount(ctx.getSource())));
    }

    private static int dismount(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        // The pattern match fails both when method_5854 gives no vehicle and when the vehicle is
        // not a PokemonEntity. Either way the command sends an error and returns 0.
        if (!(player.method_5854() instanceof PokemonEntity mount)) {
            source.method_9213(class_2561.method_43470("Cobblemon Ride+: ride a Pokemon before using /" + COMMAND_NAME + "."));
            return 0;
        }

        // The species is read while the player is still mounted, before method_5848 runs, and is
        // then used in the feedback.
        class_2960 species = mount.getPokemon().getSpecies().getResourceIdentifier();
        player.method_5848();
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: dismounted from " + species + "."), false);
        return 1;
    }
}

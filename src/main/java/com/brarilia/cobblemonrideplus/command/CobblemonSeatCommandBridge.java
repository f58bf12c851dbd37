/*
 * Registers a command gated by method_9259(2) that takes a species, a comma-separated aspect list,
 * a pose name and an optional locator word. The command checks the pose against PoseType, turns
 * the aspect text into a set, and passes everything to the caller-supplied SeatCalculationSender
 * for the player who ran it. The class holds no state, so the sender passed to register is the
 * only link between the command tree and the delivery path.
 */
package com.brarilia.cobblemonrideplus.command;

import com.cobblemon.mod.common.command.argument.SpeciesArgumentType;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Cobblemon's /calculateseatpositions species aspects pose, plus an optional locator, answered by
 * the executing player's client through SeatCalculationPayload.
 */
public final class CobblemonSeatCommandBridge {
    public static final String COMMAND_NAME = "calculateseatpositions";

    private CobblemonSeatCommandBridge() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher, SeatCalculationSender sender) {
        // If a node with this name is already registered, return early, so the command registered
        // first keeps handling it and no second tree is merged in.
        if (dispatcher.getRoot().getChild(COMMAND_NAME) != null) {
            return;
        }

        // Both paths end in calculate: stopping after pose passes "" as the locator, and adding a
        // locator word passes that word.
        dispatcher.register(class_2170.method_9247(COMMAND_NAME)
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("species", SpeciesArgumentType.Companion.species())
                        // string(), since an unquoted word cannot hold the commas between aspects: "shiny,galarian".
                        .then(class_2170.method_9244("aspects", StringArgumentType.string())
                                .then(class_2170.method_9244("pose", StringArgumentType.word())
                                        .executes(ctx -> calculate(ctx, sender, ""))
                                        .then(class_2170.method_9244("locator", StringArgumentType.word())
                                                .executes(ctx -> calculate(ctx, sender, StringArgumentType.getString(ctx, "locator"))))))));
    }

    /**
     * Looks up the pose by comparing enum names without regard to case. For example, a typed
     * "Stand" and "STAND" would both match a constant named STAND. Argument lookups and
     * method_9207 sit inside a method declared to throw CommandSyntaxException, so their errors
     * reach Brigadier as command errors.
     */
    private static int calculate(CommandContext<class_2168> context, SeatCalculationSender sender, String locator) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        String poseName = StringArgumentType.getString(context, "pose");
        PoseType poseType = Arrays.stream(PoseType.values())
                .filter(pose -> pose.name().equalsIgnoreCase(poseName))
                .findFirst()
                .orElse(null);
        // An unknown pose returns 0 instead of throwing. The error text lists every PoseType name,
        // joined with ", ".
        if (poseType == null) {
            source.method_9213(class_2561.method_43470("Cobblemon Ride+: unknown pose '" + poseName + "'; expected one of "
                    + Arrays.stream(PoseType.values()).map(Enum::name).collect(Collectors.joining(", ")) + "."));
            return 0;
        }

        Species species = SpeciesArgumentType.Companion.getPokemon(context, "species");
        String aspects = StringArgumentType.getString(context, "aspects");
        // "." stands for no aspects, as in Cobblemon's command. A repeated aspect counts once.
        Set<String> aspectSet = ".".equals(aspects) ? Set.of() : Arrays.stream(aspects.split(",")).collect(Collectors.toSet());
        class_3222 player = source.method_9207();
        // The request goes out before the confirmation, so the confirmation only means the request
        // was handed off, not that a result came back. The command returns 1 on that path.
        sender.send(player, species.getResourceIdentifier(), aspectSet, poseType, locator);
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: seat calculation sent to your client."), false);
        return 1;
    }

    @FunctionalInterface
    public interface SeatCalculationSender {
        /**
         * The aspects set may be empty, and the locator is "" when the optional argument was left
         * out.
         */
        void send(class_3222 player, class_2960 speciesIdentifier, Set<String> aspects, PoseType poseType, String locator);
    }
}

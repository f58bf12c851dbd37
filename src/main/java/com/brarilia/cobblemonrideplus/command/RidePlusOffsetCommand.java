/*
 * Lets a level-2 operator read, set and reset per-seat visual offset vectors keyed by species,
 * seat and an optional Pokemon aspect, and reload them from seat_tuning JSON. Edits write into
 * RUNTIME and send a single-entry SeatOffsetSyncPayload with replaceAll false to the executing
 * player. A reload replaces both maps and sends the full sorted list with replaceAll true, which
 * makes the client's SeatOffsetOverrides.handle clear its copy first. Reads check RUNTIME and then
 * fall back to the offset stored on the species' own Seat. Both maps are accessed only inside
 * blocks synchronized on RUNTIME.
 */
package com.brarilia.cobblemonrideplus.command;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.command.argument.SpeciesArgumentType;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatOffsetAccess;
import com.brarilia.cobblemonrideplus.network.SeatOffsetSyncPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/** Offset twin of RidePlusRotationCommand, with the same rules and x/y/z axes in blocks. */
public final class RidePlusOffsetCommand {
    public static final String COMMAND_NAME = "rideplusoffset";

    private static final int DEFAULT_SEAT_NUMBER = 1; // User-facing seat number. Internal value is seatNumber - 1.
    /**
     * The argument parser accepts seat numbers 1 to 32 regardless of the species. validSeat
     * rejects numbers past the species' real seat count.
     */
    private static final int MAX_SEAT_NUMBER = 32;
    /**
     * Each axis argument is limited to -16..16 by the parser. Values read by readOffsets are not
     * limited by this constant.
     */
    private static final double MAX_ABS_OFFSET = 16.0;
    /**
     * RUNTIME holds the current values, including temporary overrides. LAST_RELOADED holds only
     * what the last reload read from JSON. Both are guarded by the RUNTIME lock.
     */
    private static final Map<Key, class_243> RUNTIME = new LinkedHashMap<>();
    private static final Map<Key, class_243> LAST_RELOADED = new LinkedHashMap<>();

    private RidePlusOffsetCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher, OffsetSyncSender sender) {
        // As with the other commands, an existing node with this name stops registration.
        if (dispatcher.getRoot().getChild(COMMAND_NAME) != null) return;

        RequiredArgumentBuilder<class_2168, Species> speciesNode =
                class_2170.method_9244("species", SpeciesArgumentType.Companion.species());
        // Brigadier's then(builder) builds the child node immediately. So addEditNodes must run on
        // aspectArgument before it is attached below, or the aspect branch would have no
        // subcommands.
        addEditNodes(speciesNode, sender);
        // /rideplusoffset <species> aspect <pokemonAspect> ... takes the same subcommands.
        RequiredArgumentBuilder<class_2168, String> aspectArgument =
                class_2170.method_9244("pokemonAspect", StringArgumentType.word());
        addEditNodes(aspectArgument, sender);
        speciesNode.then(class_2170.method_9247("aspect").then(aspectArgument));

        dispatcher.register(class_2170.method_9247(COMMAND_NAME)
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("reload")
                        .executes(ctx -> reloadValues(ctx.getSource(), sender)))
                .then(speciesNode));
    }

    /**
     * Each subcommand takes its seat number last and falls back to DEFAULT_SEAT_NUMBER when it is
     * left out. For example, "y 0.5" edits seat 1 and "y 0.5 2" edits seat 2.
     */
    private static void addEditNodes(RequiredArgumentBuilder<class_2168, ?> node, OffsetSyncSender sender) {
        node.then(class_2170.method_9247("get")
                        .executes(ctx -> show(ctx.getSource(), getSpecies(ctx), DEFAULT_SEAT_NUMBER, getAspect(ctx)))
                        .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                .executes(ctx -> show(ctx.getSource(), getSpecies(ctx), IntegerArgumentType.getInteger(ctx, "seat"), getAspect(ctx)))))
                .then(class_2170.method_9247("reset")
                        .executes(ctx -> reset(ctx.getSource(), sender, getSpecies(ctx), DEFAULT_SEAT_NUMBER, getAspect(ctx)))
                        .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                .executes(ctx -> reset(ctx.getSource(), sender, getSpecies(ctx), IntegerArgumentType.getInteger(ctx, "seat"), getAspect(ctx)))))
                .then(axisNode("x", sender))
                .then(axisNode("y", sender))
                .then(axisNode("z", sender))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg(-MAX_ABS_OFFSET, MAX_ABS_OFFSET))
                                .then(class_2170.method_9244("y", DoubleArgumentType.doubleArg(-MAX_ABS_OFFSET, MAX_ABS_OFFSET))
                                        .then(class_2170.method_9244("z", DoubleArgumentType.doubleArg(-MAX_ABS_OFFSET, MAX_ABS_OFFSET))
                                                .executes(ctx -> setFull(ctx.getSource(), sender, getSpecies(ctx), DEFAULT_SEAT_NUMBER, getVector(ctx), getAspect(ctx)))
                                                .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                                        .executes(ctx -> setFull(ctx.getSource(), sender, getSpecies(ctx), IntegerArgumentType.getInteger(ctx, "seat"), getVector(ctx), getAspect(ctx))))))));
    }

    private static LiteralArgumentBuilder<class_2168> axisNode(String axis, OffsetSyncSender sender) {
        return class_2170.method_9247(axis)
                .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(-MAX_ABS_OFFSET, MAX_ABS_OFFSET))
                        .executes(ctx -> setAxis(ctx.getSource(), sender, getSpecies(ctx), DEFAULT_SEAT_NUMBER, axis, DoubleArgumentType.getDouble(ctx, "value"), getAspect(ctx)))
                        .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                .executes(ctx -> setAxis(ctx.getSource(), sender, getSpecies(ctx), IntegerArgumentType.getInteger(ctx, "seat"), axis, DoubleArgumentType.getDouble(ctx, "value"), getAspect(ctx)))));
    }

    private static Species getSpecies(CommandContext<class_2168> context) {
        return SpeciesArgumentType.Companion.getPokemon(context, "species");
    }

    /**
     * Only valid inside the set branch, where all three of x, y and z are parsed.
     */
    private static class_243 getVector(CommandContext<class_2168> context) {
        return new class_243(DoubleArgumentType.getDouble(context, "x"), DoubleArgumentType.getDouble(context, "y"), DoubleArgumentType.getDouble(context, "z"));
    }

    /**
     * Outside the aspect branch there is no pokemonAspect argument, and "" stands for no aspect.
     */
    private static String getAspect(CommandContext<class_2168> context) {
        // Brigadier's getArgument throws IllegalArgumentException when the branch that ran has no
        // pokemonAspect node.
        try {
            return context.getArgument("pokemonAspect", String.class);
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    /**
     * Parsing happens before the lock is taken, so slow resource reads never hold RUNTIME.
     */
    private static int reloadValues(class_2168 source, OffsetSyncSender sender) throws CommandSyntaxException {
        class_3222 player = source.method_44023();
        Map<Key, class_243> fresh = readOffsets(source.method_9211().method_34864());

        // Every temporary override is discarded on reload.
        synchronized (RUNTIME) {
            // Both maps are replaced inside one lock from the same fresh map, so reset never sees
            // a new RUNTIME alongside an old LAST_RELOADED.
            RUNTIME.clear();
            RUNTIME.putAll(fresh);
            LAST_RELOADED.clear();
            LAST_RELOADED.putAll(fresh);
        }

        // Sorted by species, aspect and seat so repeated reloads send the same order.
        List<SeatOffsetSyncPayload.Entry> entries = fresh.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<Key, class_243> e) -> e.getKey().speciesIdentifier().toString())
                        .thenComparing(e -> e.getKey().pokemonAspect())
                        .thenComparingInt(e -> e.getKey().seatIndex()))
                .map(e -> new SeatOffsetSyncPayload.Entry(e.getKey().speciesIdentifier(), e.getKey().pokemonAspect(), e.getKey().seatIndex(), e.getValue()))
                .toList();
        // Only the player from the source is synced; the server console has none.
        if (player != null) {
            sender.send(player, new SeatOffsetSyncPayload(true, entries));
        }

        // The entry count is the command result, so a reload that finds no seats returns 0.
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: reloaded " + entries.size() + " ridePlusOffset seat value(s) without reloading Cobblemon species."), false);
        return entries.size();
    }

    /**
     * Same rules as RidePlusRotationCommand.readRotations: keys keep each seat's array position, a
     * later file overwrites an earlier one, and a seat without ridePlusOffset reads as field_1353.
     */
    private static Map<Key, class_243> readOffsets(class_3300 resourceManager) {
        // method_14488 supplies every seat_tuning .json resource. Only the cobblemonrideplus
        // namespace is kept. A file is skipped if its root is not an object, if target or riding
        // is missing, if target fails to parse, if pokemonAspect is longer than 64 characters, or
        // if seats is not an array.
        Map<Key, class_243> result = new LinkedHashMap<>();
        Map<class_2960, class_3298> resources = resourceManager.method_14488("seat_tuning", id -> id.method_12832().endsWith(".json"));
        for (Map.Entry<class_2960, class_3298> resourceEntry : resources.entrySet()) {
            if (!resourceEntry.getKey().method_12836().equals("cobblemonrideplus")) continue;
            try (BufferedReader reader = resourceEntry.getValue().method_43039()) {
                JsonElement rootElement = JsonParser.parseReader(reader);
                if (!rootElement.isJsonObject()) continue;
                JsonObject root = rootElement.getAsJsonObject();
                if (!root.has("target") || !root.has("riding") || !root.get("riding").isJsonObject()) continue;
                class_2960 target = class_2960.method_12829(root.get("target").getAsString());
                if (target == null) continue;
                String pokemonAspect = root.has("pokemonAspect") ? root.get("pokemonAspect").getAsString() : "";
                // No pokemonAspect field means "", the same no-aspect key that getAspect gives
                // outside the aspect branch.
                if (pokemonAspect.length() > 64) continue;

                JsonObject riding = root.getAsJsonObject("riding");
                if (!riding.has("seats") || !riding.get("seats").isJsonArray()) continue;
                for (int i = 0; i < riding.getAsJsonArray("seats").size(); i++) {
                    JsonElement seatElement = riding.getAsJsonArray("seats").get(i);
                    // A non-object seat is skipped, but i still advances, so later seats keep
                    // their array position as their seat index.
                    if (!seatElement.isJsonObject()) continue;
                    JsonObject seat = seatElement.getAsJsonObject();
                    class_243 value = class_243.field_1353;
                    if (seat.has("ridePlusOffset") && seat.get("ridePlusOffset").isJsonObject()) {
                        JsonObject offset = seat.getAsJsonObject("ridePlusOffset");
                        // A missing axis reads as 0.0. For example, {"y": 0.1} becomes (0, 0.1,
                        // 0).
                        value = new class_243(number(offset, "x"), number(offset, "y"), number(offset, "z"));
                    }
                    // Key takes its fields in the order species, seat, aspect, which differs from
                    // SeatOffsetSyncPayload.Entry's order of species, aspect, seat.
                    result.put(new Key(target, i, pokemonAspect), value);
                }
            } catch (Exception exception) {
                // A failure drops only the rest of this file. Seats it already put into result
                // stay there, and the loop moves on to the next resource.
                System.err.println("[Cobblemon Ride+] Could not hot-reload " + resourceEntry.getKey() + ": " + exception.getMessage());
            }
        }
        return result;
    }

    private static double number(JsonObject object, String key) {
        // A present value that Gson cannot read as a double throws, and readOffsets catches that
        // per file.
        return object.has(key) ? object.get(key).getAsDouble() : 0.0;
    }

    /**
     * No seat check is made here. A seat number past the species' seat count shows a RUNTIME entry
     * if one exists, and field_1353 otherwise.
     */
    private static int show(class_2168 source, Species species, int seatNumber, String pokemonAspect) {
        class_243 value = currentValue(species, seatNumber - 1, pokemonAspect);
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: " + species.getResourceIdentifier() + " seat " + seatNumber + aspectLabel(pokemonAspect) + " = " + describe(value)), false);
        return 1;
    }

    /**
     * Changes one axis and keeps the other two from currentValue. For example, current {x:0, y:2,
     * z:0.2} with "y 1" gives {x:0, y:1, z:0.2}. axisNode only creates x, y and z, so the default
     * case means z.
     */
    private static int setAxis(class_2168 source, OffsetSyncSender sender, Species species, int seatNumber, String axis, double value, String pokemonAspect) throws CommandSyntaxException {
        int seatIndex = seatNumber - 1;
        if (!validSeat(species, seatIndex, source)) return 0;
        class_243 current = currentValue(species, seatIndex, pokemonAspect);
        class_243 offset = switch (axis) {
            case "x" -> new class_243(value, current.field_1351, current.field_1350);
            case "y" -> new class_243(current.field_1352, value, current.field_1350);
            default -> new class_243(current.field_1352, current.field_1351, value);
        };
        return apply(source, sender, species, seatIndex, pokemonAspect, offset, "temporary override");
    }

    private static int setFull(class_2168 source, OffsetSyncSender sender, Species species, int seatNumber, class_243 offset, String pokemonAspect) throws CommandSyntaxException {
        int seatIndex = seatNumber - 1;
        if (!validSeat(species, seatIndex, source)) return 0;
        return apply(source, sender, species, seatIndex, pokemonAspect, offset, "temporary override");
    }

    /**
     * Goes back to the last reloaded JSON value, else the seat's own offset, and stores it as an
     * override.
     */
    private static int reset(class_2168 source, OffsetSyncSender sender, Species species, int seatNumber, String pokemonAspect) throws CommandSyntaxException {
        int seatIndex = seatNumber - 1;
        if (!validSeat(species, seatIndex, source)) return 0;
        class_243 stored;
        synchronized (RUNTIME) {
            stored = LAST_RELOADED.get(new Key(species.getResourceIdentifier(), seatIndex, pokemonAspect));
        }
        if (stored == null) stored = storedValue(species, seatIndex);
        return apply(source, sender, species, seatIndex, pokemonAspect, stored, "last reloaded JSON value");
    }

    /**
     * Only the executing player receives the update, and only when method_44023 returns a player.
     * With replaceAll false the client merges this one entry into what it already has.
     */
    private static int apply(class_2168 source, OffsetSyncSender sender, Species species, int seatIndex, String pokemonAspect, class_243 value, String kind) throws CommandSyntaxException {
        Key key = new Key(species.getResourceIdentifier(), seatIndex, pokemonAspect);
        synchronized (RUNTIME) {
            RUNTIME.put(key, value);
        }
        if (source.method_44023() != null) sender.send(source.method_44023(), new SeatOffsetSyncPayload(false, List.of(new SeatOffsetSyncPayload.Entry(key.speciesIdentifier(), key.pokemonAspect(), key.seatIndex(), value))));
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: " + kind + " for " + key.speciesIdentifier() + " seat " + (seatIndex + 1) + aspectLabel(pokemonAspect) + " -> " + describe(value)), false);
        return 1;
    }

    /**
     * A runtime entry wins; otherwise the seat's own value, never another aspect's entry.
     */
    private static class_243 currentValue(Species species, int seatIndex, String pokemonAspect) {
        synchronized (RUNTIME) {
            class_243 runtime = RUNTIME.get(new Key(species.getResourceIdentifier(), seatIndex, pokemonAspect));
            if (runtime != null) return runtime;
        }
        return storedValue(species, seatIndex);
    }

    private static class_243 storedValue(Species species, int seatIndex) {
        List<Seat> seats = species.getRiding().getSeats();
        if (seatIndex < 0 || seatIndex >= seats.size()) return class_243.field_1353;
        // The cast requires every Seat in the list to implement RidePlusSeatOffsetAccess, and
        // throws ClassCastException otherwise.
        return ((RidePlusSeatOffsetAccess) seats.get(seatIndex)).cobblemonrideplus$getVisualOffset();
    }

    private static boolean validSeat(Species species, int seatIndex, class_2168 source) {
        int size = species.getRiding().getSeats().size();
        if (seatIndex >= 0 && seatIndex < size) return true;
        // For example, seat 3 on a two-seat species reports "has 2 seat(s); requested seat 3", and
        // the caller returns 0.
        source.method_9213(class_2561.method_43470("Cobblemon Ride+: " + species.getResourceIdentifier() + " has " + size + " seat(s); requested seat " + (seatIndex + 1) + "."));
        return false;
    }

    private static String describe(class_243 value) {
        return "{x:" + format(value.field_1352) + ", y:" + format(value.field_1351) + ", z:" + format(value.field_1350) + "}";
    }

    private static String format(double value) {
        // Locale.ROOT keeps the decimal point as "." in any locale. For example, 0.1 prints as
        // "0.100".
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static String aspectLabel(String pokemonAspect) {
        return pokemonAspect.isBlank() ? "" : " aspect " + pokemonAspect;
    }

    @FunctionalInterface
    public interface OffsetSyncSender {
        void send(class_3222 player, SeatOffsetSyncPayload payload);
    }

    /**
     * A second key type rather than the client's, with seat before aspect. Equality still covers
     * all three fields.
     */
    private record Key(class_2960 speciesIdentifier, int seatIndex, String pokemonAspect) {
    }
}

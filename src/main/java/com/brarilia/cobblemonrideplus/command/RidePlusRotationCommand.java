/*
 * Registers an operator command for viewing and live-tuning the visual rotation (pitch, yaw, roll)
 * of each ridden seat of a species, optionally scoped to one Pokémon aspect. Active values live in
 * a runtime map keyed by species identifier, zero-based seat index and aspect; lookups with no
 * entry fall back to the rotation stored on the species' own Seat. The reload subcommand re-reads
 * seat_tuning JSON resources, replaces both the runtime map and a last-reloaded snapshot, and
 * sends the full sorted list to the issuing player. Each set or reset changes one entry and pushes
 * a single-entry payload through the supplied RotationSyncSender.
 */
package com.brarilia.cobblemonrideplus.command;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.command.argument.SpeciesArgumentType;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatRotationAccess;
import com.brarilia.cobblemonrideplus.network.SeatRotationSyncPayload;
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

/**
 * Static-only holder; both maps below are shared by every command invocation and are read and
 * written only while holding the RUNTIME lock.
 */
public final class RidePlusRotationCommand {
    public static final String COMMAND_NAME = "rideplusrotation";

    private static final int DEFAULT_SEAT_NUMBER = 1; // User-facing seat number. Internal value is seatNumber - 1.
    /**
     * Caps argument parsing only; the real limit is the species' seat count, checked per call by
     * validSeat.
     */
    private static final int MAX_SEAT_NUMBER = 32;
    /**
     * Brigadier rejects any rotation argument outside [-360, 360] before an executor runs.
     */
    private static final double MAX_ABS_ROTATION = 360.0;
    /**
     * Active values, including temporary overrides from set/reset; also serves as the lock object
     * for both maps, since LinkedHashMap itself is unsynchronized.
     */
    private static final Map<Key, class_243> RUNTIME = new LinkedHashMap<>();
    /**
     * Snapshot of the JSON values from the latest reload, written only by reloadValues and read by
     * reset.
     */
    private static final Map<Key, class_243> LAST_RELOADED = new LinkedHashMap<>();

    private RidePlusRotationCommand() {
    }

    /**
     * Leaves the dispatcher unchanged if a node named COMMAND_NAME already exists, so a second
     * registration is a no-op. Every executor reads the species argument by the name "species", so
     * the axis and aspect subtrees only work when attached below that argument.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, RotationSyncSender sender) {
        if (dispatcher.getRoot().getChild(COMMAND_NAME) != null) return;

        // On this no-aspect path getAspect finds no pokemonAspect argument and yields the default
        // key. Example: "/rideplusrotation <species> yaw 45 2" calls setAxis with seat number 2,
        // which becomes seat index 1.
        RequiredArgumentBuilder<class_2168, Species> speciesNode =
                class_2170.method_9244("species", SpeciesArgumentType.Companion.species())
                .then(class_2170.method_9247("get")
                        .executes(ctx -> show(ctx.getSource(), getSpecies(ctx, "species"), DEFAULT_SEAT_NUMBER, getAspect(ctx)))
                        .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                .executes(ctx -> show(ctx.getSource(), getSpecies(ctx, "species"), IntegerArgumentType.getInteger(ctx, "seat"), getAspect(ctx)))))
                .then(class_2170.method_9247("reset")
                        .executes(ctx -> reset(ctx.getSource(), sender, getSpecies(ctx, "species"), DEFAULT_SEAT_NUMBER, getAspect(ctx)))
                        .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                .executes(ctx -> reset(ctx.getSource(), sender, getSpecies(ctx, "species"), IntegerArgumentType.getInteger(ctx, "seat"), getAspect(ctx)))))
                .then(axisNode("pitch", sender))
                .then(axisNode("yaw", sender))
                .then(axisNode("roll", sender))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("pitch", DoubleArgumentType.doubleArg(-MAX_ABS_ROTATION, MAX_ABS_ROTATION))
                                .then(class_2170.method_9244("yaw", DoubleArgumentType.doubleArg(-MAX_ABS_ROTATION, MAX_ABS_ROTATION))
                                        .then(class_2170.method_9244("roll", DoubleArgumentType.doubleArg(-MAX_ABS_ROTATION, MAX_ABS_ROTATION))
                                                .executes(ctx -> setFull(ctx.getSource(), sender, getSpecies(ctx, "species"), DEFAULT_SEAT_NUMBER, DoubleArgumentType.getDouble(ctx, "pitch"), DoubleArgumentType.getDouble(ctx, "yaw"), DoubleArgumentType.getDouble(ctx, "roll"), getAspect(ctx)))
                                                .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                                        .executes(ctx -> setFull(ctx.getSource(), sender, getSpecies(ctx, "species"), IntegerArgumentType.getInteger(ctx, "seat"), DoubleArgumentType.getDouble(ctx, "pitch"), DoubleArgumentType.getDouble(ctx, "yaw"), DoubleArgumentType.getDouble(ctx, "roll"), getAspect(ctx))))))));

        // Optional public syntax: /rideplusrotation <species> aspect <pokemonAspect> get/pitch/yaw/roll/set/reset.
        // The aspect branch is appended to the species node so it coexists with the default no-aspect syntax.
        speciesNode.then(aspectNode(sender));

        // Only sources passing the level-2 permission check see the command; reload sits beside
        // the species argument, so it takes no species.
        dispatcher.register(class_2170.method_9247(COMMAND_NAME)
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("reload")
                        .executes(ctx -> reloadValues(ctx.getSource(), sender, true)))
                .then(speciesNode));
    }

    /**
     * Builds "<axis> <value> [seat]"; the same builder is reused under both the plain and the
     * aspect branch, with the axis name passed through to setAxis to pick the component.
     */
    private static LiteralArgumentBuilder<class_2168> axisNode(String axis, RotationSyncSender sender) {
        return class_2170.method_9247(axis)
                .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(-MAX_ABS_ROTATION, MAX_ABS_ROTATION))
                        .executes(ctx -> setAxis(ctx.getSource(), sender, getSpecies(ctx, "species"), DEFAULT_SEAT_NUMBER, axis, DoubleArgumentType.getDouble(ctx, "value"), getAspect(ctx)))
                        .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                .executes(ctx -> setAxis(ctx.getSource(), sender, getSpecies(ctx, "species"), IntegerArgumentType.getInteger(ctx, "seat"), axis, DoubleArgumentType.getDouble(ctx, "value"), getAspect(ctx)))));
    }

    private static Species getSpecies(CommandContext<class_2168> context, String name) {
        return SpeciesArgumentType.Companion.getPokemon(context, name);
    }

    /**
     * Mirrors the species subtree under "aspect <pokemonAspect>"; word() restricts the aspect to a
     * single token without spaces.
     */
    private static LiteralArgumentBuilder<class_2168> aspectNode(RotationSyncSender sender) {
        return class_2170.method_9247("aspect")
                .then(class_2170.method_9244("pokemonAspect", StringArgumentType.word())
                        .then(class_2170.method_9247("get")
                                .executes(ctx -> show(ctx.getSource(), getSpecies(ctx, "species"), DEFAULT_SEAT_NUMBER, getAspect(ctx)))
                                .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                        .executes(ctx -> show(ctx.getSource(), getSpecies(ctx, "species"), IntegerArgumentType.getInteger(ctx, "seat"), getAspect(ctx)))))
                        .then(class_2170.method_9247("reset")
                                .executes(ctx -> reset(ctx.getSource(), sender, getSpecies(ctx, "species"), DEFAULT_SEAT_NUMBER, getAspect(ctx)))
                                .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                        .executes(ctx -> reset(ctx.getSource(), sender, getSpecies(ctx, "species"), IntegerArgumentType.getInteger(ctx, "seat"), getAspect(ctx)))))
                        .then(axisNode("pitch", sender))
                        .then(axisNode("yaw", sender))
                        .then(axisNode("roll", sender))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("pitch", DoubleArgumentType.doubleArg(-MAX_ABS_ROTATION, MAX_ABS_ROTATION))
                                        .then(class_2170.method_9244("yaw", DoubleArgumentType.doubleArg(-MAX_ABS_ROTATION, MAX_ABS_ROTATION))
                                                .then(class_2170.method_9244("roll", DoubleArgumentType.doubleArg(-MAX_ABS_ROTATION, MAX_ABS_ROTATION))
                                                        .executes(ctx -> setFull(ctx.getSource(), sender, getSpecies(ctx, "species"), DEFAULT_SEAT_NUMBER, DoubleArgumentType.getDouble(ctx, "pitch"), DoubleArgumentType.getDouble(ctx, "yaw"), DoubleArgumentType.getDouble(ctx, "roll"), getAspect(ctx)))
                                                        .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, MAX_SEAT_NUMBER))
                                                                .executes(ctx -> setFull(ctx.getSource(), sender, getSpecies(ctx, "species"), IntegerArgumentType.getInteger(ctx, "seat"), DoubleArgumentType.getDouble(ctx, "pitch"), DoubleArgumentType.getDouble(ctx, "yaw"), DoubleArgumentType.getDouble(ctx, "roll"), getAspect(ctx)))))))));
    }

    /**
     * Brigadier's getArgument throws IllegalArgumentException when the argument is absent, so
     * every path without the aspect branch maps to the empty aspect, the same key used for JSON
     * files that omit pokemonAspect.
     */
    private static String getAspect(CommandContext<class_2168> context) {
        try {
            return context.getArgument("pokemonAspect", String.class);
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    /**
     * Reads all files before taking the lock, so a slow parse never blocks lookups. Returns the
     * number of seat entries loaded and sends the full list only when the source is a player.
     */
    public static int reloadValues(class_2168 source, RotationSyncSender sender, boolean sendFeedback) throws CommandSyntaxException {
        class_3222 player = source.method_44023();
        class_3300 resourceManager = source.method_9211().method_34864();
        Map<Key, class_243> fresh = readRotations(resourceManager);

        // Both maps are replaced inside one lock so no reader sees a half-swapped state; any
        // temporary overrides are discarded here.
        synchronized (RUNTIME) {
            RUNTIME.clear();
            RUNTIME.putAll(fresh);
            LAST_RELOADED.clear();
            LAST_RELOADED.putAll(fresh);
        }

        // Sorting by species identifier text, then aspect, then seat index makes the payload order
        // independent of resource iteration order.
        List<SeatRotationSyncPayload.Entry> entries = fresh.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<Key, class_243> e) -> e.getKey().speciesIdentifier().toString())
                        .thenComparing(e -> e.getKey().pokemonAspect())
                        .thenComparingInt(e -> e.getKey().seatIndex()))
                .map(e -> new SeatRotationSyncPayload.Entry(e.getKey().speciesIdentifier(), e.getKey().pokemonAspect(), e.getKey().seatIndex(), e.getValue()))
                .toList();
        // The full list is sent with the flag true only to the player from the source, if there is
        // one. Single-seat edits in apply send false.
        if (player != null) {
            sender.send(player, new SeatRotationSyncPayload(true, entries));
        }

        if (sendFeedback) {
            source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: reloaded " + entries.size() + " ridePlusRotation seat value(s) without reloading Cobblemon species."), false);
        }
        return entries.size();
    }

    /**
     * Lists every .json under seat_tuning and keeps only the cobblemonrideplus namespace. A usable
     * file needs an object root with a target id and a riding object holding a seats array; each
     * seat object becomes one entry keyed by target, array position and aspect. Later files with
     * the same key overwrite earlier ones.
     */
    private static Map<Key, class_243> readRotations(class_3300 resourceManager) {
        Map<Key, class_243> result = new LinkedHashMap<>();
        Map<class_2960, class_3298> resources = resourceManager.method_14488("seat_tuning", id -> id.method_12832().endsWith(".json"));
        for (Map.Entry<class_2960, class_3298> resourceEntry : resources.entrySet()) {
            if (!resourceEntry.getKey().method_12836().equals("cobblemonrideplus")) continue;
            try (BufferedReader reader = resourceEntry.getValue().method_43039()) {
                JsonElement rootElement = JsonParser.parseReader(reader);
                if (!rootElement.isJsonObject()) continue;
                JsonObject root = rootElement.getAsJsonObject();
                // Files lacking target or a riding object are skipped silently rather than logged.
                if (!root.has("target") || !root.has("riding") || !root.get("riding").isJsonObject()) continue;
                class_2960 target = class_2960.method_12829(root.get("target").getAsString());
                // An unparseable target identifier comes back null and skips the whole file.
                if (target == null) continue;
                String pokemonAspect = root.has("pokemonAspect") ? root.get("pokemonAspect").getAsString() : "";
                // An aspect longer than 64 characters discards the whole file, not just that seat.
                if (pokemonAspect.length() > 64) continue;

                JsonObject riding = root.getAsJsonObject("riding");
                if (!riding.has("seats") || !riding.get("seats").isJsonArray()) continue;
                // The index is the raw array position, counting skipped non-object elements, so
                // seat N in JSON always maps to seat index N.
                for (int i = 0; i < riding.getAsJsonArray("seats").size(); i++) {
                    JsonElement seatElement = riding.getAsJsonArray("seats").get(i);
                    if (!seatElement.isJsonObject()) continue;
                    JsonObject seat = seatElement.getAsJsonObject();
                    // A seat without a ridePlusRotation object still gets an entry, with a zero
                    // rotation.
                    class_243 value = class_243.field_1353;
                    if (seat.has("ridePlusRotation") && seat.get("ridePlusRotation").isJsonObject()) {
                        JsonObject rotation = seat.getAsJsonObject("ridePlusRotation");
                        value = new class_243(number(rotation, "x"), number(rotation, "y"), number(rotation, "z"));
                    }
                    result.put(new Key(target, i, pokemonAspect), value);
                }
            } catch (Exception exception) {
                System.err.println("[Cobblemon Ride+] Could not hot-reload " + resourceEntry.getKey() + ": " + exception.getMessage());
            }
        }
        return result;
    }

    /**
     * A missing axis reads as 0.0, so {"x": 10} yields pitch 10, yaw 0, roll 0; a non-numeric
     * value throws and is caught by readRotations.
     */
    private static double number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsDouble() : 0.0;
    }

    /**
     * Does not call validSeat, so an out-of-range seat with no runtime entry prints the zero
     * rotation instead of an error. x is shown as pitch, y as yaw, z as roll.
     */
    private static int show(class_2168 source, Species species, int seatNumber, String pokemonAspect) {
        int seatIndex = seatNumber - 1;
        class_243 value = currentValue(species, seatIndex, pokemonAspect);
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: " + species.getResourceIdentifier() + " seat " + seatNumber + aspectLabel(pokemonAspect) + " = {pitch:" + format(value.field_1352) + ", yaw:" + format(value.field_1351) + ", roll:" + format(value.field_1350) + "}"), false);
        return 1;
    }

    /**
     * Replaces one component and keeps the other two from the current value, which is an override
     * if present, else the species' stored rotation. Example: current {pitch 5, yaw 10, roll 0}
     * with "yaw 45" gives {5, 45, 0}.
     */
    private static int setAxis(class_2168 source, RotationSyncSender sender, Species species, int seatNumber, String axis, double value, String pokemonAspect) throws CommandSyntaxException {
        int seatIndex = seatNumber - 1;
        // An invalid seat has already sent an error; returning 0 reports the command as
        // unsuccessful.
        if (!validSeat(species, seatIndex, source)) return 0;
        class_243 current = currentValue(species, seatIndex, pokemonAspect);
        class_243 rotation = switch (axis) {
            case "pitch" -> new class_243(value, current.field_1351, current.field_1350);
            case "yaw" -> new class_243(current.field_1352, value, current.field_1350);
            case "roll" -> new class_243(current.field_1352, current.field_1351, value);
            default -> current;
        };
        return apply(source, sender, species, seatIndex, pokemonAspect, rotation, "temporary override");
    }

    /**
     * Writes all three components at once, ignoring any previous override.
     */
    private static int setFull(class_2168 source, RotationSyncSender sender, Species species, int seatNumber, double x, double y, double z, String pokemonAspect) throws CommandSyntaxException {
        int seatIndex = seatNumber - 1;
        if (!validSeat(species, seatIndex, source)) return 0;
        return apply(source, sender, species, seatIndex, pokemonAspect, new class_243(x, y, z), "temporary override");
    }

    /**
     * Restores the JSON value from the last reload, or the species' stored seat rotation if that
     * key was never reloaded. The value is written back into RUNTIME rather than removed, so it is
     * synced to the player like any other edit.
     */
    private static int reset(class_2168 source, RotationSyncSender sender, Species species, int seatNumber, String pokemonAspect) throws CommandSyntaxException {
        int seatIndex = seatNumber - 1;
        if (!validSeat(species, seatIndex, source)) return 0;
        Key key = new Key(species.getResourceIdentifier(), seatIndex, pokemonAspect);
        class_243 stored;
        synchronized (RUNTIME) {
            stored = LAST_RELOADED.get(key);
        }
        // The fallback ignores the aspect, because the species' stored rotation is per seat only.
        if (stored == null) stored = storedValue(species, seatIndex);
        return apply(source, sender, species, seatIndex, pokemonAspect, stored, "last reloaded JSON value");
    }

    /**
     * Records the value as the active override and sends a one-entry payload with the full-list
     * flag false to the issuing player only; other players receive nothing from this call.
     */
    private static int apply(class_2168 source, RotationSyncSender sender, Species species, int seatIndex, String pokemonAspect, class_243 value, String kind) throws CommandSyntaxException {
        Key key = new Key(species.getResourceIdentifier(), seatIndex, pokemonAspect);
        synchronized (RUNTIME) {
            RUNTIME.put(key, value);
        }
        class_3222 player = source.method_44023();
        if (player != null) {
            sender.send(player, new SeatRotationSyncPayload(false, List.of(new SeatRotationSyncPayload.Entry(key.speciesIdentifier(), key.pokemonAspect(), key.seatIndex(), value))));
        }
        // Converts back to the one-based number shown to users, e.g. index 0 prints as seat 1.
        int seatNumber = seatIndex + 1;
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: " + kind + " for " + key.speciesIdentifier() + " seat " + seatNumber + aspectLabel(pokemonAspect) + " -> {pitch:" + format(value.field_1352) + ", yaw:" + format(value.field_1351) + ", roll:" + format(value.field_1350) + "}"), false);
        return 1;
    }

    /**
     * Runtime overrides win; otherwise the species' stored rotation for that seat is used.
     */
    private static class_243 currentValue(Species species, int seatIndex, String pokemonAspect) {
        Key key = new Key(species.getResourceIdentifier(), seatIndex, pokemonAspect);
        // The lock covers only the map read; storedValue runs outside it because it touches only
        // species data.
        synchronized (RUNTIME) {
            class_243 runtime = RUNTIME.get(key);
            if (runtime != null) return runtime;
        }
        return storedValue(species, seatIndex);
    }

    /**
     * An out-of-range index gives the zero rotation. The cast requires every Seat to implement
     * RidePlusSeatRotationAccess and throws ClassCastException otherwise.
     */
    private static class_243 storedValue(Species species, int seatIndex) {
        List<Seat> seats = species.getRiding().getSeats();
        if (seatIndex < 0 || seatIndex >= seats.size()) return class_243.field_1353;
        Seat seat = seats.get(seatIndex);
        return ((RidePlusSeatRotationAccess) seat).cobblemonrideplus$getVisualRotation();
    }

    /**
     * Sends the error through the source and returns false. Example: a species with 2 seats and
     * seat 3 requested gives index 2, failing the check with "has 2 seat(s); requested seat 3."
     */
    private static boolean validSeat(Species species, int seatIndex, class_2168 source) {
        int size = species.getRiding().getSeats().size();
        if (seatIndex >= 0 && seatIndex < size) return true;
        source.method_9213(class_2561.method_43470("Cobblemon Ride+: " + species.getResourceIdentifier() + " has " + size + " seat(s); requested seat " + (seatIndex + 1) + "."));
        return false;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator on any server locale; 45 prints as
     * "45.000".
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * A blank aspect adds nothing to messages, so default entries print without an aspect label.
     */
    private static String aspectLabel(String pokemonAspect) {
        return pokemonAspect.isBlank() ? "" : " aspect " + pokemonAspect;
    }

    /**
     * Supplied by the caller of register, letting it choose how a payload reaches one player; this
     * class only decides when to send and to whom.
     */
    @FunctionalInterface
    public interface RotationSyncSender {
        void send(class_3222 player, SeatRotationSyncPayload payload);
    }

    /**
     * Map key for both maps; record equality compares all three parts, so the same species and
     * seat under different aspects are stored as separate entries.
     */
    private record Key(class_2960 speciesIdentifier, int seatIndex, String pokemonAspect) {
    }
}

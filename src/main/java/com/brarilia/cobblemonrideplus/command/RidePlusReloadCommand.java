/*
 * Reloads, on an operator's command, this mod's species_additions JSON files for the species the
 * invoking player is riding, and re-applies only their riding data to the loaded species.
 * reloadCurrentMount lists the files and keeps those in this namespace whose target matches the
 * mount. For each kept file it parses a riding-only copy and collects per-seat offsets and
 * rotations through readSeatTransforms. applyMountProperties then writes the riding property onto
 * the Species before the mount is refreshed, so the refresh sees the new data. Finally the
 * passengers are re-seated, and the collected transforms are sent to the invoking player through
 * the senders given at registration.
 */
package com.brarilia.cobblemonrideplus.command;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.SpeciesAdditions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brarilia.cobblemonrideplus.network.SeatOffsetSyncPayload;
import com.brarilia.cobblemonrideplus.network.SeatRotationSyncPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class RidePlusReloadCommand {
    public static final String COMMAND_NAME = "rideplusreload";
    /**
     * Only files under this namespace are reloaded; species_additions from other namespaces that
     * target the same species are skipped.
     */
    private static final String RIDE_PLUS_NAMESPACE = "cobblemonrideplus";

    private RidePlusReloadCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher,
                                RidePlusOffsetCommand.OffsetSyncSender offsetSender,
                                RidePlusRotationCommand.RotationSyncSender rotationSender) {
        // If a root child with this name already exists, registration is skipped, so the senders
        // passed on the first call stay in use.
        if (dispatcher.getRoot().getChild(COMMAND_NAME) != null) {
            return;
        }

        // Runs only for sources that pass the permission check at level 2.
        dispatcher.register(class_2170.method_9247(COMMAND_NAME)
                .requires(source -> source.method_9259(2))
                .executes(ctx -> reloadCurrentMount(ctx.getSource(), offsetSender, rotationSender)));
    }

    /**
     * Returns 0 on every failure path. On success it returns the file count plus the transform
     * count, so one file with two seats, each having both an offset and a rotation, gives 1 + 4 =
     * 5.
     */
    private static int reloadCurrentMount(class_2168 source,
                                          RidePlusOffsetCommand.OffsetSyncSender offsetSender,
                                          RidePlusRotationCommand.RotationSyncSender rotationSender)
            throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        // The pattern binds mount only when the vehicle is a PokemonEntity, so riding nothing or a
        // non-Pokemon vehicle takes this branch, as do a null Pokemon or species.
        if (!(player.method_5854() instanceof PokemonEntity mount)
                || mount.getPokemon() == null
                || mount.getPokemon().getSpecies() == null) {
            source.method_9213(class_2561.method_43470("Cobblemon Ride+: ride a Pokemon before using /" + COMMAND_NAME + "."));
            return 0;
        }

        class_2960 target = mount.getPokemon().getSpecies().getResourceIdentifier();
        // Keyed by addition id in listing order, so applyMountProperties applies files in that
        // order and a later file's riding value overwrites an earlier one's.
        Map<class_2960, SpeciesAdditions.AdditionParameter> additions = new LinkedHashMap<>();
        List<SeatOffsetSyncPayload.Entry> offsets = new ArrayList<>();
        List<SeatRotationSyncPayload.Entry> rotations = new ArrayList<>();

        class_3300 resourceManager = source.method_9211().method_34864();
        // Lists .json resources under species_additions from every namespace; the namespace filter
        // is applied in the loop.
        Map<class_2960, class_3298> resources = resourceManager.method_14488(
                "species_additions",
                id -> id.method_12832().endsWith(".json")
        );

        for (Map.Entry<class_2960, class_3298> resourceEntry : resources.entrySet()) {
            class_2960 resourceId = resourceEntry.getKey();
            if (!RIDE_PLUS_NAMESPACE.equals(resourceId.method_12836())) {
                continue;
            }

            // Any exception for one file, such as bad JSON, a non-string target or a parse
            // failure, is logged, and the loop continues with the next file.
            try (BufferedReader reader = resourceEntry.getValue().method_43039()) {
                JsonElement rootElement = JsonParser.parseReader(reader);
                if (!rootElement.isJsonObject()) {
                    continue;
                }

                JsonObject root = rootElement.getAsJsonObject();
                // Files lacking target or riding, or whose riding is not an object, are skipped
                // without a log line.
                if (!root.has("target") || !root.has("riding") || !root.get("riding").isJsonObject()) {
                    continue;
                }

                class_2960 fileTarget = class_2960.method_12829(root.get("target").getAsString());
                // target is the non-null receiver, so an unusable fileTarget just fails the match.
                if (!target.equals(fileTarget)) {
                    continue;
                }

                // Only the riding block is re-applied; other properties of the file are left untouched.
                JsonObject riding = root.getAsJsonObject("riding");
                // Deep copies keep the reparsed object separate from the tree that
                // readSeatTransforms later reads.
                JsonObject mountOnlyAddition = new JsonObject();
                mountOnlyAddition.add("target", root.get("target").deepCopy());
                mountOnlyAddition.add("riding", riding.deepCopy());

                // Reparsing the string form sends the riding block through the same
                // SpeciesAdditions parser used for normal files.
                SpeciesAdditions.AdditionParameter addition = SpeciesAdditions.INSTANCE.parse(
                        new BufferedReader(new StringReader(mountOnlyAddition.toString())),
                        additionId(resourceId)
                );
                additions.put(additionId(resourceId), addition);
                // Runs after the put, so if a seat value throws here, the file's addition stays in
                // the map and any entries added for earlier seats remain.
                readSeatTransforms(target, riding, offsets, rotations);
            } catch (Exception e) {
                System.err.println("[Cobblemon Ride+] Could not hot-reload " + resourceId + ": " + e.getMessage());
            }
        }

        if (additions.isEmpty()) {
            source.method_9213(class_2561.method_43470("Cobblemon Ride+: no active Ride+ species_additions file targets " + target + "."));
            return 0;
        }

        // False if the species is not registered or no parsed addition carries a riding property;
        // a setter failure throws instead and ends the command.
        if (!applyMountProperties(target, additions)) {
            source.method_9213(class_2561.method_43470("Cobblemon Ride+: no riding property was found for " + target + "."));
            return 0;
        }

        // Refreshing the riding data dismounts everyone, so the previous passengers are seated again.
        List<class_1297> passengers = List.copyOf(mount.method_5685());
        mount.refreshRiding();

        List<class_1297> passengersNotRestored = new ArrayList<>();
        for (class_1297 passenger : passengers) {
            // Each failed re-seat is counted so the success message reports only restored
            // passengers.
            if (!passenger.method_5873(mount, true)) {
                passengersNotRestored.add(passenger);
            }
        }

        if (!offsets.isEmpty()) {
            // Payloads go only to the invoking player, and an empty list sends nothing.
            offsetSender.send(player, new SeatOffsetSyncPayload(false, offsets));
        }
        if (!rotations.isEmpty()) {
            rotationSender.send(player, new SeatRotationSyncPayload(false, rotations));
        }

        // Checked after re-seating because the player is usually one of the passengers being
        // restored.
        if (player.method_5854() != mount) {
            source.method_9213(class_2561.method_43470("Cobblemon Ride+: reloaded " + target
                    + ", but could not remount you; mount it again manually."));
            return 0;
        }

        int transformCount = offsets.size() + rotations.size();
        int restoredPassengerCount = passengers.size() - passengersNotRestored.size();
        source.method_9226(() -> class_2561.method_43470("Cobblemon Ride+: hot-reloaded " + target
                + " from " + additions.size() + " mount file(s), restored " + restoredPassengerCount
                + " passenger(s), including " + transformCount + " live seat transform(s)."), false);
        return additions.size() + transformCount;
    }

    private static class_2960 additionId(class_2960 resourceId) {
        String path = resourceId.method_12832();
        int slash = path.lastIndexOf('/');
        String fileName = path.substring(slash + 1);
        // Safe only because the listing in reloadCurrentMount keeps paths ending in ".json". For
        // example, "species_additions/a/b.json" gives the name "b"; with no slash, lastIndexOf is
        // -1 and the whole file name is used.
        String additionName = fileName.substring(0, fileName.length() - ".json".length());
        // Directories are dropped and the namespace is kept, so "species_additions/x/foo.json" and
        // "species_additions/y/foo.json" share one id and the later one replaces the earlier in
        // the map.
        return class_2960.method_60655(resourceId.method_12836(), additionName);
    }

    private static boolean applyMountProperties(class_2960 target,
                                                Map<class_2960, SpeciesAdditions.AdditionParameter> additions) {
        Species species = PokemonSpecies.getByIdentifier(target);
        if (species == null) {
            return false;
        }

        boolean applied = false;
        for (SpeciesAdditions.AdditionParameter parameter : additions.values()) {
            for (SpeciesAdditions.Addition addition : parameter.getAdditions()) {
                // Only properties named riding are applied; any other property the parser produced
                // is ignored.
                if (!"riding".equals(addition.getProperty().getName())) {
                    continue;
                }
                try {
                    addition.getProperty().getSetter().call(species, addition.getValue());
                    applied = true;
                } catch (Exception e) {
                    // Wrapping aborts the remaining additions, and values already set on the
                    // species stay set.
                    throw new IllegalStateException("Could not apply Ride+ mount data for " + target, e);
                }
            }
        }
        return applied;
    }

    private static void readSeatTransforms(class_2960 target,
                                           JsonObject riding,
                                           List<SeatOffsetSyncPayload.Entry> offsets,
                                           List<SeatRotationSyncPayload.Entry> rotations) {
        // A missing or non-array seats value yields no transforms, while the riding data is still
        // applied.
        if (!riding.has("seats") || !riding.get("seats").isJsonArray()) {
            return;
        }

        // seatIndex advances over every element, including skipped non-objects, so in [1, {...}]
        // the object is recorded as seat 1, matching its position in the array.
        for (int seatIndex = 0; seatIndex < riding.getAsJsonArray("seats").size(); seatIndex++) {
            JsonElement seatElement = riding.getAsJsonArray("seats").get(seatIndex);
            if (!seatElement.isJsonObject()) {
                continue;
            }

            JsonObject seat = seatElement.getAsJsonObject();
            if (seat.has("ridePlusOffset") && seat.get("ridePlusOffset").isJsonObject()) {
                offsets.add(new SeatOffsetSyncPayload.Entry(target, "", seatIndex, vector(seat.getAsJsonObject("ridePlusOffset"))));
            }
            if (seat.has("ridePlusRotation") && seat.get("ridePlusRotation").isJsonObject()) {
                rotations.add(new SeatRotationSyncPayload.Entry(target, "", seatIndex, vector(seat.getAsJsonObject("ridePlusRotation"))));
            }
        }
    }

    /**
     * Missing axes become 0, so {"y": 0.5} gives (0, 0.5, 0).
     */
    private static class_243 vector(JsonObject object) {
        return new class_243(number(object, "x"), number(object, "y"), number(object, "z"));
    }

    private static double number(JsonObject object, String key) {
        // A present but non-numeric value makes getAsDouble throw, which reaches the per-file
        // catch in reloadCurrentMount.
        return object.has(key) ? object.get(key).getAsDouble() : 0.0D;
    }
}

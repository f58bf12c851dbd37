// Stand-in for Cobblemon's PokemonSpecies (not served by any reachable registry): the species registry,
// loaded from data/*/species, then changed by every species_additions file.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.SpeciesAdditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_9129;

public final class PokemonSpecies {
    /** Cobblemon's Gson: vectors are {"x", "y", "z"} objects, identifiers are strings. */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(class_243.class, (JsonDeserializer<class_243>) (json, type, context) -> {
                JsonObject object = json.getAsJsonObject();
                return new class_243(axis(object, "x"), axis(object, "y"), axis(object, "z"));
            })
            .registerTypeAdapter(class_2960.class, (JsonDeserializer<class_2960>) (json, type, context) -> class_2960.method_12829(json.getAsString()))
            .create();
    private static final Map<class_2960, Species> SPECIES = new LinkedHashMap<>();

    private PokemonSpecies() {
    }

    public static Species getByIdentifier(class_2960 identifier) {
        return SPECIES.get(identifier);
    }

    public static void reload(class_3300 resourceManager) {
        SPECIES.clear();
        for (Map.Entry<class_2960, class_3298> entry : resourceManager.method_14488("species", id -> id.method_12832().endsWith(".json")).entrySet()) {
            Species species = read(entry.getValue(), reader -> GSON.fromJson(reader, Species.class));
            species.initialize(fileIdentifier(entry.getKey()));
            SPECIES.put(species.getResourceIdentifier(), species);
        }
        Map<class_2960, SpeciesAdditions.AdditionParameter> additions = new LinkedHashMap<>();
        for (Map.Entry<class_2960, class_3298> entry : resourceManager.method_14488("species_additions", id -> id.method_12832().endsWith(".json")).entrySet()) {
            class_2960 id = fileIdentifier(entry.getKey());
            additions.put(id, read(entry.getValue(), reader -> SpeciesAdditions.INSTANCE.parse(reader, id)));
        }
        SpeciesAdditions.INSTANCE.reload(additions);
        // The species sync: each seat goes to the client as bytes, and the client's copy is what is read.
        SPECIES.values().forEach(species -> species.replaceSeats(seat -> {
            // The decoded copies replace the seats in this one registry, so every later reader
            // gets them. In Cobblemon, the server keeps the seats it parsed, and only the client
            // holds decoded copies.
            class_9129 buffer = new class_9129(Unpooled.buffer());
            seat.encode(buffer);
            return Seat.Companion.decode(buffer);
        }));
    }

    private static double axis(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsDouble() : 0.0D;
    }

    /** "ns:folder/a/name.json" is "ns:name". */
    private static class_2960 fileIdentifier(class_2960 resource) {
        String path = resource.method_12832();
        return class_2960.method_60655(resource.method_12836(), path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length()));
    }

    private static <T> T read(class_3298 resource, java.util.function.Function<BufferedReader, T> parser) {
        try (BufferedReader reader = resource.method_43039()) {
            return parser.apply(reader);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

package com.brarilia.cobblemonrideplus.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.brarilia.cobblemonrideplus.network.SeatRotationSyncPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_2960;

/** Client copy of the seat rotations the server syncs. Used from the client thread only. */
public final class SeatRotationOverrides {
    private static final Map<Key, class_243> ROTATIONS = new HashMap<>();

    private SeatRotationOverrides() {
    }

    public static void handle(SeatRotationSyncPayload payload) {
        if (payload.replaceAll()) {
            ROTATIONS.clear();
        }
        for (SeatRotationSyncPayload.Entry entry : payload.entries()) {
            ROTATIONS.put(new Key(entry.speciesIdentifier(), entry.pokemonAspect(), entry.seatIndex()), entry.rotation());
        }
    }

    /**
     * An entry under one of the Pokemon's aspects wins over the no-aspect entry. When several of
     * its aspects have entries, the first in the aspect set's order wins.
     */
    public static class_243 get(PokemonEntity pokemon, int seatIndex, class_243 fallback) {
        class_2960 species = pokemon.getPokemon().getSpecies().getResourceIdentifier();
        for (String aspect : pokemon.getPokemon().getAspects()) {
            class_243 rotation = ROTATIONS.get(new Key(species, aspect, seatIndex));
            if (rotation != null) {
                return rotation;
            }
        }
        return ROTATIONS.getOrDefault(new Key(species, "", seatIndex), fallback);
    }

    private record Key(class_2960 speciesIdentifier, String pokemonAspect, int seatIndex) {
    }
}

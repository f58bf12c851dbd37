package com.brarilia.cobblemonrideplus.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.brarilia.cobblemonrideplus.network.SeatOffsetSyncPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_2960;

/** Client copy of the seat offsets the server syncs. Used from the client thread only. */
public final class SeatOffsetOverrides {
    private static final Map<Key, class_243> OFFSETS = new HashMap<>();

    private SeatOffsetOverrides() {
    }

    public static void handle(SeatOffsetSyncPayload payload) {
        if (payload.replaceAll()) {
            OFFSETS.clear();
        }
        for (SeatOffsetSyncPayload.Entry entry : payload.entries()) {
            OFFSETS.put(new Key(entry.speciesIdentifier(), entry.pokemonAspect(), entry.seatIndex()), entry.offset());
        }
    }

    /**
     * An entry under one of the Pokemon's aspects wins over the no-aspect entry. When several of
     * its aspects have entries, the first in the aspect set's order wins.
     */
    public static class_243 get(PokemonEntity pokemon, int seatIndex, class_243 fallback) {
        class_2960 species = pokemon.getPokemon().getSpecies().getResourceIdentifier();
        for (String aspect : pokemon.getPokemon().getAspects()) {
            class_243 offset = OFFSETS.get(new Key(species, aspect, seatIndex));
            if (offset != null) {
                return offset;
            }
        }
        return OFFSETS.getOrDefault(new Key(species, "", seatIndex), fallback);
    }

    private record Key(class_2960 speciesIdentifier, String pokemonAspect, int seatIndex) {
    }
}

package com.brarilia.cobblemonrideplus.client;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatBoneAccess;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatOffsetAccess;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatRotationAccess;
import com.brarilia.cobblemonrideplus.profile.RidePlusVisualSeatProfile;

import java.util.List;

import net.minecraft.class_243;

/** Canonical visual seat profiles, read from the species' own riding data rather than a form's. */
public final class SeatVisualProfiles {
    private static final String ILLUSION_ASPECT = "illusion";

    private SeatVisualProfiles() {
    }

    /**
     * Null when the species has no seat at this index or the seat carries no Ride+ visual data
     * (no bone, a zero offset and no rotation).
     */
    public static RidePlusVisualSeatProfile get(PokemonEntity pokemon, int seatIndex) {
        Species species = pokemon.getPokemon().getSpecies();
        if (species == null) {
            return null;
        }
        List<Seat> seats = species.getRiding().getSeats();
        if (seatIndex < 0 || seatIndex >= seats.size()) {
            return null;
        }

        Seat seat = seats.get(seatIndex);
        RidePlusSeatOffsetAccess offsetAccess = (RidePlusSeatOffsetAccess) seat;
        RidePlusSeatRotationAccess rotationAccess = (RidePlusSeatRotationAccess) seat;
        RidePlusSeatBoneAccess boneAccess = (RidePlusSeatBoneAccess) seat;
        class_243 offset = offsetAccess.cobblemonrideplus$getVisualOffset();
        // Same zero threshold the mixins use before transforming a locator.
        if (boneAccess.cobblemonrideplus$getBone().isBlank()
                && offset.method_1027() < 1.0E-12
                && !rotationAccess.cobblemonrideplus$hasVisualRotation()) {
            return null;
        }
        return new RidePlusVisualSeatProfile(
                species.getResourceIdentifier(),
                seatIndex,
                seat.getLocator(),
                offset,
                rotationAccess.cobblemonrideplus$getVisualRotation(),
                boneAccess.cobblemonrideplus$getBone(),
                boneAccess.cobblemonrideplus$getBoneAspect(),
                boneAccess.cobblemonrideplus$getBoneTransform()
        );
    }

    /**
     * True when the Pokemon shows another Pokemon's model through an illusion, which this mod
     * reads from the "illusion" aspect.
     */
    public static boolean isLostLoreIllusion(PokemonEntity pokemon) {
        return pokemon.getPokemon().getAspects().contains(ILLUSION_ASPECT);
    }
}

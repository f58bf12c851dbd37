// Stand-in for Cobblemon's PokemonEntity (not served by any reachable registry): a Pokemon in the world,
// with the seats of its form and, in this one-process session, its client delegate.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2940;

public class PokemonEntity extends class_1297 {
    public static final class_2940<Set<String>> ASPECTS = new class_2940<>("aspects");

    private final Pokemon pokemon;
    private final PokemonClientDelegate delegate;
    private List<Seat> seats;
    private Set<String> syncedAspects;

    public PokemonEntity(Pokemon pokemon) {
        super(pokemon.getSpecies().getResourceIdentifier().toString());
        this.pokemon = pokemon;
        this.syncedAspects = pokemon.getAspects();
        this.seats = List.copyOf(pokemon.getForm().getRiding().getSeats());
        this.delegate = new PokemonClientDelegate(this);
    }

    public Pokemon getPokemon() {
        return this.pokemon;
    }

    public PokemonClientDelegate getDelegate() {
        return this.delegate;
    }

    public List<Seat> getSeats() {
        return this.seats;
    }

    /** Takes the seats of the current form anew; every passenger is dismounted. */
    public void refreshRiding() {
        List.copyOf(method_5685()).forEach(class_1297::method_5848);
        this.seats = List.copyOf(this.pokemon.getForm().getRiding().getSeats());
    }

    @Override
    protected boolean canAddPassenger(class_1297 passenger) {
        return method_5685().size() < this.seats.size();
    }

    public Set<String> getSyncedAspects() {
        return this.syncedAspects;
    }

    /** The server changes the synced aspects; the client delegate hears of it. */
    public void setAspects(Set<String> aspects) {
        this.syncedAspects = Set.copyOf(aspects);
        this.delegate.onSyncedDataUpdated(ASPECTS);
    }
}

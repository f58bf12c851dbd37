// Stand-in for Cobblemon's PokemonClientDelegate (not served by any reachable registry): the client state of
// a Pokemon entity, its locators, and where its riders sit.
package com.cobblemon.mod.common.client.entity;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2940;

import org.joml.Vector3f;

public class PokemonClientDelegate extends PosableState {
    private final PokemonEntity currentEntity;

    public PokemonClientDelegate(PokemonEntity currentEntity) {
        this.currentEntity = currentEntity;
    }

    public PokemonEntity getCurrentEntity() {
        return this.currentEntity;
    }

    public void onSyncedDataUpdated(class_2940<?> data) {
        if (data == PokemonEntity.ASPECTS) {
            this.currentEntity.getPokemon().setAspects(this.currentEntity.getSyncedAspects());
            setCurrentAspects(this.currentEntity.getSyncedAspects());
        }
    }

    /** The locator of the passenger's seat, or null for a passenger without one. */
    public String getSeatLocator(class_1297 passenger) {
        int index = this.currentEntity.method_5685().indexOf(passenger);
        List<Seat> seats = this.currentEntity.getSeats();
        return index >= 0 && index < seats.size() ? seats.get(index).getLocator() : null;
    }

    /** Puts the passenger at its seat locator, else at the entity's own position. */
    public void positionRider(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        String locator = getSeatLocator(passenger);
        MatrixWrapper state = locator == null ? null : getLocatorStates().get(locator);
        Vector3f offset = state == null ? new Vector3f() : state.getMatrix().getTranslation(new Vector3f());
        positionUpdater.accept(passenger,
                this.currentEntity.method_23317() + offset.x,
                this.currentEntity.method_23318() + offset.y,
                this.currentEntity.method_23321() + offset.z);
    }
}

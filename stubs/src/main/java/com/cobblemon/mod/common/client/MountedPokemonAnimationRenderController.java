// Stand-in for Cobblemon's MountedPokemonAnimationRenderController (not served by any reachable registry):
// before riders are placed, computes their seat locators again from the posed model.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1297;

import org.joml.Matrix4f;

public final class MountedPokemonAnimationRenderController {
    public static final MountedPokemonAnimationRenderController INSTANCE = new MountedPokemonAnimationRenderController();

    public void setup(PokemonEntity pokemon, float partialTickTime) {
        PokemonClientDelegate delegate = pokemon.getDelegate();
        if (delegate.getCurrentModel() == null) {
            return;
        }
        for (class_1297 passenger : pokemon.method_5685()) {
            String locator = delegate.getSeatLocator(passenger);
            MatrixWrapper state = locator == null ? null : delegate.getLocatorStates().get(locator);
            Matrix4f matrix = state == null ? null : delegate.getCurrentModel().locatorMatrix(pokemon, locator);
            if (matrix != null) {
                state.updateMatrix(matrix);
            }
        }
    }
}

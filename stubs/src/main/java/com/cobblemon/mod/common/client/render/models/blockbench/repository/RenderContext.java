// Stand-in for Cobblemon's RenderContext (not served by any reachable registry): keyed render values.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

public final class RenderContext {
    public static final Companion Companion = new Companion();

    private final Map<Key<?>, Object> values = new HashMap<>();

    /**
     * Values can only be put into this stub, since nothing reads them back, unlike Cobblemon's
     * context, whose render code requests them by key.
     */
    public <T> void put(Key<T> key, T value) {
        this.values.put(key, value);
    }

    public record Key<T>(String name) {
    }

    public enum RenderState {
        WORLD, GUI
    }

    public static final class Companion {
        private static final Key<class_2960> SPECIES = new Key<>("species");
        private static final Key<Set<String>> ASPECTS = new Key<>("aspects");
        private static final Key<PosableState> POSABLE_STATE = new Key<>("posable_state");
        private static final Key<RenderState> RENDER_STATE = new Key<>("render_state");

        public Key<class_2960> getSPECIES() {
            return SPECIES;
        }

        public Key<Set<String>> getASPECTS() {
            return ASPECTS;
        }

        public Key<PosableState> getPOSABLE_STATE() {
            return POSABLE_STATE;
        }

        public Key<RenderState> getRENDER_STATE() {
            return RENDER_STATE;
        }
    }
}

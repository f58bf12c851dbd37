// Stand-in for Cobblemon's VaryingModelRepository (not served by any reachable registry): one model per
// species, read from the client's assets/<namespace>/models/<species>.json.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

public final class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    private final Map<class_2960, PosableModel> posers = new HashMap<>();

    /** The species' model, or null when it has none. */
    public PosableModel getPoser(class_2960 species, PosableState state) {
        // The state argument is ignored in this stub, so each species gets one model, unlike
        // Cobblemon, which picks a variation of the model from the state's aspects.
        return this.posers.computeIfAbsent(species, id -> {
            class_2960 file = class_2960.method_60655(id.method_12836(), "models/" + id.method_12832() + ".json");
            class_3298 resource = class_310.method_1551().method_1478().method_14488("models", file::equals).get(file);
            if (resource == null) {
                return null;
            }
            try (BufferedReader reader = resource.method_43039()) {
                return new PosableModel(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }
}

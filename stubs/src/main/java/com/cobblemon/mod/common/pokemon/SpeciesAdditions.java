// Stand-in for Cobblemon's SpeciesAdditions (not served by any reachable registry): files that change
// properties of a species ("target"), here the "riding" property.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.reactive.SimpleObservable;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class SpeciesAdditions {
    public static final SpeciesAdditions INSTANCE = new SpeciesAdditions();
    /**
     * Only the riding property is known to this stub, and every other key except target is
     * skipped, unlike Cobblemon's additions, which reach many more species properties.
     */
    private static final Map<String, Property> PROPERTIES = Map.of(
            "riding", new Property("riding", RidingProperties.class, arguments -> {
                ((Species) arguments[0]).setRiding((RidingProperties) arguments[1]);
                return null;
            })
    );

    private final SimpleObservable<SpeciesAdditions> observable = new SimpleObservable<>();

    public AdditionParameter parse(BufferedReader reader, class_2960 identifier) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        if (!root.has("target")) {
            throw new IllegalArgumentException("Species addition " + identifier + " has no target");
        }
        List<Addition> additions = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            Property property = PROPERTIES.get(entry.getKey());
            if (property != null) {
                additions.add(new Addition(property, PokemonSpecies.GSON.fromJson(entry.getValue(), property.type)));
            }
        }
        return new AdditionParameter(class_2960.method_12829(root.get("target").getAsString()), additions);
    }

    /** Applies every addition to its species, in the map's order, then announces the reload. */
    public void reload(Map<class_2960, AdditionParameter> data) {
        for (AdditionParameter parameter : data.values()) {
            Species species = PokemonSpecies.getByIdentifier(parameter.getTargetIdentifier());
            if (species == null) {
                continue;
            }
            for (Addition addition : parameter.getAdditions()) {
                addition.getProperty().getSetter().call(species, addition.getValue());
            }
        }
        this.observable.emit(this);
    }

    public static final class AdditionParameter {
        private final class_2960 targetIdentifier;
        private final List<Addition> additions;

        public AdditionParameter(class_2960 targetIdentifier, List<Addition> additions) {
            this.targetIdentifier = targetIdentifier;
            this.additions = additions;
        }

        public class_2960 getTargetIdentifier() {
            return this.targetIdentifier;
        }

        public List<Addition> getAdditions() {
            return this.additions;
        }
    }

    public record Addition(Property property, Object value) {
        public Property getProperty() {
            return this.property;
        }

        public Object getValue() {
            return this.value;
        }
    }

    public record Property(String name, Class<?> type, Setter setter) {
        public String getName() {
            return this.name;
        }

        public Setter getSetter() {
            return this.setter;
        }
    }

    @FunctionalInterface
    public interface Setter {
        Object call(Object... arguments);
    }
}

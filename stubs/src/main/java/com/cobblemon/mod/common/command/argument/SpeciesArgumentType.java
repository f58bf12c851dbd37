// Stand-in for Cobblemon's species command argument (not served by any reachable registry): a species
// identifier, "cobblemon" when no namespace is given.
package com.cobblemon.mod.common.command.argument;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2960;

public final class SpeciesArgumentType implements ArgumentType<Species> {
    public static final Companion Companion = new Companion();

    @Override
    public Species parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        class_2960 identifier = class_2960.method_12829(text.contains(":") ? text : "cobblemon:" + text);
        Species species = identifier == null ? null : PokemonSpecies.getByIdentifier(identifier);
        if (species == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown species: " + text, reader.getString(), start);
        }
        return species;
    }

    public static final class Companion {
        public SpeciesArgumentType species() {
            return new SpeciesArgumentType();
        }

        public Species getPokemon(CommandContext<class_2168> context, String name) {
            return context.getArgument(name, Species.class);
        }
    }
}

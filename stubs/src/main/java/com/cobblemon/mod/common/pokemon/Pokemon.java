// Stand-in for Cobblemon's Pokemon (not served by any reachable registry): a species and its aspects.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public final class Pokemon {
    private final Species species;
    private Set<String> aspects;

    public Pokemon(Species species, Set<String> aspects) {
        this.species = species;
        this.aspects = Set.copyOf(aspects);
    }

    public Species getSpecies() {
        return this.species;
    }

    public Set<String> getAspects() {
        return this.aspects;
    }

    public void setAspects(Set<String> aspects) {
        this.aspects = Set.copyOf(aspects);
    }

    public FormData getForm() {
        return this.species.getForm(this.aspects);
    }
}

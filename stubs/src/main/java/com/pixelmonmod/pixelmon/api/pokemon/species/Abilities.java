/* Stand-in for Pixelmon's Abilities: a form's abilities; the hidden ones are listed apart. */
package com.pixelmonmod.pixelmon.api.pokemon.species;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.ability.Ability;

public class Abilities {
    private final List<Ability> hidden = new ArrayList<>();

    public boolean isHiddenAbility(Ability ability) {
        return hidden.contains(ability);
    }
}

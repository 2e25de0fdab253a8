/*
 * Stand-in for Pixelmon's PixelmonSpecies: the species registry. The stand-in keeps no species data:
 * a named species is found with no dex number and its default form only; a blank name is none.
 */
package com.pixelmonmod.pixelmon.api.registries;

import com.pixelmonmod.api.registry.RegistryValue;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

import java.util.Optional;

public final class PixelmonSpecies {
    private PixelmonSpecies() {
    }

    public static Optional<RegistryValue<Species>> get(String name) {
        return name.isBlank() ? Optional.empty() : Optional.of(new RegistryValue<>(new Species(0, name)));
    }
}

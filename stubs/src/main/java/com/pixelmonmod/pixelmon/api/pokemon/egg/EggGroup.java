/* Stand-in for Pixelmon's EggGroup. */
package com.pixelmonmod.pixelmon.api.pokemon.egg;

public class EggGroup {
    private final String key;

    public EggGroup(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

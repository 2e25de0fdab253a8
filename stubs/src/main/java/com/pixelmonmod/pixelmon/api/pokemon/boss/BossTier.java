/* Stand-in for Pixelmon's BossTier: a boss rank, its name key and colour; a tier may be no boss. */
package com.pixelmonmod.pixelmon.api.pokemon.boss;

import java.awt.Color;

public class BossTier {
    private final String name;
    private final boolean boss;
    private final Color color;

    public BossTier(String name, boolean boss, Color color) {
        this.name = name;
        this.boss = boss;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public boolean isBoss() {
        return boss;
    }

    public Color getColor() {
        return color;
    }
}

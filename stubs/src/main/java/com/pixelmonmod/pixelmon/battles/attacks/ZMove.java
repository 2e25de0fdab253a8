/* Stand-in for Pixelmon's ZMove: the Z-move a move becomes, with its name. */
package com.pixelmonmod.pixelmon.battles.attacks;

import net.minecraft.network.chat.Component;

public class ZMove {
    private final String name;

    public ZMove(String name) {
        this.name = name;
    }

    public Component getLocalizedName() {
        return Component.translatable("attack." + name);
    }
}

/* Stand-in for Pixelmon's ZMove: the Z-move a move becomes, with its name and power. */
package com.pixelmonmod.pixelmon.battles.attacks;

import net.minecraft.network.chat.Component;

public class ZMove {
    private final String name;
    public final int basePower;

    public ZMove(String name, int basePower) {
        this.name = name;
        this.basePower = basePower;
    }

    public Component getLocalizedName() {
        return Component.translatable("attack." + name);
    }
}

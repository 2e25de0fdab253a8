/* Stand-in for Pixelmon's ServerStorageDisplay: what the server showed of storages (the boss drops to pick from, while shown). */
package com.pixelmonmod.pixelmon.client;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ServerStorageDisplay {
    public static List<ItemStack> bossDrops;

    private ServerStorageDisplay() {
    }
}

/* Stand-in for Pixelmon's NPC: a non-player character with a custom name and a title. */
package com.pixelmonmod.pixelmon.entities.npcs;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class NPC extends Entity {
    private Component title;

    public NPC(Level level, Component title) {
        super(level, UUID.randomUUID());
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}

/* Stand-in for Minecraft's ServerEntity: the server's tracker of one entity, which sends the entity to the players that see it. */
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerEntity {
    public final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }
}

/* Stand-in for Minecraft's ServerLevel: the integrated server's one level. */
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** The server's PvP setting; the host's server starts with it off. */
    public boolean pvp;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }
}

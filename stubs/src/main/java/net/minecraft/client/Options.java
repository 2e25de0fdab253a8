/* Stand-in for Minecraft's Options: the key mappings the mods registered. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}

/* Stand-in for Minecraft's MapColor: the map colours the mods name, by the game's ids; the host's colours carry no RGB of their own (col 0). */
package net.minecraft.world.level.material;

import java.util.List;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(1);
    public static final MapColor SAND = new MapColor(2);
    public static final MapColor FIRE = new MapColor(4);
    public static final MapColor ICE = new MapColor(5);
    public static final MapColor PLANT = new MapColor(7);
    public static final MapColor SNOW = new MapColor(8);
    public static final MapColor STONE = new MapColor(11);
    public static final MapColor WATER = new MapColor(12);
    public static final MapColor WOOD = new MapColor(13);
    public static final MapColor COLOR_BLACK = new MapColor(29);
    private static final List<MapColor> ALL = List.of(NONE, GRASS, SAND, FIRE, ICE, PLANT, SNOW, STONE, WATER, WOOD, COLOR_BLACK);

    public final int id;
    public final int col = 0;

    private MapColor(int id) {
        this.id = id;
    }

    /** The colour with this id; NONE for an id the host does not know. */
    public static MapColor byId(int id) {
        return ALL.stream().filter(color -> color.id == id).findFirst().orElse(NONE);
    }
}

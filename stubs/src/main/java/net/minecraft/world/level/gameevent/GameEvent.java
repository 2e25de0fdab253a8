/* Stand-in for Minecraft's GameEvent: a kind of event that listeners in a level (sculk, wardens) can hear. */
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
}

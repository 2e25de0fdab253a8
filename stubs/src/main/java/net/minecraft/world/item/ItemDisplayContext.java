/* Stand-in for Minecraft's ItemDisplayContext: where an item model is shown; here the hands seen in the third person. */
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND
}

/* Stand-in for Minecraft's ArmorMaterial: what a piece of armour is made of. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public record ArmorMaterial(String name) {
    /** The texture its pieces are drawn with: layer 2 for the inner model (leggings), layer 1 for the others. */
    public ResourceLocation texture(boolean inner) {
        return ResourceLocation.withDefaultNamespace("textures/models/armor/" + name + "_layer_" + (inner ? 2 : 1) + ".png");
    }
}

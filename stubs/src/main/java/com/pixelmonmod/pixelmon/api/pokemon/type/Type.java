/* Stand-in for Pixelmon's Type: an elemental type in its registry, with its colour and icon. */
package com.pixelmonmod.pixelmon.api.pokemon.type;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Type {
    public static final ResourceKey<Type> FIRE = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("pixelmon", "type")),
            ResourceLocation.fromNamespaceAndPath("pixelmon", "fire"));

    private final String name;
    private final Color color;

    public Type(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public Color color() {
        return color;
    }

    /** Draws the background, then the type's icon over it, in the box x, y, width × height. */
    public void renderIcon(GuiGraphics graphics, float x, float y, float width, float height, ResourceLocation background,
            Color backgroundColor, Color iconColor, float rotation) {
        int w = Math.round(width), h = Math.round(height);
        graphics.setColor(backgroundColor.getRed() / 255F, backgroundColor.getGreen() / 255F, backgroundColor.getBlue() / 255F,
                backgroundColor.getAlpha() / 255F);
        graphics.blit(background, Math.round(x), Math.round(y), 0, 0, w, h, w, h);
        graphics.setColor(iconColor.getRed() / 255F, iconColor.getGreen() / 255F, iconColor.getBlue() / 255F, iconColor.getAlpha() / 255F);
        graphics.blit(ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/types/" + name + ".png"), Math.round(x), Math.round(y),
                0, 0, w, h, w, h);
    }
}

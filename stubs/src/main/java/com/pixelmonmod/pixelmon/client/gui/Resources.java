/* Stand-in for Pixelmon's Resources: the GUI textures the mods draw with. */
package com.pixelmonmod.pixelmon.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class Resources {
    public static final ResourceLocation TYPE_BACKGROUND_CIRCLE = ResourceLocation.fromNamespaceAndPath("pixelmon",
            "textures/gui/types/background_circle.png");

    public static final ResourceLocation button = ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/button.png");
    public static final ResourceLocation buttonOver = ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/button_over.png");

    private Resources() {
    }
}

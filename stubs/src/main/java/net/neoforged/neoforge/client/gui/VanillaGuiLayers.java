/* Stand-in for NeoForge's VanillaGuiLayers: the names of the HUD layers, in drawing order. */
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Only nine of NeoForge's layer names are defined; others, such as the crosshair and player health
 * layers, have no constant here.
 */
public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar");
    public static final ResourceLocation AIR_LEVEL = ResourceLocation.fromNamespaceAndPath("minecraft", "air_level");
    public static final ResourceLocation SELECTED_ITEM_NAME = ResourceLocation.fromNamespaceAndPath("minecraft", "selected_item_name");
    public static final ResourceLocation EFFECTS = ResourceLocation.fromNamespaceAndPath("minecraft", "effects");
    public static final ResourceLocation OVERLAY_MESSAGE = ResourceLocation.fromNamespaceAndPath("minecraft", "overlay_message");
    public static final ResourceLocation BOSS_OVERLAY = ResourceLocation.fromNamespaceAndPath("minecraft", "boss_overlay");
    public static final ResourceLocation TITLE = ResourceLocation.fromNamespaceAndPath("minecraft", "title");
    public static final ResourceLocation CHAT = ResourceLocation.fromNamespaceAndPath("minecraft", "chat");
    public static final ResourceLocation TAB_LIST = ResourceLocation.fromNamespaceAndPath("minecraft", "tab_list");
    public static final List<ResourceLocation> ORDER = List.of(HOTBAR, AIR_LEVEL, SELECTED_ITEM_NAME, EFFECTS, OVERLAY_MESSAGE, BOSS_OVERLAY, TITLE, CHAT, TAB_LIST);

    private VanillaGuiLayers() {
    }
}

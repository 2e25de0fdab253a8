/*
 * Stand-in for NeoForge's RegisterGuiLayersEvent: posted on the mod bus to collect the mods' HUD layers, each drawn
 * above a named vanilla layer. A layer is a (graphics, delta) drawer until the stand-ins have Minecraft's LayeredDraw.
 */
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** One registered layer: drawn right after the vanilla layer {@code above}. */
    public record Layer(ResourceLocation above, ResourceLocation id, BiConsumer<GuiGraphics, DeltaTracker> layer) {
    }

    private final List<Layer> layers = new ArrayList<>();

    public void registerAbove(ResourceLocation other, ResourceLocation id, BiConsumer<GuiGraphics, DeltaTracker> layer) {
        layers.add(new Layer(other, id, layer));
    }

    public List<Layer> getLayers() {
        return layers;
    }
}

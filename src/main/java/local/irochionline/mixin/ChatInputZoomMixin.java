/*
 * The mixin applies to every AbstractWidget, so each hook first checks that this widget is
 * ChatWindow's input and that the zoom is not 1. Only then are the click coordinates rewritten, at
 * the head of mouseClicked, before the widget's own hit testing sees them.
 */
package local.irochionline.mixin;

import local.irochionline.client.ChatWindow;

import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Clicks on the zoomed chat input field are mapped back around the widget's origin into its unzoomed
 * coordinates.
 */
@Mixin(AbstractWidget.class)
public abstract class ChatInputZoomMixin {
    @Shadow public abstract int getX();
    @Shadow public abstract int getY();

    private boolean irochi$zoomedInput() {
        return (Object) this == ChatWindow.input() && ChatWindow.zoom() != 1F;
    }

    @ModifyVariable(method = {"mouseClicked(DDI)Z"}, at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private double irochi$clickX(final double x) {
        // The distance from the origin is divided by the zoom: origin 100, zoom 2 and a click at
        // 140 give 120.
        return irochi$zoomedInput() ? getX() + (x - getX()) / ChatWindow.zoom() : x;
    }

    @ModifyVariable(method = {"mouseClicked(DDI)Z"}, at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private double irochi$clickY(final double y) {
        return irochi$zoomedInput() ? getY() + (y - getY()) / ChatWindow.zoom() : y;
    }
}

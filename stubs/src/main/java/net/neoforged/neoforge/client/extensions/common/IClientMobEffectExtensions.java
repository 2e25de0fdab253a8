/* Stand-in for NeoForge's IClientMobEffectExtensions: how an effect shows in the HUD; the defaults show it and draw the usual icon. */
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffectInstance;

public interface IClientMobEffectExtensions {
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {
    };

    /** The extensions of the effect; no effect registers its own here, so the defaults. */
    static IClientMobEffectExtensions of(MobEffectInstance instance) {
        return DEFAULT;
    }

    default boolean isVisibleInGui(MobEffectInstance instance) {
        return true;
    }

    /** Draws the effect's own HUD icon; false leaves the usual icon to be drawn. */
    default boolean renderGuiIcon(MobEffectInstance instance, Gui gui, GuiGraphics graphics, int x, int y, float z,
            float alpha) {
        return false;
    }
}

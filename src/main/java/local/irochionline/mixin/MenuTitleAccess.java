/*
 * Exposes a setter for Screen's final title field; @Mutable strips the final flag so the accessor
 * can write the title after construction.
 */
package local.irochionline.mixin;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface MenuTitleAccess {
    @Mutable
    @Accessor("title")
    void irochiOnline$setTitle(Component title);
}

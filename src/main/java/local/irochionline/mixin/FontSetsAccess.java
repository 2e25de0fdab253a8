/*
 * Reads two private fields of Font: the function that turns a font id into its FontSet, and the
 * filterFishyGlyphs flag as Font holds it.
 */
package local.irochionline.mixin;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Font.class)
public interface FontSetsAccess {
    @Accessor("fonts")
    Function<ResourceLocation, FontSet> irochi$fonts();

    @Accessor("filterFishyGlyphs")
    boolean irochi$filterFishyGlyphs();
}

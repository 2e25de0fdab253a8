/*
 * Rewrites the button array handed to PCToolbar's constructor so the code after the rewrite point
 * works only with the filtered list.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.client.gui.pc.PCToolbar;

import java.util.Arrays;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Removes the Search button from the toolbar's button list, since the PC screen draws its own
 * {@link local.irochionline.screen.PcSearchBar} instead.
 */
@Mixin(targets = "com.pixelmonmod.pixelmon.client.gui.pc.PCToolbar", remap = false)
public abstract class PixelmonPcToolbarMixin {
    /**
     * The argument is rewritten at the point where the constructor stores host, so only code after
     * that field write sees the filtered array.
     */
    @ModifyVariable(
        method = "<init>(Lcom/pixelmonmod/pixelmon/client/gui/pc/PCToolbarHost;"
            + "[Lcom/pixelmonmod/pixelmon/client/gui/pc/PCToolbar$ToolbarButtons;)V",
        at = @At(
            value = "FIELD",
            opcode = Opcodes.PUTFIELD,
            target = "Lcom/pixelmonmod/pixelmon/client/gui/pc/PCToolbar;host:Lcom/pixelmonmod/pixelmon/client/gui/pc/PCToolbarHost;"
        ),
        argsOnly = true
    )
    private PCToolbar.ToolbarButtons[] irochi$noSearch(
        PCToolbar.ToolbarButtons[] allowed
    ) {
        // A null array is returned as null because Arrays.stream would throw on it. Otherwise a
        // new array is built, for example {Search, X} becomes {X}, and an array without Search
        // comes back as an equal copy.
        if (allowed == null) return null;
        return Arrays.stream(allowed)
            .filter(button -> button != PCToolbar.ToolbarButtons.Search)
            .toArray(PCToolbar.ToolbarButtons[]::new);
    }
}

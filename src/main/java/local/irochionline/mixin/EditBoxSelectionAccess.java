package local.irochionline.mixin;

import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the anchor of the field's selection (the end opposite the cursor). */
@Mixin(EditBox.class)
public interface EditBoxSelectionAccess {
    @Accessor("highlightPos")
    int ui$selection();
}

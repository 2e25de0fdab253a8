/*
 * Reads the InputSettings held by Pixelmon's DialogueInputScreen. remap = false because the
 * target's names are not looked up in the game's mappings.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.dialogue.InputSettings;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueInputScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = DialogueInputScreen.class, remap = false)
public interface DialogueInputScreenAccess {
    @Accessor("settings")
    InputSettings irochi$settings();
}

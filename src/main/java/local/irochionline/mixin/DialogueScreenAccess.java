/*
 * Reads the static dialogues list of Pixelmon's DialogueScreen. Mixin replaces the AssertionError
 * body with the field read, so the throw happens only if the mixin was not applied.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.api.dialogue.Dialogue;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueScreen;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = DialogueScreen.class, remap = false)
public interface DialogueScreenAccess {
    @Accessor("dialogues")
    static List<Dialogue> irochi$dialogues() {
        throw new AssertionError();
    }
}

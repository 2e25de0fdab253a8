/*
 * Lets code cast an OpenScreenPacket to this interface to read its private screen type and integer
 * data array.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.comm.packetHandlers.OpenScreenPacket;
import com.pixelmonmod.pixelmon.enums.EnumGuiScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = OpenScreenPacket.class, remap = false)
public interface PixelmonOpenScreenAccess {
    @Accessor("gui")
    EnumGuiScreen ui$gui();

    @Accessor("data")
    int[] ui$data();
}

/*
 * Lets other code read TrickRoom's effectTurns counter, the effect's turn count, through a getter.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.battles.status.TrickRoom;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = TrickRoom.class, remap = false)
public interface TrickRoomAccessor {
	@Accessor(value = "effectTurns", remap = false)
	int irochiBattle$turns();
}

/*
 * Reads and writes the battle manager's stored camera type, and reads its queue of pending battle
 * task packets.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.battles.tasks.BattleTaskPacket;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;

import java.util.Deque;

import net.minecraft.client.CameraType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ClientBattleManager.class, remap = false)
public interface ClientBattleManagerAccessor {

    /**
     * Reads the camera type stored by the battle manager.
     *
     * @return current POV
     */
    @Accessor(value = "pov", remap = false)
    CameraType irochiBattle$pov();

    /**
     * Writes the same pov field that the getter above reads.
     */
    @Accessor(value = "pov", remap = false)
    void irochiBattle$setPov(final CameraType value);

    /**
     * Returns the manager's own deque, so changes made through it alter the queue the manager
     * works from.
     */
    @Accessor(value = "battleTasks", remap = false)
    Deque<BattleTaskPacket> irochiBattle$tasks();
}

/*
 * Generates setters for Slot's x and y fields. @Mutable lifts their final modifier, so a slot's
 * position can be changed after construction.
 */
package local.irochionline.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Slot.class)
public interface SlotPositionAccess {
    @Mutable
    @Accessor("x")
    void irochiOnline$setX(int x);

    @Mutable
    @Accessor("y")
    void irochiOnline$setY(int y);
}

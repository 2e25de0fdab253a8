/*
 * Lets an item report sprinting and use speed while used; items not implementing it get VANILLA:
 * no sprinting, 0.2 speed.
 */
package local.irochibattle.spear;

import net.minecraft.world.item.ItemStack;

/**
 * Effects to apply while a weapon is being used.
 */
public interface UseEffects {

    boolean canSprintWhileUsing();

    float useSpeedMultiplier();

    static UseEffects of(final ItemStack stack) {
        return stack.getItem() instanceof final UseEffects effects ? effects : VANILLA;
    }

    UseEffects VANILLA = new UseEffects() {
        @Override
        public boolean canSprintWhileUsing() {
            return false;
        }

        @Override
        public float useSpeedMultiplier() {
            return 0.2f;
        }
    };
}

/* Stand-in for Minecraft's MaceItem: a kind of item the tower's weight table tells apart. */
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }

    /** A smash needs the mace in hand and a fall of more than 1.5 blocks' speed. */
    public static boolean canSmashAttack(net.minecraft.world.entity.LivingEntity attacker) {
        return attacker.getMainHandItem().getItem() instanceof MaceItem && !attacker.onGround() && attacker.getDeltaMovement().y < -0.5;
    }
}

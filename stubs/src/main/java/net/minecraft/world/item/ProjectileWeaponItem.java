/* Stand-in for Minecraft's ProjectileWeaponItem: a bow or crossbow. */
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}

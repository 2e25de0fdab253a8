/* Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials, as holders. */
package net.minecraft.world.item;

import net.minecraft.core.Holder;

/**
 * Has five materials; Minecraft's also has gold and turtle, among others.
 */
public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = Holder.direct(new ArmorMaterial("leather"));
    public static final Holder<ArmorMaterial> CHAIN = Holder.direct(new ArmorMaterial("chainmail"));
    public static final Holder<ArmorMaterial> IRON = Holder.direct(new ArmorMaterial("iron"));
    public static final Holder<ArmorMaterial> DIAMOND = Holder.direct(new ArmorMaterial("diamond"));
    public static final Holder<ArmorMaterial> NETHERITE = Holder.direct(new ArmorMaterial("netherite"));

    private ArmorMaterials() {
    }
}

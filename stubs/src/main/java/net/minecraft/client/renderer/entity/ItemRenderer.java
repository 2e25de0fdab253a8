/* Stand-in for Minecraft's ItemRenderer: finds the model an item stack is drawn with. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private final ItemModelShaper itemModelShaper = new ItemModelShaper();

    public ItemModelShaper getItemModelShaper() {
        return itemModelShaper;
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return itemModelShaper.getItemModel(stack);
    }
}

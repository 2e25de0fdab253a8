/* Stand-in for the TCG's CardItem: a card as an item; its tooltip names the card's set and kind. */
package com.pixelmonmod.tcg.item;

import com.pixelmonmod.pixelmon.api.util.helpers.RegistryHelper;
import com.pixelmonmod.tcg.api.card.ImmutableCard;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CardItem extends Item {
    private final Holder<ImmutableCard> card;
    private final ResourceKey<?> set;

    public CardItem(Holder<ImmutableCard> card, ResourceKey<?> set) {
        super("item.tcg.card");
        this.card = card;
        this.set = set;
    }

    public void appendHoverText(ItemStack stack, List<Component> tooltip) {
        tooltip.add(Component.translatable(RegistryHelper.getTranslationKey(set)));
        tooltip.add(Component.translatable(RegistryHelper.getTranslationKey(card)));
    }
}

/* Stand-in for Pixelmon's UseBagItemBattleAction: use a bag item, on a Pokémon or on one of its move slots. */
package com.pixelmonmod.pixelmon.api.battles.action.type;

import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.action.BattleAction;

import net.minecraft.world.item.ItemStack;

public class UseBagItemBattleAction extends BattleAction {
    public final UUID target;
    public final ItemStack item;
    public final int moveSlot;

    public UseBagItemBattleAction(UUID pokemon, UUID target, ItemStack item) {
        super(pokemon);
        this.target = target;
        this.item = item;
        this.moveSlot = -1;
    }

    public UseBagItemBattleAction(UUID pokemon, ItemStack item, int moveSlot) {
        this(pokemon, pokemon, item, moveSlot);
    }

    public UseBagItemBattleAction(UUID pokemon, UUID target, ItemStack item, int moveSlot) {
        super(pokemon);
        this.target = target;
        this.item = item;
        this.moveSlot = moveSlot;
    }
}

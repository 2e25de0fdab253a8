/* Stand-in for NeoForge's EventHooks: posts the game events the mods' own code triggers. */
package net.neoforged.neoforge.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerDestroyItemEvent;

public final class EventHooks {
    private EventHooks() {
    }

    /** A player's item in hand broke while being used. */
    public static void onPlayerDestroyItem(Player player, ItemStack original, InteractionHand hand) {
        NeoForge.EVENT_BUS.post(new PlayerDestroyItemEvent(player, original, hand));
    }
}

/*
 * Stores the latest per-slot armor visibility the server sent for each player and answers whether
 * a slot is drawn; states arrive through accept and are wiped on logout.
 */
package local.irochionline.appearance.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import local.irochionline.appearance.ArmorVisibilitySync;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Per-piece hide-armor state received from the server, kept per player. */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class ArmorVisibility {
    /**
     * Keyed by player UUID; a newer state for the same player replaces the older one.
     */
    private static final Map<UUID, ArmorVisibilitySync.State> STATES = new HashMap<>();

    private ArmorVisibility() {}

    public static void accept(ArmorVisibilitySync.State state) {
        // UUID.fromString throws IllegalArgumentException on a malformed player string, so nothing
        // is stored then.
        STATES.put(UUID.fromString(state.player()), state);
    }

    /** Whether a piece should be drawn on this observer's copy of the player. */
    public static boolean visible(UUID player, EquipmentSlot slot) {
        var state = STATES.get(player);
        // Players with no received state show every piece.
        if (state == null) {
            return true;
        }
        return switch (slot) {
            case HEAD -> state.head();
            case CHEST -> state.chest();
            case LEGS -> state.legs();
            case FEET -> state.feet();
            // Slots other than the four armor pieces are never hidden here.
            default -> true;
        };
    }

    /** Server visibility combined with the wearables' veto on the helmet. */
    public static boolean drawn(AbstractClientPlayer player, EquipmentSlot slot) {
        // A visible helmet still returns false when Wearables.hidesHelmet is true for this player.
        return visible(player.getUUID(), slot)
                && !(slot == EquipmentSlot.HEAD && Wearables.hidesHelmet(player));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing stops states from one connection carrying into the next.
        STATES.clear();
    }
}

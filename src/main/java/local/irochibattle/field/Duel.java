/*
 * Records each player's duel partner on the player through the Holder interface, so every player
 * passed in must implement Holder or the cast fails. A stored 0 reads back as partner -1, which
 * means no duel. pair writes both sides, while clear resets only the one player given.
 */
package local.irochibattle.field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** 플레이어 결투 상대. */
public final class Duel {
    private Duel() {}

    /** 상대 엔티티 id 에 1을 더해 저장한다. 0이면 결투 중이 아니다. */
    public interface Holder {
        int irochiBattle$duel();

        void irochiBattle$duel(int slot);
    }

    public static int partner(Player player) {
        return ((Holder) player).irochiBattle$duel() - 1;
    }

    public static boolean on(Player player) {
        return partner(player) >= 0;
    }

    public static boolean between(Player player, Entity entity) {
        // Both players must name each other, so a one-sided link left after clearing only one of
        // them does not count as a duel.
        return entity instanceof Player other && on(player)
                && partner(player) == other.getId()
                && partner(other) == player.getId();
    }

    public static void pair(ServerPlayer a, ServerPlayer b) {
        ((Holder) a).irochiBattle$duel(b.getId() + 1);
        ((Holder) b).irochiBattle$duel(a.getId() + 1);
    }

    public static void clear(ServerPlayer player) {
        ((Holder) player).irochiBattle$duel(0);
    }
}

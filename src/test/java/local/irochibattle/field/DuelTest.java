/*
 * Duels through the host's mixins: Duel.pair marks both players through the Player duck, and the
 * ServerPlayer injection lets duel partners harm each other while PvP stays off for the rest.
 */
package local.irochibattle.field;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import host.Host;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DuelTest {
    private static final Host HOST = Host.get();

    @Test
    void pairedPlayersDuelAndMayHarmEachOther() {
        ServerPlayer player = HOST.server.player;
        ServerPlayer rival = new ServerPlayer(HOST.server.level, UUID.randomUUID(), "Rival");
        ServerPlayer bystander = new ServerPlayer(HOST.server.level, UUID.randomUUID(), "Bystander");
        assertFalse(Duel.on(player));

        Duel.pair(player, rival);
        assertTrue(Duel.on(player) && Duel.between(player, rival) && Duel.between(rival, player));
        assertTrue(player.canHarmPlayer(rival));
        assertFalse(player.canHarmPlayer(bystander));

        Duel.clear(player);
        Duel.clear(rival);
        assertFalse(Duel.on(player) || player.canHarmPlayer(rival));
    }
}

/*
 * Burrowing through the host's LivingEntity mixin: a buried body is unseen and no look or arrow picks it, until it
 * comes up again; its invisibility reaches the clients that see it.
 */
package local.irochibattle.field;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import host.Host;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BuriedTest {
    private static final Host HOST = Host.get();

    @Test
    void aBuriedBodyIsHiddenAndUnpickedUntilItComesUp() {
        ServerPlayer digger = new ServerPlayer(HOST.server.level, UUID.randomUUID(), "Digger");
        Buried.set(digger, true);
        assertTrue(digger.isInvisible());
        assertFalse(digger.isPickable());
        Buried.set(digger, false);
        assertFalse(digger.isInvisible());
        assertTrue(digger.isPickable());
    }

    @Test
    void aBuriedPlayerIsInvisibleOnHisClientToo() {
        Buried.set(HOST.server.player, true);
        HOST.tick(1);
        assertTrue(HOST.minecraft.player.isInvisible(), "the shared flags reach the client");
        Buried.set(HOST.server.player, false);
        HOST.tick(1);
        assertFalse(HOST.minecraft.player.isInvisible());
    }
}

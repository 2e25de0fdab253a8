/* Stand-in for Minecraft's ServerBossEvent: a boss bar on the server and the players who see it; each player added gets the bar, each change goes to them all, and each player removed gets its removal. */
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * In this stub, setting the darken-screen, boss-music or fog flags reaches no player, unlike
 * Minecraft, which broadcasts those changes to every viewer.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        // Unlike Minecraft, which sends the bar to a new player only while the event is visible,
        // this stub always sends it.
        if (players.add(player)) {
            send(player, ClientboundBossEventPacket.createAddPacket(this));
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            send(player, ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }

    public void removeAllPlayers() {
        List.copyOf(players).forEach(this::removePlayer);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    @Override
    public void setName(Component name) {
        if (!Objects.equals(name, this.name)) {
            super.setName(name);
            broadcast(ClientboundBossEventPacket.createUpdateNamePacket(this));
        }
    }

    @Override
    public void setProgress(float progress) {
        if (progress != this.progress) {
            super.setProgress(progress);
            broadcast(ClientboundBossEventPacket.createUpdateProgressPacket(this));
        }
    }

    @Override
    public void setColor(BossBarColor color) {
        if (color != this.color) {
            super.setColor(color);
            broadcast(ClientboundBossEventPacket.createUpdateStylePacket(this));
        }
    }

    @Override
    public void setOverlay(BossBarOverlay overlay) {
        if (overlay != this.overlay) {
            super.setOverlay(overlay);
            broadcast(ClientboundBossEventPacket.createUpdateStylePacket(this));
        }
    }

    private void broadcast(ClientboundBossEventPacket packet) {
        players.forEach(player -> send(player, packet));
    }

    /** The packet crosses to the player's client: logged with what it does. */
    private static void send(ServerPlayer player, ClientboundBossEventPacket packet) {
        Host.log("[net] S->C boss_event " + packet + " to " + player.getScoreboardName());
        player.connection.send(packet);
    }
}

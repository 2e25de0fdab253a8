/* Stand-in for Minecraft's ClientboundBossEventPacket: a boss bar added (with its name, progress, colour and style), changed or removed, for the client's boss overlay. */
package net.minecraft.network.protocol.game;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

public class ClientboundBossEventPacket implements Packet<ClientGamePacketListener> {
    private final UUID id;
    /** What the packet does, as the host logs it. */
    private final String operation;
    private final Operation dispatch;

    private ClientboundBossEventPacket(UUID id, String operation, Operation dispatch) {
        this.id = id;
        this.operation = operation;
        this.dispatch = dispatch;
    }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        Component name = event.getName();
        float progress = event.getProgress();
        BossEvent.BossBarColor color = event.getColor();
        BossEvent.BossBarOverlay overlay = event.getOverlay();
        return new ClientboundBossEventPacket(event.getId(), String.format(Locale.ROOT, "add \"%s\" %.2f %s %s", name.getString(), progress,
                color.name().toLowerCase(Locale.ROOT), overlay.name().toLowerCase(Locale.ROOT)), (id, handler) -> handler.add(id, name, progress, color, overlay));
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, "remove", (bar, handler) -> handler.remove(bar));
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) {
        float progress = event.getProgress();
        return new ClientboundBossEventPacket(event.getId(), String.format(Locale.ROOT, "progress %.2f", progress), (id, handler) -> handler.updateProgress(id, progress));
    }

    public static ClientboundBossEventPacket createUpdateNamePacket(BossEvent event) {
        Component name = event.getName();
        return new ClientboundBossEventPacket(event.getId(), "name \"" + name.getString() + "\"", (id, handler) -> handler.updateName(id, name));
    }

    public static ClientboundBossEventPacket createUpdateStylePacket(BossEvent event) {
        BossEvent.BossBarColor color = event.getColor();
        BossEvent.BossBarOverlay overlay = event.getOverlay();
        return new ClientboundBossEventPacket(event.getId(), "style " + color.name().toLowerCase(Locale.ROOT) + " " + overlay.name().toLowerCase(Locale.ROOT),
                (id, handler) -> handler.updateStyle(id, color, overlay));
    }

    /** Has the handler do what the packet says to the bar. */
    public void dispatch(Handler handler) {
        dispatch.dispatch(id, handler);
    }

    @Override
    public String toString() {
        return operation;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleBossUpdate(this);
    }

    private interface Operation {
        void dispatch(UUID id, Handler handler);
    }

    /** What a receiver does with each kind of boss bar packet; each does nothing unless overridden. */
    public interface Handler {
        /**
         * In this stub, add takes no darken-screen, play-music or world-fog flags, and the handler
         * has no properties callback. Minecraft's handler has both, and its add packet carries
         * those flags.
         */
        default void add(UUID id, Component name, float progress, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        }

        default void remove(UUID id) {
        }

        default void updateProgress(UUID id, float progress) {
        }

        default void updateName(UUID id, Component name) {
        }

        default void updateStyle(UUID id, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        }
    }
}

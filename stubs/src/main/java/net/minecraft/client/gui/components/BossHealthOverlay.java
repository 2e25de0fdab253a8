/* Stand-in for Minecraft's BossHealthOverlay: the boss bars at the top of the HUD, 19 pixels apart. */
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

public class BossHealthOverlay {
    /** Each bar colour's (pink, blue, red, green, yellow, purple, white), as its text colour. */
    private static final int[] COLOURS = {0xFFFF55FF, 0xFF5555FF, 0xFFFF5555, 0xFF55FF55, 0xFFFFFF55, 0xFFAA00AA, 0xFFFFFFFF};

    final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public void render(GuiGraphics graphics) {
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            int x = graphics.guiWidth() / 2 - 91;
            graphics.fill(x, y, x + (int) (182 * event.getProgress()), y + 5, COLOURS[event.getColor().ordinal()]);
            String name = event.getName().getString();
            graphics.drawString(Minecraft.getInstance().font, name, graphics.guiWidth() / 2 - Minecraft.getInstance().font.width(name) / 2, y - 9, 0xFFFFFF);
            y += 19;
        }
    }

    /** What the boss event packet does: add or replace a bar, or remove it with a null event. */
    public void update(UUID id, LerpingBossEvent event) {
        if (event == null) {
            events.remove(id);
        } else {
            events.put(id, event);
        }
    }

    /** What the server's boss event packet says: a bar added, removed, or its progress, name or style changed. */
    public void update(ClientboundBossEventPacket packet) {
        packet.dispatch(new ClientboundBossEventPacket.Handler() {
            @Override
            public void add(UUID id, Component name, float progress, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
                events.put(id, new LerpingBossEvent(id, name, progress, color, overlay));
            }

            @Override
            public void remove(UUID id) {
                events.remove(id);
            }

            @Override
            public void updateProgress(UUID id, float progress) {
                events.get(id).setProgress(progress);
            }

            @Override
            public void updateName(UUID id, Component name) {
                events.get(id).setName(name);
            }

            @Override
            public void updateStyle(UUID id, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
                events.get(id).setColor(color);
                events.get(id).setOverlay(overlay);
            }
        });
    }
}

/*
 * Stand-in for Minecraft's EnchantmentScreen: the menu's three offer rows, each lit when the player's level reaches its
 * cost (any, in creative); the row under the mouse tells what it asks: the level it needs (red) when the player lacks it, else the lapis
 * and the levels it spends (one a row: 1, 2, 3); a player in creative is told nothing of the cost.
 */
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;

public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
    public EnchantmentScreen(EnchantmentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        boolean creative = minecraft.player.hasInfiniteMaterials();
        int level = minecraft.player.experienceLevel;
        for (int row = 0; row < 3; row++) {
            int cost = menu.costs[row];
            graphics.fill(leftPos + 60, topPos + 14 + row * 19, leftPos + 168, topPos + 33 + row * 19,
                    cost > 0 && (creative || level >= cost) ? 0xFF8B8B8B : 0xFF5A5A5A);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        boolean creative = minecraft.player.hasInfiniteMaterials();
        int level = minecraft.player.experienceLevel;
        for (int row = 0; row < 3; row++) {
            int cost = menu.costs[row];
            if (cost <= 0) {
                continue;
            }
            graphics.drawString(font, String.valueOf(cost), leftPos + 160, topPos + 23 + row * 19,
                    creative || level >= cost ? 0x80FF20 : 0x407F10);
            if (!isHovering(60, 14 + 19 * row, 108, 17, mouseX, mouseY)) {
                continue;
            }
            List<Component> lines = new ArrayList<>();
            if (!creative) {
                int spent = row + 1;
                if (level < cost) {
                    lines.add(Component.translatable("container.enchant.level.requirement", cost).withStyle(ChatFormatting.RED));
                } else {
                    lines.add((spent == 1 ? Component.translatable("container.enchant.lapis.one")
                            : Component.translatable("container.enchant.lapis.many", spent)).withStyle(ChatFormatting.GRAY));
                    MutableComponent levels = spent == 1 ? Component.translatable("container.enchant.level.one")
                            : Component.translatable("container.enchant.level.many", spent);
                    lines.add(levels.withStyle(ChatFormatting.GRAY));
                }
            }
            if (!lines.isEmpty()) {
                graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
            }
        }
    }
}

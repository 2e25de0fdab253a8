/*
 * Stand-in for Pixelmon's PokemonScreen: a screen over a PC storage that shows one of its boxes as
 * a 6 × 5 grid from pcLeft, anchorTop; the wheel turns the boxes, and the slot cursor (the picked
 * Pokémon) follows the pointer.
 */
package com.pixelmonmod.pixelmon.client.gui.pc;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PCBox;
import com.pixelmonmod.pixelmon.api.storage.PCStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class PokemonScreen extends Screen {
    public static final int COLUMNS = 6;
    public static final int ROWS = 5;
    public static final int SLOT = 30;

    protected PCStorage storage;
    protected int boxNumber;
    protected int pcLeft;
    protected int anchorTop;
    protected final PCMode pcMode = new PCMode();

    protected PokemonScreen(PCStorage storage) {
        super(Component.literal("PC"));
        this.storage = storage;
    }

    public void updateStorage(PCStorage storage) {
        this.storage = storage;
    }

    public abstract void updateBox(int boxNumber);

    @Override
    protected void init() {
        pcLeft = (width - COLUMNS * SLOT) / 2;
        anchorTop = (height - ROWS * SLOT) / 2;
    }

    /** The slot of the shown box under the point, or -1. */
    protected int slotAt(double x, double y) {
        int column = (int) Math.floor((x - pcLeft) / SLOT);
        int row = (int) Math.floor((y - anchorTop) / SLOT);
        return column < 0 || column >= COLUMNS || row < 0 || row >= ROWS ? -1 : row * COLUMNS + column;
    }

    protected void drawBox(GuiGraphics graphics) {
        PCBox box = storage.getBox(boxNumber);
        for (int slot = 0; slot < COLUMNS * ROWS; slot++) {
            int x = pcLeft + slot % COLUMNS * SLOT;
            int y = anchorTop + slot / COLUMNS * SLOT;
            int index = slot;
            boolean picked = pcMode.selected.stream().anyMatch(p -> p.box == boxNumber && p.order == index);
            graphics.renderOutline(x, y, SLOT, SLOT, picked ? 0xFFFFD24A : 0xFF606060);
            Pokemon pokemon = box.get(slot);
            if (pokemon != null) {
                graphics.blit(pokemon.getSprite(), x + 1, y + 1, 0, 0, SLOT - 2, SLOT - 2, SLOT - 2, SLOT - 2);
            }
        }
    }

    /** Draws the first picked Pokémon at the pointer. */
    public void drawCursor(GuiGraphics graphics, int mouseX, int mouseY) {
        if (pcMode.selected.isEmpty()) {
            return;
        }
        StoragePosition first = pcMode.selected.getFirst();
        Pokemon pokemon = first.box < storage.getBoxCount() ? storage.get(first) : null;
        if (pokemon != null) {
            graphics.blit(pokemon.getSprite(), mouseX - SLOT / 2, mouseY - SLOT / 2, 0, 0, SLOT, SLOT, SLOT, SLOT);
        }
    }

    /** The wheel turns to the next or the previous box, round the ends. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY == 0) {
            return false;
        }
        int count = storage.getBoxCount();
        updateBox(((boxNumber + (scrollY < 0 ? 1 : -1)) % count + count) % count);
        return true;
    }
}

/*
 * Stand-in for Pixelmon's PCScreen: the PC. It shows a box of the client's PC (or of the search in
 * the static search field), the box name button, the mode button, a toolbar (box list, sort,
 * search) and a filter box that Control+F or the toolbar toggles. In the default mode a click picks
 * a Pokémon and the next click swaps it into that slot; in multi-select clicks add or drop picks.
 */
package com.pixelmonmod.pixelmon.client.gui.pc;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PCBox;
import com.pixelmonmod.pixelmon.api.storage.PCStorageSearch;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.client.gui.widgets.ImageClickableButton;
import com.pixelmonmod.pixelmon.client.gui.widgets.KeyBindImageButton;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.comm.packetHandlers.clientStorage.newStorage.ServerSwapPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

public class PCScreen extends PokemonScreen implements PCToolbarHost {
    private static final ResourceLocation BUTTON = ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/pc/button.png");

    /** The search shown instead of the PC's boxes, or null. */
    public static PCStorageSearch search;

    /** The box shown before a search, and the Advanced dialog: state of a search, which this stand-in leaves to its callers. */
    private int normalBoxCount;
    private AdvancedPCSearchScreen advancedPCSearchScreen;
    protected ImageClickableButton boxButton;
    private KeyBindImageButton modeCycleButton;
    private EditBox searchBox;
    private final PCToolbar toolbar = new PCToolbar(this, PCToolbar.ToolbarButtons.values());
    /** The open sort dialog's title and choices, or null. */
    private List<String> sortDialog;

    public PCScreen(StoragePosition position) {
        super(ClientStorageManager.openPC());
        updateBox(position.box);
    }

    @Override
    protected void init() {
        super.init();
        boxButton = new ImageClickableButton(pcLeft + 30, anchorTop - 22, COLUMNS * SLOT - 60, 18, Component.empty(), BUTTON,
                () -> minecraft.setScreen(new BoxListPCScreen(this)));
        modeCycleButton = new KeyBindImageButton(pcLeft + COLUMNS * SLOT + 4, anchorTop + ROWS * SLOT - 20, 20, 20, BUTTON, () -> {
            pcMode.cycle();
            updateModeCycleButton();
        });
        if (searchBox == null) {
            searchBox = new EditBox(font, pcLeft, anchorTop + ROWS * SLOT + 4, COLUMNS * SLOT, 16, Component.empty());
            searchBox.setVisible(false);
        }
        toolbar.place(pcLeft - 24, anchorTop);
        updateName(storage.getBox(boxNumber));
        updateModeCycleButton();
        updateToolbar();
    }

    @Override
    public void updateBox(int boxNumber) {
        this.boxNumber = Math.max(0, Math.min(boxNumber, storage.getBoxCount() - 1));
        updateName(storage.getBox(this.boxNumber));
    }

    protected void updateName(PCBox box) {
        if (boxButton != null) {
            boxButton.setMessage(Component.literal(box.getName()));
        }
    }

    protected void updateToolbar() {
        toolbar.setSearching(searchBox != null && searchBox.isVisible());
    }

    protected void updateModeCycleButton() {
        modeCycleButton.setTooltip(pcMode.getName());
    }

    /** Opens the sort dialog: sort the shown box by dex number or shiny first. */
    protected void sampleSortDialog() {
        sortDialog = List.of("Sort by", "Dex", "Shiny");
    }

    protected void toggleSearch() {
        searchBox.setVisible(!searchBox.isVisible());
        searchBox.setFocused(searchBox.isVisible());
        updateToolbar();
    }

    @Override
    public void toolbarPressed(PCToolbar.ToolbarButtons button) {
        switch (button) {
            case BoxList -> minecraft.setScreen(new BoxListPCScreen(this));
            case Sort -> sampleSortDialog();
            case Search -> toggleSearch();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawBox(graphics);
        boxButton.render(graphics, mouseX, mouseY, partialTick);
        modeCycleButton.render(graphics, mouseX, mouseY, partialTick);
        toolbar.render(graphics);
        if (searchBox.isVisible()) {
            searchBox.render(graphics, mouseX, mouseY, partialTick);
        }
        if (sortDialog != null) {
            for (int i = 0; i < sortDialog.size(); i++) {
                graphics.drawString(font, sortDialog.get(i), pcLeft + 40, anchorTop + 40 + i * 14, i == 0 ? 0xFFFFD24A : 0xFFFFFFFF);
            }
        }
        drawCursor(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (sortDialog != null) {
            int choice = (int) Math.floor((mouseY - anchorTop - 40) / 14);
            if (choice == 1 || choice == 2) {
                sort(choice == 1 ? Comparator.comparingInt(pokemon -> pokemon.getSpecies().getDex())
                        : Comparator.comparing(pokemon -> !pokemon.isShiny()));
            }
            sortDialog = null;
            return true;
        }
        if (boxButton.mouseClicked(mouseX, mouseY, button) || modeCycleButton.mouseClicked(mouseX, mouseY, button)
                || toolbar.mouseClicked(mouseX, mouseY)) {
            return true;
        }
        if (searchBox.isVisible() && searchBox.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        int slot = slotAt(mouseX, mouseY);
        if (slot < 0 || button != 0) {
            return false;
        }
        pick(new StoragePosition(boxNumber, slot));
        return true;
    }

    private void pick(StoragePosition position) {
        boolean picked = pcMode.selected.removeIf(p -> p.box == position.box && p.order == position.order);
        if (pcMode.isMultiSelect()) {
            if (!picked && storage.get(position) != null) {
                pcMode.selected.add(position);
            }
            return;
        }
        if (picked) {
            return;
        }
        if (pcMode.selected.isEmpty()) {
            if (storage.get(position) != null) {
                pcMode.selected.add(position);
            }
            return;
        }
        StoragePosition from = pcMode.selected.getFirst();
        Pokemon moved = storage.get(from);
        NetworkHelper.sendToServer(new ServerSwapPacket(from, moved, position, storage.get(position)));
        storage.set(from, storage.get(position));
        storage.set(position, moved);
        pcMode.clearSelected();
    }

    private void sort(Comparator<Pokemon> order) {
        PCBox box = storage.getBox(boxNumber);
        List<Pokemon> sorted = new ArrayList<>();
        for (int slot = 0; slot < box.size(); slot++) {
            if (box.get(slot) != null) {
                sorted.add(box.get(slot));
            }
        }
        sorted.sort(order);
        for (int slot = 0; slot < box.size(); slot++) {
            box.set(slot, slot < sorted.size() ? sorted.get(slot) : null);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_F && hasControlDown()) {
            toggleSearch();
            return true;
        }
        if (searchBox.isVisible() && searchBox.isFocused() && searchBox.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return searchBox.isVisible() && searchBox.isFocused() && searchBox.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        pcMode.clearSelected();
        super.onClose();
    }
}

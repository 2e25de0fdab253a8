/*
 * Stand-in for Pixelmon's AdvancedPCSearchScreen: the PC's Advanced search dialog, one labelled
 * field per criterion (species, types, generation, known move, compatible move, gender, ability,
 * nature), each a key:value query. Enter confirms: the PC shows a search over them and the last
 * typed text.
 */
package com.pixelmonmod.pixelmon.client.gui.pc;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.storage.PCStorageSearch;
import com.pixelmonmod.pixelmon.client.gui.widgets.TabCompleteTranslateableTextField;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class AdvancedPCSearchScreen extends Screen {
    private static final int ROW = 25;
    private static final int FIELD_W = 160;

    private final PCScreen pcScreen;
    /** The fields by their query key, in the order they are laid out. */
    private final Map<String, TabCompleteTranslateableTextField<?>> fields = new LinkedHashMap<>();
    private TabCompleteTranslateableTextField<?> speciesField;
    private TabCompleteTranslateableTextField<?> knownMoveField;
    private TabCompleteTranslateableTextField<Nature> natureField;
    private int left;
    private int top;

    public AdvancedPCSearchScreen(PCScreen pcScreen) {
        super(Component.literal("Advanced search"));
        this.pcScreen = pcScreen;
    }

    @Override
    protected void init() {
        left = width / 2 - FIELD_W - 10;
        top = 30;
        initSpecies(left, row(0));
        initTypes(left, row(1));
        initGeneration(left, row(2));
        initKnownMove(left, row(3));
        initCompatibleMove(left, row(4));
        initGender(left, row(5));
        initAbility(left, row(6));
        natureField = field("nature", left + FIELD_W + 20, row(0), Nature.values(), Nature::getTranslatedName);
        setFocused(speciesField);
        speciesField.setFocused(true);
    }

    private int row(int index) {
        return top + 10 + index * ROW;
    }

    /** The field of the key, kept from an earlier init (its text stays), placed at x, y. */
    @SuppressWarnings("unchecked")
    private <T> TabCompleteTranslateableTextField<T> field(String key, int x, int y, List<T> values, Function<T, Component> names) {
        TabCompleteTranslateableTextField<T> field = (TabCompleteTranslateableTextField<T>) fields.computeIfAbsent(key,
                k -> new TabCompleteTranslateableTextField<>(font, x, y, FIELD_W, 14, values, names));
        field.setX(x);
        field.setY(y);
        return field;
    }

    private TabCompleteTranslateableTextField<String> text(String key, int x, int y) {
        return field(key, x, y, List.of(), Component::literal);
    }

    private void initSpecies(int x, int y) {
        speciesField = text("species", x, y);
    }

    private void initTypes(int x, int y) {
        text("type", x, y);
    }

    private void initGeneration(int x, int y) {
        text("generation", x, y);
    }

    private void initKnownMove(int x, int y) {
        knownMoveField = text("known_move", x, y);
    }

    private void initCompatibleMove(int x, int y) {
        text("compatible_move", x, y);
    }

    private void initGender(int x, int y) {
        text("gender", x, y);
    }

    private void initAbility(int x, int y) {
        text("ability", x, y);
    }

    /** The labels, each above its row. */
    protected void drawBackgroundUnderMenus(GuiGraphics graphics) {
        String[] labels = {"species", "types", "generation", "known_move", "compatible_move", "gender", "ability"};
        for (int i = 0; i < labels.length; i++) {
            graphics.drawString(font, Component.translatable("pc.search." + labels[i]), left, row(i) - 9, 0xFFFFFFFF, false);
        }
        graphics.drawString(font, Component.translatable("pc.search.nature"), left + FIELD_W + 20, row(0) - 9, 0xFFFFFFFF, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        drawBackgroundUnderMenus(graphics);
        fields.values().forEach(field -> field.render(graphics, mouseX, mouseY, partialTick));
    }

    /** Each filled field as key:value. */
    public String[] getQuerys() {
        return fields.entrySet().stream().filter(entry -> !entry.getValue().getValue().isBlank())
                .map(entry -> entry.getKey() + ":" + entry.getValue().getValue().strip().toLowerCase(Locale.ROOT))
                .toArray(String[]::new);
    }

    public boolean hasValues() {
        return fields.values().stream().anyMatch(field -> !field.getValue().isBlank());
    }

    /** Back to the PC, showing the search over these criteria and the last typed text. */
    protected void confirmSearch(Button button) {
        PCScreen.search = new PCStorageSearch(PokemonScreen.COLUMNS, PokemonScreen.ROWS, this);
        PCScreen.search.query(PCStorageSearch.lastTextBoxQuery);
        pcScreen.updateStorage(PCScreen.search);
        pcScreen.updateBox(0);
        minecraft.setScreen(pcScreen);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean taken = false;
        for (TabCompleteTranslateableTextField<?> field : fields.values()) {
            boolean hit = field.mouseClicked(mouseX, mouseY, button);
            field.setFocused(hit);
            taken |= hit;
        }
        return taken;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            confirmSearch(null);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.setScreen(pcScreen);
            return true;
        }
        return fields.values().stream().anyMatch(field -> field.isFocused() && field.keyPressed(keyCode, scanCode, modifiers));
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return fields.values().stream().anyMatch(field -> field.isFocused() && field.charTyped(codePoint, modifiers));
    }
}

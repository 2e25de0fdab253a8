/*
 * Lays the player's inventory menu out on a fixed 1920x1080 design canvas, which is scaled
 * uniformly and centred in the window, together with a Pixelmon party or tower panel, charms,
 * status effects and a tool dock. The constructor records every slot's position, init and any
 * change in the tower state move the slots onto the drawn cells, and removed puts the recorded
 * positions back. Each frame, renderThemed resets the hover state and rebuilds the clickable hit
 * list while drawing, then draws the popups on top. mouseClicked converts the click into canvas
 * space and offers it first to the release dialog, then to the party menu, then to the hit list,
 * and finally to vanilla slot handling. The fields selected, menuFor and confirmFor carry the
 * party interaction state between frames.
 */
package local.irochionline.screen;

import com.mojang.datafixers.util.Pair;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.storage.charms.CharmState;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.client.gui.MegaItemScreen;
import com.pixelmonmod.pixelmon.client.gui.inventory.InventoryPixelmon;
import com.pixelmonmod.pixelmon.client.gui.inventory.InventoryPixelmonBase;
import com.pixelmonmod.pixelmon.client.gui.pokechecker.PokeCheckerMovesScreen;
import com.pixelmonmod.pixelmon.client.gui.pokechecker.PokeCheckerScreen;
import com.pixelmonmod.pixelmon.client.gui.pokechecker.PokeCheckerStatsScreen;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.comm.packetHandlers.SetMegaItemPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.clientStorage.newStorage.ServerSwapPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.clientStorage.newStorage.ServerTrashPacket;
import com.pixelmonmod.pixelmon.enums.EnumMegaItem;
import com.pixelmonmod.pixelmon.enums.EnumMegaItemsUnlocked;
import com.pixelmonmod.pixelmon.listener.EntityPlayerExtension;

import java.util.ArrayList;
import java.util.List;

import local.irochionline.hud.HudSync;
import local.irochionline.hud.ServerHud;
import local.irochionline.mixin.SlotPositionAccess;
import local.irochionline.screen.client.UiAudioClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.ClientHooks;

public final class InventoryPanelScreen extends EffectRenderingInventoryScreen<InventoryMenu>
        implements InventoryPixelmonBase {
    /**
     * W and H are the design canvas size. CELL is the drawn cell size and STEP the spacing between
     * cells. INSET is the gap from a cell's corner to the 16px vanilla slot origin, and ITEM is
     * the size of an item icon.
     */
    private static final float W = 1920, H = 1080, CELL = 67, STEP = 74, INSET = 12, ITEM = 44;
    /**
     * Canvas pixel coordinates. PX and PY become leftPos and topPos, so each slot coordinate is
     * stored as an offset from the panel's top-left corner.
     */
    private static final int PX = 418, PY = 121, PW = 1083, PH = 767, CARD_Y = 149,
            CARD_H = 711, PARTY_CARD = 446, INV_CARD = 766,
            PARTY_X = 470, INV_X = 790, TOP = 173, LURE_X = 1086, LURE_Y = 321,
            MODEL_X = 864, MODEL_W = 215, MODEL_H = 289;
    private static final int INK = 0xFFF8F5EF;
    private static final int MUTED = 0xA6EEE4D9;
    private static final int FAINT = 0x5CEEE4D9;
    /**
     * Hit id bases: an id is a base plus an index. press tells the ranges apart by testing from
     * DOCK down to HELD, so each base must stay above the highest id of the base below it (party
     * and held use 0..5, keys use 0..7).
     */
    private static final int PARTY = 100;
    private static final int HELD = 200;
    private static final int LURE = 300;
    private static final int KEY = 400;
    private static final int DOCK = 500;

    /**
     * The labels are also matched against the tower's tool list and sent as the argument of the
     * dock command.
     */
    private static final String[] TOOLS = {"창고", "작업대", "화로", "쓰레기통"};
    /**
     * Indexed in parallel with TOOLS.
     */
    private static final ItemStack[] TOOL_ICONS = {
            new ItemStack(Items.CHEST),
            new ItemStack(Items.CRAFTING_TABLE),
            new ItemStack(Items.FURNACE),
            new ItemStack(Items.COMPOSTER)
    };

    /**
     * Clickable rectangle in canvas coordinates. The left and top edges are inclusive and the
     * right and bottom edges exclusive.
     */
    private record Hit(int id, float x, float y, float w, float h) {
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Rebuilt during every frame's drawing, so a click acts on the rectangles of the last frame
     * drawn. The first entry that contains the point wins.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Per-slot {x, y} values captured before init moves the slots, restored in removed.
     */
    private final int[][] original;
    /**
     * Handles clicks on the lure slot and on held items through the Pixelmon inventory helpers.
     */
    private final InventoryPixelmon<InventoryPanelScreen> pixelmon;
    private GoUi ui;
    /**
     * Party index picked as the first half of a swap, or -1 when none is picked.
     */
    private int selected = -1;
    private String hover = "";
    private MobEffectInstance hoverEffect;
    /**
     * menuFor is the party index whose context menu is open and confirmFor the index waiting for
     * release confirmation. Each is -1 when inactive, and the confirmation takes precedence
     * wherever both are checked.
     */
    private int menuFor = -1;
    private int confirmFor = -1;
    /**
     * Records which layout place last applied, so renderThemed can re-run it when the tower state
     * flips.
     */
    private boolean towerPlaced;

    private static final String[] MENU = {"정보", "기술", "능력치", "방출"};
    private static final int MENU_W = 198;
    private static final int MENU_HEAD = 60;
    private static final int MENU_ROW = 44;
    /**
     * 60 + 4 * 44 + 10 = 246 canvas pixels.
     */
    private static final int MENU_H = MENU_HEAD + MENU.length * MENU_ROW + 10;

    private static final int ASK_W = 440;
    private static final int ASK_H = 200;
    private static final int ASK_BUTTON_W = 100;
    private static final int ASK_BUTTON_H = 42;
    /**
     * Used for the release label, the confirm button text and stat values flagged as over their
     * limit.
     */
    private static final int RELEASE = 0xFFFF8080;

    /**
     * Slot positions are copied here, before init rewrites them, so they can be restored exactly.
     */
    public InventoryPanelScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.empty());
        original = new int[this.menu.slots.size()][];
        for (int i = 0; i < this.menu.slots.size(); i++) {
            original[i] = new int[]{this.menu.slots.get(i).x, this.menu.slots.get(i).y};
        }
        pixelmon = new InventoryPixelmon(this, 0);
    }

    /**
     * Fits the canvas inside the window while keeping its aspect ratio: a 960x540 window gives
     * min(0.5, 0.5) = 0.5. The 0.05 floor keeps the divisions in localX and localY away from zero
     * in a tiny window.
     */
    private float scale() {
        return Math.max(0.05f, Math.min(width / W, height / H));
    }

    /**
     * Centres the scaled canvas: width 1000 at scale 0.5 gives (1000 - 960) / 2 = 20.
     */
    private float originX() {
        return (width - W * scale()) / 2;
    }

    private float originY() {
        return (height - H * scale()) / 2;
    }

    /**
     * Maps a menu slot index to the canvas top-left of its drawn cell. 0 is the crafting result,
     * 1-4 the 2x2 grid, 5-8 the armour column, 9-35 the main rows, 36-44 the bottom row, and
     * anything else gets the cell below the lure. For example, slot 20 gives x = 790 + 2 * 74 =
     * 938 and y = 528 + 1 * 74 = 602.
     */
    private static int[] cell(int slot) {
        if (slot == 0) return new int[]{1382, 294};
        if (slot <= 4) return new int[]{1182 + ((slot - 1) % 2) * 74, 257 + ((slot - 1) / 2) * 74};
        if (slot <= 8) return new int[]{790, 173 + (slot - 5) * 74};
        if (slot <= 35) return new int[]{790 + ((slot - 9) % 9) * 74, 528 + ((slot - 9) / 9) * 74};
        if (slot <= 44) return new int[]{790 + (slot - 36) * 74, 769};
        return new int[]{1086, 395};
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos from the window. They are then overwritten with the
        // canvas panel corner, because the mouse handlers pass canvas coordinates to the
        // superclass.
        super.init();
        ui = new GoUi(font, true);
        leftPos = PX;
        topPos = PY;
        imageWidth = PW;
        imageHeight = PH;
        towerPlaced = ServerHud.tower() != null;
        place(towerPlaced);
    }

    /**
     * Stores each slot as cell + INSET - panel corner, so the vanilla 16px slot box sits INSET
     * inside its drawn cell. Slot 9 becomes x = 790 + 12 - 418 = 384, y = 528 + 12 - 121 = 419.
     * Slots past 45 are left alone.
     */
    private void place(boolean tower) {
        for (int slot = 0; slot < menu.slots.size() && slot <= 45; slot++) {
            int[] c = cell(slot);
            SlotPositionAccess access = (SlotPositionAccess) menu.slots.get(slot);
            // crafting slots are parked off-screen while the tower panel replaces them
            boolean tabFree = tower && slot <= 4;
            // Moving a slot to -10000 keeps the hover check in renderThemed, and vanilla clicks,
            // from landing on crafting slots that are not drawn.
            access.irochiOnline$setX(tabFree ? -10000 : (int) (c[0] + INSET - PX));
            access.irochiOnline$setY(tabFree ? -10000 : (int) (c[1] + INSET - PY));
        }
    }

    /**
     * The slots belong to the player's own inventoryMenu, so their positions are put back when the
     * screen closes rather than left in canvas layout.
     */
    @Override
    public void removed() {
        super.removed();
        for (int slot = 0; slot < original.length && slot < menu.slots.size(); slot++) {
            SlotPositionAccess access = (SlotPositionAccess) menu.slots.get(slot);
            access.irochiOnline$setX(original[slot][0]);
            access.irochiOnline$setY(original[slot][1]);
        }
    }

    /**
     * Left empty on purpose: the panel is drawn in renderThemed, and these overrides keep the
     * vanilla background and labels out.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * For 16x16 slot checks, widens the hit area to the whole CELL square, which starts INSET
     * before the slot origin. Mouse values arrive in canvas space. For a slot at x = 384, localX
     * must fall in [372, 439), which is canvas x 790..856.
     */
    @Override
    protected boolean isHovering(int x, int y, int slotWidth, int slotHeight, double mouseX, double mouseY) {
        if (slotWidth != 16 || slotHeight != 16) return super.isHovering(x, y, slotWidth, slotHeight, mouseX, mouseY);
        double localX = mouseX - leftPos;
        double localY = mouseY - topPos;
        return localX >= x - INSET && localX < x - INSET + CELL && localY >= y - INSET && localY < y - INSET + CELL;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The finally block makes Theme.end run even when drawing throws.
        Theme.begin();
        try {
            renderThemed(graphics, mouseX, mouseY, partialTick);
        } finally {
            Theme.end();
        }
    }

    private void renderThemed(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        float scale = scale();
        float originX = originX();
        float originY = originY();
        // Mouse position converted into canvas space. Every over() and Hit test uses this space.
        double localX = (mouseX - originX) / scale;
        double localY = (mouseY - originY) / scale;
        // Hover and hit state is rebuilt from scratch by the drawing below. Stale entries would
        // otherwise make clicks and tooltips act on old rectangles.
        hits.clear();
        hover = "";
        hoveredSlot = null;
        hoverEffect = null;
        HudSync.Tower tower = ServerHud.tower();
        // The tower can appear or disappear while the screen is open, so the slot layout is redone
        // when it no longer matches.
        if ((tower != null) != towerPlaced) {
            towerPlaced = tower != null;
            place(towerPlaced);
        }
        PlayerPartyStorage party = ClientStorageManager.party();
        // Closes popups whose party slot has become empty, so later calls never act on a missing
        // Pokemon.
        if (menuFor >= 0 && (party == null || party.get(menuFor) == null)) menuFor = -1;
        if (confirmFor >= 0 && (party == null || party.get(confirmFor) == null)) confirmFor = -1;
        // while a popup covers the mouse, the panel below must not react to it
        double barX = confirmFor >= 0 || overMenu(localX, localY) ? -1_000_000 : localX;
        // hoveredSlot is worked out here in canvas space because the superclass render is never
        // called. The first active slot that matches wins.
        for (int slot = 0; slot < menu.slots.size(); slot++) {
            Slot candidate = menu.slots.get(slot);
            if (candidate.isActive() && isHovering(candidate.x, candidate.y, 16, 16, barX, localY)) {
                hoveredSlot = candidate;
                break;
            }
        }
        ui.beginFrame();
        graphics.pose().pushPose();
        graphics.pose().translate(originX, originY, 0);
        graphics.pose().scale(scale, scale, 1);
        try {
            draw(graphics, barX, localY, tower);
        } finally {
            graphics.pose().popPose();
        }
        // Popups are drawn at z 350, above the panel, and use the real mouse position instead of
        // barX so their own buttons can highlight.
        if (menuFor >= 0 || confirmFor >= 0) {
            graphics.pose().pushPose();
            graphics.pose().translate(originX, originY, 350);
            graphics.pose().scale(scale, scale, 1);
            try {
                if (confirmFor >= 0) ask(graphics, localX, localY);
                else partyMenu(graphics, localX, localY);
            } finally {
                graphics.pose().popPose();
            }
        }
        if (minecraft.player != null) {
            // The player model is placed in screen pixels, so the canvas rectangle is scaled by
            // hand here.
            TabbedScreen.playerModel(graphics, minecraft.player,
                    originX + MODEL_X * scale, originY + TOP * scale,
                    MODEL_W * scale, MODEL_H * scale, Math.max(8f, MODEL_H * scale * 0.4f), mouseX, mouseY);
        }
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.pose().pushPose();
            graphics.pose().translate(originX, originY, 400);
            graphics.pose().scale(scale, scale, 1);
            try {
                // The carried stack is drawn at z 400, centred on the cursor; 22 is half of ITEM.
                item(graphics, carried, (float) localX - 22, (float) localY - 22, true);
            } finally {
                graphics.pose().popPose();
            }
        }
        // Tooltips appear only while nothing is carried. The order is: slot item, then status
        // effect, then the plain hover text set during drawing.
        if (carried.isEmpty()) {
            if (hoveredSlot != null && hoveredSlot.hasItem()) {
                renderTooltip(graphics, mouseX, mouseY);
            } else if (hoverEffect != null) {
                // The tooltip goes through ClientHooks with the effect name and its formatted
                // duration, so the platform hook can extend the lines before they are drawn.
                List<Component> tooltip = ClientHooks.getEffectTooltip(this, hoverEffect, List.of(
                        Component.literal(effectName(hoverEffect)),
                        MobEffectUtil.formatDuration(hoverEffect, 1.0f, minecraft.level.tickRateManager().tickrate())));
                if (!tooltip.isEmpty()) graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
            } else if (!hover.isEmpty()) {
                graphics.renderTooltip(font, Component.literal(hover), mouseX, mouseY);
            }
        }
    }

    private void card(GuiGraphics graphics, float x, float y, float w, float h) {
        GoUi.refGradient(graphics, x, y, w, h, 22, new int[]{0x27EEE7DC, 0x15EFE0C7});
        GoUi.ringRaw(graphics, x, y, w, h, 22, 1, 0x0DFFFFFF);
    }

    /**
     * When both flags are set, active wins over hot for the fill and the ring.
     */
    private void box(GuiGraphics graphics, float x, float y, float size, float radius, boolean hot, boolean active) {
        GoUi.roundRaw(graphics, x, y, size, size, radius, active ? 0x1FE7C98B : hot ? 0x1BE6D4B2 : 0x23221A13);
        GoUi.ringRaw(graphics, x, y, size, size, radius, 1, active ? 0xC9E6C693 : hot ? 0x3AE7D4B3 : 0x0DFFFFFF);
    }

    /**
     * Decorations are drawn at 2.75x scale with an empty count text, so they match the 44px icon
     * (16 * 2.75 = 44). The count is drawn separately in the UI font at z 300.
     */
    private void item(GuiGraphics graphics, ItemStack stack, float x, float y, boolean count) {
        if (stack.isEmpty()) return;
        GoUi.item(graphics, stack, x, y, ITEM);
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(2.75f, 2.75f, 1);
        graphics.renderItemDecorations(font, stack, 0, 0, "");
        graphics.pose().popPose();
        if (count && stack.getCount() > 1) {
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, 300);
            ui.right(graphics, stack.getCount() + "", x + ITEM + 4, y + ITEM - 9, 13, 0xFFF8EDD5, true);
            graphics.pose().popPose();
        }
    }

    private void slot(GuiGraphics graphics, int index) {
        Slot slot = menu.slots.get(index);
        int[] c = cell(index);
        box(graphics, c[0], c[1], CELL, INSET, slot == hoveredSlot, false);
        ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) {
            // (67 - 44) / 2 = 11.5 centres the icon inside the cell.
            item(graphics, stack, c[0] + (CELL - ITEM) / 2, c[1] + (CELL - ITEM) / 2, true);
        } else {
            Pair<ResourceLocation, ResourceLocation> noItemIcon = slot.getNoItemIcon();
            if (noItemIcon != null) {
                // An empty slot shows its placeholder sprite at 0.32 alpha.
                TextureAtlasSprite sprite = minecraft.getTextureAtlas(noItemIcon.getFirst()).apply(noItemIcon.getSecond());
                graphics.blit((int) (c[0] + (CELL - ITEM) / 2), (int) (c[1] + (CELL - ITEM) / 2), 0, (int) ITEM,
                        (int) ITEM, sprite, 1, 1, 1, 0.32f);
            }
        }
        if (!slot.isActive()) GoUi.shutCell(graphics, c[0], c[1], CELL, INSET);
    }

    /**
     * Layering is panel, cards, left column, model frame, armour, offhand, crafting or tower
     * placeholder, inventory, effects, then dock. Hit entries are added in that same order.
     */
    private void draw(GuiGraphics graphics, double barX, double localY, HudSync.Tower tower) {
        GoUi.refGradient(graphics, PX, PY, PW, PH, 32,
                0xDC989084, 0xEB645C51, 0xF5302923, 0xF53D342B);
        GoUi.ringRaw(graphics, PX, PY, PW, PH, 32, 1, 0x45FFFFFF);
        card(graphics, PARTY_CARD, CARD_Y, 300, CARD_H);
        card(graphics, INV_CARD, CARD_Y, 707, CARD_H);

        if (tower != null) towerPanel(graphics, barX, localY, tower);
        else party(graphics, barX, localY);
        GoUi.roundRaw(graphics, MODEL_X, TOP, MODEL_W, MODEL_H, 16, 0x3D1B1510);
        GoUi.ringRaw(graphics, MODEL_X, TOP, MODEL_W, MODEL_H, 16, 1, 0x0DFFFFFF);

        for (int slot = 5; slot <= 8; slot++) slot(graphics, slot);
        slot(graphics, 45);
        // Tower mode draws an empty box where the crafting grid sat, and skips the lure cell and
        // its hit, then returns early.
        if (tower != null) {
            ui.text(graphics, "장신구", 1182, 211, 20, INK, true);
            GoUi.roundRaw(graphics, 1182, 257, 267, 141, 12, 0x23221A13);
            GoUi.ringRaw(graphics, 1182, 257, 267, 141, 12, 1, 0x0DFFFFFF);
            ui.text(graphics, "인벤토리", INV_X, 484, 22, INK, true);
            for (int slot = 9; slot <= 44; slot++) slot(graphics, slot);
            effects(graphics, barX, localY);
            dock(graphics, barX, localY, tower.tools());
            return;
        }
        PlayerPartyStorage storage = ClientStorageManager.party();
        ItemStack lure = storage == null ? ItemStack.EMPTY : storage.getLureStack();
        boolean hot = over(barX, localY, LURE_X, LURE_Y, CELL, CELL);
        box(graphics, LURE_X, LURE_Y, CELL, INSET, hot, false);
        if (lure != null && !lure.isEmpty()) {
            item(graphics, lure, LURE_X + (CELL - ITEM) / 2, LURE_Y + (CELL - ITEM) / 2, false);
            if (hot) hover = lure.getHoverName().getString();
        } else {
            ui.center(graphics, "루어", LURE_X + CELL / 2, LURE_Y + 26, 13, FAINT, true);
        }
        // The lure hit is registered even when the slot is empty, so a click can still reach the
        // lure handler.
        hits.add(new Hit(LURE, LURE_X, LURE_Y, CELL, CELL));

        ui.text(graphics, "제작", 1182, 211, 20, INK, true);
        for (int slot = 1; slot <= 4; slot++) slot(graphics, slot);
        ui.center(graphics, "→", 1352, 314, 26, 0xA3EADFCA, false);
        slot(graphics, 0);
        ui.text(graphics, "인벤토리", INV_X, 484, 22, INK, true);
        for (int slot = 9; slot <= 44; slot++) slot(graphics, slot);
        effects(graphics, barX, localY);
        dock(graphics, barX, localY, List.of(TOOLS));
    }

    /**
     * Uses the same half-open rule as Hit.contains.
     */
    private static boolean over(double mx, double my, float x, float y, float w, float h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Flushing before the tint keeps earlier batched draws untinted, and flushing after draws the
     * sprite before the colour is reset in finally.
     */
    private void texture(GuiGraphics graphics, ResourceLocation id, float x, float y, float size, float tint, float alpha) {
        graphics.flush();
        graphics.setColor(tint, tint, tint, alpha);
        try {
            UiImages.sprite(graphics, id, x, y, size, size);
            graphics.flush();
        } finally {
            graphics.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Six party rows; hits are added only for occupied rows, so empty rows ignore clicks.
     */
    private void party(GuiGraphics graphics, double barX, double localY) {
        ui.text(graphics, "파티", PARTY_X, TOP, 22, INK, true);
        PlayerPartyStorage storage = ClientStorageManager.party();
        for (int i = 0; i < 6; i++) {
            float y = TOP + 44 + i * STEP;
            float heldX = PARTY_X + 185;
            Pokemon pokemon = storage == null ? null : storage.get(i);
            boolean hot = over(barX, localY, PARTY_X, y, CELL, CELL);
            boolean heldHot = over(barX, localY, heldX, y, CELL, CELL);
            box(graphics, PARTY_X, y, CELL, INSET, hot && pokemon != null,
                    selected == i || menuFor == i || confirmFor == i);
            box(graphics, heldX, y, CELL, INSET, heldHot && pokemon != null, false);
            if (pokemon != null) {
                texture(graphics, pokemon.getSprite(), PARTY_X + 4.5f, y + 4.5f, 58,
                        pokemon.isFainted() ? 0.38f : 1f, 1);
                String name = pokemon.getDisplayName().getString();
                name = ui.fit(name, 104, 16, true);
                ui.text(graphics, name, PARTY_X + 79, y + 15, 16, pokemon.isFainted() ? MUTED : INK, true);
                ui.text(graphics, pokemon.isEgg() ? "알" : "Lv." + pokemon.getPokemonLevel(),
                        PARTY_X + 79, y + 39, 13, MUTED, false);
                ItemStack held = pokemon.getHeldItem();
                if (held != null && !held.isEmpty()) {
                    item(graphics, held, heldX + (CELL - ITEM) / 2, y + (CELL - ITEM) / 2, false);
                    if (heldHot) hover = held.getHoverName().getString();
                }
                hits.add(new Hit(PARTY + i, PARTY_X, y, CELL, CELL));
                hits.add(new Hit(HELD + i, heldX, y, CELL, CELL));
            }
        }

        ui.text(graphics, "부적", PARTY_X, TOP + 503, 20, INK, true);
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        EnumMegaItemsUnlocked unlocked = EntityPlayerExtension.getPlayerMegaItemsUnlocked(player);
        EnumMegaItem equipped = EntityPlayerExtension.getPlayerMegaItem(player);
        String[] icons = {"keystone", "dynamax_band", "tera_orb", "shiny_charm", "exp_charm",
                "catching_charm", "oval_charm", "mark_charm"};
        String[] names = {"키스톤", "다이맥스 밴드", "테라 오브", "빛나는부적", "경험부적",
                "포획부적", "둥근부적", "증표부적"};
        // owned and on are indexed in parallel with icons and names.
        boolean[] owned = {unlocked.canMega(), unlocked.canDynamax(), unlocked.canTerastallize(),
                have(EntityPlayerExtension.getPlayerShinyCharm(player)),
                have(EntityPlayerExtension.getPlayerExpCharm(player)),
                have(EntityPlayerExtension.getPlayerCatchingCharm(player)),
                have(EntityPlayerExtension.getPlayerOvalCharm(player)),
                have(EntityPlayerExtension.getPlayerMarkCharm(player))};
        // The first three count as on only when owned and the equipped mega item allows that
        // mechanic.
        boolean[] on = {owned[0] && equipped.canMega(), owned[1] && equipped.canDynamax(),
                owned[2] && equipped.canTerastallize(),
                on(EntityPlayerExtension.getPlayerShinyCharm(player)),
                on(EntityPlayerExtension.getPlayerExpCharm(player)),
                on(EntityPlayerExtension.getPlayerCatchingCharm(player)),
                on(EntityPlayerExtension.getPlayerOvalCharm(player)),
                on(EntityPlayerExtension.getPlayerMarkCharm(player))};
        for (int i = 0; i < icons.length; i++) {
            // Five icons per row at a 52px step: i = 6 lands at x = PARTY_X + 52, y = TOP + 593.
            float x = PARTY_X + 0 + (i % 5) * 52;
            float y = TOP + 541 + (i / 5) * 52;
            // Only the first three entries get hits, and only when owned; the charms are display
            // only.
            boolean clickable = i < 3 && owned[i];
            boolean hot = over(barX, localY, x, y, 44, 44);
            box(graphics, x, y, 44, 10, clickable && hot, on[i]);
            texture(graphics, ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/inventory/" + icons[i] + ".png"),
                    x + 6, y + 6, 32, owned[i] ? 1 : 0.45f, owned[i] ? (on[i] ? 1 : 0.62f) : 0.3f);
            if (hot) hover = names[i];
            if (clickable) hits.add(new Hit(KEY + i, x, y, 44, 44));
        }
    }

    private void towerPanel(GuiGraphics graphics, double barX, double localY, HudSync.Tower tower) {
        ui.text(graphics, "기본", PARTY_X, TOP, 22, INK, true);
        float rightX = 722;
        // At most seven stat rows are drawn. A value of exactly "0" is shown faint, and an
        // optional " / limit" suffix is right-aligned with the value placed just left of it.
        List<HudSync.Stat> stats = tower.stats() == null ? List.of() : tower.stats();
        for (int i = 0; i < stats.size() && i < 7; i++) {
            HudSync.Stat stat = stats.get(i);
            float y = TOP + 52 + i * 62;
            int color = "0".equals(stat.value()) ? FAINT : INK;
            String name = ui.fit(stat.name(), 140, 18, true);
            ui.text(graphics, name, PARTY_X, y, 18, color, true);
            String limit = stat.limit() == null || stat.limit().isEmpty() ? "" : " / " + stat.limit();
            float limitWidth = limit.isEmpty() ? 0 : ui.width(limit, 18, true);
            if (!limit.isEmpty()) ui.right(graphics, limit, rightX, y, 18, MUTED, true);
            ui.right(graphics, stat.value(), rightX - limitWidth, y, 18,
                    stat.over() ? RELEASE : color, true);
        }
        List<HudSync.Essence> essences = tower.essences() == null ? List.of() : tower.essences();
        // Capacity is at least 1, and at most three cells are drawn. Essence cells only set hover
        // text: they are never highlighted and register no hits.
        int capacity = Math.max(1, tower.slots());
        ui.text(graphics, "장착 정수", PARTY_X, TOP + 503, 20, INK, true);
        ui.right(graphics, essences.size() + " / " + capacity, rightX, TOP + 505, 18, MUTED, true);
        for (int i = 0; i < capacity && i < 3; i++) {
            float x = PARTY_X + i * STEP;
            float y = TOP + 541;
            boolean hot = over(barX, localY, x, y, CELL, CELL);
            box(graphics, x, y, CELL, INSET, false, false);
            if (i < essences.size()) {
                HudSync.Essence essence = essences.get(i);
                Pics.draw(graphics, essence.sprite(), x + 4.5f, y + 4.5f, 58, 1);
                if (hot) hover = essence.name();
            }
        }
    }

    /**
     * A null state counts as not owned, and an active charm counts as owned even if it is not
     * marked available.
     */
    private static boolean have(CharmState state) {
        return state != null && (state.isAvailable() || state.isActive());
    }

    private static boolean on(CharmState state) {
        return state != null && state.isActive();
    }

    /**
     * First tries a translation key with the level appended: amplifier 1 looks up the description
     * id + ".2". Otherwise it uses the display name, adding the vanilla enchantment-level numeral
     * for amplifiers 1..9 (levels 2..10). Amplifier 0 gets no suffix.
     */
    static String effectName(MobEffectInstance effect) {
        String key = effect.getDescriptionId() + "." + (effect.getAmplifier() + 1);
        if (I18n.exists(key)) return I18n.get(key);
        String name = effect.getEffect().value().getDisplayName().getString();
        if (effect.getAmplifier() >= 1 && effect.getAmplifier() <= 9) {
            name += " " + Component.translatable("enchantment.level." + (effect.getAmplifier() + 1)).getString();
        }
        return name;
    }

    private void effects(GuiGraphics graphics, double barX, double localY) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) return;
        // Works on a copy, so filtering and sorting leave the player's effect collection
        // untouched. Effects without an icon are dropped, the rest are sorted in natural order,
        // and at most 12 pills are stacked 64px apart.
        List<MobEffectInstance> active = new ArrayList<>(player.getActiveEffects());
        active.removeIf(effect -> !effect.showIcon());
        active.sort(null);
        float x = 1513, y = 121;
        for (int i = 0; i < active.size() && i < 12; i++) {
            MobEffectInstance effect = active.get(i);
            if (over(barX, localY, x, y, 232, 56)) hoverEffect = effect;
            GoUi.refGradient(graphics, x, y, 232, 56, 28, new int[]{0xE08F8576, 0xEB4A4036});
            GoUi.ringRaw(graphics, x, y, 232, 56, 28, 1, 0x38FFFFFF);
            graphics.flush();
            graphics.blit((int) x + 12, (int) y + 12, 0, 32, 32, minecraft.getMobEffectTextures().get(effect.getEffect()));
            String name = effectName(effect);
            String duration = effect.isInfiniteDuration() ? "" : MobEffectUtil.formatDuration(effect, 1.0f,
                    minecraft.level.tickRateManager().tickrate()).getString();
            // The name gets 160px, less the duration width plus a 10px gap when a duration is
            // shown.
            float nameWidth = 160 - (duration.isEmpty() ? 0 : ui.width(duration, 15, false) + 10);
            if (!duration.isEmpty()) {
                ui.right(graphics, duration, x + 232 - 16, y + 21, 15, 0xB8EEE4D9, false);
            }
            ui.text(graphics, ui.fit(name, nameWidth, 16, true), x + 56, y + 20, 16, INK, true);
            y += 64;
        }
    }

    /**
     * Tools are shown in TOOLS order, keeping only those whose labels appear in the given list. A
     * null or non-matching list draws nothing.
     */
    private void dock(GuiGraphics graphics, double barX, double localY, List<String> tools) {
        List<Integer> show = new ArrayList<>();
        for (int i = 0; i < TOOLS.length; i++) {
            if (tools != null && tools.contains(TOOLS[i])) show.add(i);
        }
        if (show.isEmpty()) return;
        // Four tools give width 4 * 144 + 8 = 584, centred at x = (1920 - 584) / 2 = 668.
        float width = show.size() * 144 + 8;
        float x = (W - width) / 2;
        float y = H - 180;
        GoUi.refGradient(graphics, x, y, width, 48, 26, new int[]{0x9CC5B7A1, 0xB3796954});
        GoUi.ringRaw(graphics, x, y, width, 48, 26, 1, 0x38FFFFFF);
        for (int i = 0; i < show.size(); i++) {
            int tool = show.get(i);
            float sx = x + 5 + i * 144;
            if (over(barX, localY, sx, y + 5, 141, 36)) {
                GoUi.roundRaw(graphics, sx, y + 5, 141, 36, 21, 0x30EFE2CB);
            }
            float textWidth = ui.width(TOOLS[tool], 15, true);
            // Centres the 24px icon, an 8px gap and the label together in the 141px button: 109 is
            // 141 minus the 32px icon-and-gap.
            float iconX = sx + (109 - textWidth) / 2;
            GoUi.item(graphics, TOOL_ICONS[tool], iconX, y + 12, 24);
            ui.text(graphics, TOOLS[tool], iconX + 32, y + 16, 15, 0xFFFBF1E2, true);
            // The id uses the tool's index in TOOLS, not its position in the dock, so press can
            // look up the label.
            hits.add(new Hit(DOCK + tool, sx, y + 5, 141, 36));
        }
    }

    /**
     * 470 + 44 + 31 = 545, so the menu overlaps the name column of the party list.
     */
    private static float menuX() {
        return PARTY_X + ITEM + 31;
    }

    /**
     * Lines up with the party row that opened it: menuFor 2 gives 173 + 44 + 148 = 365. Only
     * meaningful while menuFor is at least 0.
     */
    private float menuY() {
        return TOP + 44 + menuFor * STEP;
    }

    private boolean overMenu(double x, double y) {
        return menuFor >= 0 && over(x, y, menuX(), menuY(), MENU_W, MENU_H);
    }

    /**
     * Rows are inset 8px on each side. Returns -1 for the header or the margins.
     */
    private int menuRow(double x, double y) {
        float px = menuX();
        float first = menuY() + MENU_HEAD;
        for (int i = 0; i < MENU.length; i++) {
            if (over(x, y, px + 8, first + i * MENU_ROW, MENU_W - 16, MENU_ROW)) return i;
        }
        return -1;
    }

    /**
     * The party count must exceed 1 for a non-egg and 0 for an egg. A null storage forbids
     * release.
     */
    private static boolean canRelease(Pokemon pokemon) {
        PlayerPartyStorage storage = ClientStorageManager.party();
        return storage != null && storage.countPokemon() > (pokemon.isEgg() ? 0 : 1);
    }

    private void line(GuiGraphics graphics, float x, float y, float width) {
        GoUi.rectRaw(graphics, x, Math.round(y), width, 1, 0x1EFFFFFF);
    }

    private void partyMenu(GuiGraphics graphics, double localX, double localY) {
        PlayerPartyStorage storage = ClientStorageManager.party();
        Pokemon pokemon = storage == null ? null : storage.get(menuFor);
        if (pokemon == null) return;
        float x = menuX(), y = menuY();
        int hot = menuRow(localX, localY);
        GoUi.roundRaw(graphics, x, y, MENU_W, MENU_H, 18, 0xF6342D26);
        GoUi.ringRaw(graphics, x, y, MENU_W, MENU_H, 18, 1, 0x46FFFFFF);
        String level = pokemon.isEgg() ? "알" : "Lv." + pokemon.getPokemonLevel();
        // The name is fitted into the space left after the level text.
        String name = ui.fit(pokemon.getDisplayName().getString(),
                MENU_W - 44 - ui.width(level, 14, false), 19, true);
        ui.text(graphics, name, x + 18, y + 15, 19, INK, true);
        ui.right(graphics, level, x + MENU_W - 18, y + 19, 14, MUTED, false);
        line(graphics, x + 14, y + MENU_HEAD - 9, MENU_W - 28);
        for (int i = 0; i < MENU.length; i++) {
            float cy = y + MENU_HEAD + i * MENU_ROW;
            // The last row is release: it gets a divider above it, and when canRelease is false it
            // is drawn faint and never highlighted.
            boolean release = i == MENU.length - 1;
            boolean enabled = !release || canRelease(pokemon);
            if (release) line(graphics, x + 14, cy - 1, MENU_W - 28);
            if (i == hot && enabled) {
                GoUi.roundRaw(graphics, x + 8, cy + 3, MENU_W - 16, MENU_ROW - 6, 11, 0x28E6D4B2);
                GoUi.ringRaw(graphics, x + 8, cy + 3, MENU_W - 16, MENU_ROW - 6, 11, 1, 0x5AE7D4B3);
            }
            ui.text(graphics, MENU[i], x + 22, cy + 13, 17,
                    !enabled ? FAINT : release ? RELEASE : INK, true);
        }
    }

    /**
     * 418 + (1083 - 440) / 2 = 739.5. askY is likewise 121 + 283.5 = 404.5, centring the dialog on
     * the panel.
     */
    private static float askX() {
        return PX + (PW - ASK_W) / 2f;
    }

    private static float askY() {
        return PY + (PH - ASK_H) / 2f;
    }

    /**
     * Index 1 sits at the right edge, askX + 312; index 0 sits 110px further left, at askX + 202.
     */
    private static float askButtonX(int index) {
        return askX() + ASK_W - 28 - ASK_BUTTON_W - (1 - index) * 110;
    }

    private static float askButtonY() {
        return askY() + ASK_H - 28 - ASK_BUTTON_H;
    }

    private void ask(GuiGraphics graphics, double localX, double localY) {
        PlayerPartyStorage storage = ClientStorageManager.party();
        Pokemon pokemon = storage == null ? null : storage.get(confirmFor);
        if (pokemon == null) return;
        // Dims the whole panel behind the dialog. Index 0 is cancel and index 1 is release.
        GoUi.roundRaw(graphics, PX, PY, PW, PH, 32, 0x780C0A08);
        float x = askX(), y = askY();
        GoUi.roundRaw(graphics, x, y, ASK_W, ASK_H, 24, 0xFF342D26);
        GoUi.ringRaw(graphics, x, y, ASK_W, ASK_H, 24, 1, 0x46FFFFFF);
        ui.text(graphics, ui.fit(pokemon.getDisplayName().getString() + " 방출", ASK_W - 56, 23, true),
                x + 28, y + 30, 23, INK, true);
        String level = pokemon.isEgg() ? "알" : "Lv." + pokemon.getPokemonLevel();
        ui.text(graphics, level + " · 되돌릴 수 없음", x + 28, y + 72, 16, MUTED, false);
        String[] labels = {"취소", "방출"};
        for (int i = 0; i < 2; i++) {
            float bx = askButtonX(i), by = askButtonY();
            boolean hot = over(localX, localY, bx, by, ASK_BUTTON_W, ASK_BUTTON_H);
            GoUi.roundRaw(graphics, bx, by, ASK_BUTTON_W, ASK_BUTTON_H, 21,
                    i == 1 ? (hot ? 0xFF993748 : 0xFF852B3B) : (hot ? 0xFF3B322A : 0xFF28211B));
            GoUi.ringRaw(graphics, bx, by, ASK_BUTTON_W, ASK_BUTTON_H, 21, 1, 0x30FFFFFF);
            ui.center(graphics, labels[i], bx + ASK_BUTTON_W / 2, by + 12, 17, INK, true);
        }
    }

    /**
     * Only the left button counts, and clicks outside both buttons leave the dialog open. The slot
     * is read before confirmFor is cleared. Release rechecks canRelease, sends the trash packet,
     * then clears the local slot so the party updates right away.
     */
    private void pressAsk(double localX, double localY, int button) {
        if (button != 0) return;
        int slot = confirmFor;
        if (over(localX, localY, askButtonX(0), askButtonY(), ASK_BUTTON_W, ASK_BUTTON_H)) {
            UiAudioClient.click();
            confirmFor = -1;
            return;
        }
        if (!over(localX, localY, askButtonX(1), askButtonY(), ASK_BUTTON_W, ASK_BUTTON_H)) return;
        UiAudioClient.click();
        confirmFor = -1;
        PlayerPartyStorage storage = ClientStorageManager.party();
        Pokemon pokemon = storage == null ? null : storage.get(slot);
        if (pokemon == null || !canRelease(pokemon)) return;
        StoragePosition position = new StoragePosition(-1, slot);
        NetworkHelper.sendToServer(new ServerTrashPacket(position, pokemon));
        storage.set(position, null);
    }

    /**
     * The menu is closed before acting. Row 3 only opens the confirmation, and only when release
     * is allowed. Rows 0-2 replace this screen with a checker screen, passing this screen as the
     * parent.
     */
    private void pressMenu(int row) {
        int slot = menuFor;
        menuFor = -1;
        PlayerPartyStorage storage = ClientStorageManager.party();
        Pokemon pokemon = storage == null ? null : storage.get(slot);
        if (pokemon == null) return;
        StoragePosition position = new StoragePosition(-1, slot);
        if (row == 3) {
            if (canRelease(pokemon)) {
                UiAudioClient.click();
                confirmFor = slot;
            }
            return;
        }
        UiAudioClient.click();
        minecraft.setScreen(switch (row) {
            case 0 -> new PokeCheckerScreen(storage, position, this);
            case 1 -> new PokeCheckerMovesScreen(storage, position, this);
            default -> new PokeCheckerStatsScreen(storage, position, this);
        });
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Key 256 is GLFW's Escape. It closes open popups and is consumed, so the screen itself
        // stays open.
        if (key == 256 && (menuFor >= 0 || confirmFor >= 0)) {
            menuFor = -1;
            confirmFor = -1;
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    /**
     * Undoes the render transform: screen x minus origin, divided by scale.
     */
    private double localX(double screenX) {
        return (screenX - originX()) / scale();
    }

    private double localY(double screenY) {
        return (screenY - originY()) / scale();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        double localX = localX(mx);
        double localY = localY(my);
        // While the dialog is open, every click goes to it and is consumed.
        if (confirmFor >= 0) {
            pressAsk(localX, localY, button);
            return true;
        }
        if (menuFor >= 0) {
            // A click inside the menu is always consumed, acting only on a left click over a row.
            // A click outside closes the menu and is consumed, except a right click, which falls
            // through so right-clicking another party row reopens the menu there.
            int row = overMenu(localX, localY) ? menuRow(localX, localY) : -1;
            if (overMenu(localX, localY)) {
                if (button == 0 && row >= 0) pressMenu(row);
                return true;
            }
            menuFor = -1;
            if (button != 1) return true;
        }
        // Hits are checked before vanilla slot handling. super receives canvas coordinates, which
        // match the layout from place and leftPos = PX.
        for (Hit hit : hits) {
            if (hit.contains(localX, localY)) {
                press(hit.id(), button);
                return true;
            }
        }
        return super.mouseClicked(localX, localY, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        return super.mouseReleased(localX(mx), localY(my), button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // The drag deltas are divided by scale too, so they are in canvas units like the position.
        return super.mouseDragged(localX(mx), localY(my), button, dx / scale(), dy / scale());
    }

    /**
     * The id ranges are tested in the order DOCK, party right-click, KEY, LURE, HELD, and finally
     * party. Each test uses >=, so this order is what keeps the ranges apart. Nothing happens
     * without a player and a party.
     */
    private void press(int id, int button) {
        LocalPlayer player = minecraft.player;
        PlayerPartyStorage storage = ClientStorageManager.party();
        if (player == null || storage == null) return;
        if (id >= DOCK) {
            UiAudioClient.click();
            if (minecraft.getConnection() != null) {
                minecraft.getConnection().sendCommand("창고도구 " + TOOLS[id - DOCK]);
            }
            return;
        }
        // Right-clicking an occupied party row with an empty cursor opens its menu and cancels any
        // half-finished swap.
        if (button == 1 && id >= 100 && id < 100 + 6 && menu.getCarried().isEmpty()
                && storage.get(id - 100) != null) {
            UiAudioClient.click();
            selected = -1;
            menuFor = id - 100;
            return;
        }
        // All remaining actions respond to the left button only.
        if (button != 0) return;
        if (id >= KEY) {
            UiAudioClient.click();
            // Entries 0 and 1 open the mega item screen with false and true. Entry 2 toggles the
            // tera orb: it sends None when the equipped item already allows terastallizing,
            // otherwise TeraOrb.
            switch (id - KEY) {
                case 0 -> minecraft.setScreen(new MegaItemScreen(false));
                case 1 -> minecraft.setScreen(new MegaItemScreen(true));
                default -> NetworkHelper.sendToServer(new SetMegaItemPacket(
                        EntityPlayerExtension.getPlayerMegaItem(player).canTerastallize()
                                ? EnumMegaItem.None : EnumMegaItem.TeraOrb));
            }
            return;
        }
        if (id == LURE) {
            pixelmon.handleClickingLureSlot();
            return;
        }
        // Ids 200-205; KEY and LURE ids were handled above, so only held ids reach here.
        if (id >= HELD) {
            Pokemon pokemon = storage.get(id - HELD);
            if (pokemon != null) {
                pixelmon.handlePokemonHeldItems(new StoragePosition(-1, id - HELD), pokemon);
            }
            return;
        }
        // Only party ids 100-105 are left. While an item is carried, a party click goes to the
        // held-item handler instead of swapping.
        int index = id - 100;
        if (!menu.getCarried().isEmpty()) {
            Pokemon pokemon = storage.get(index);
            if (pokemon != null) {
                pixelmon.handlePokemonHeldItems(new StoragePosition(-1, index), pokemon);
            }
            return;
        }
        UiAudioClient.click();
        // Two-click swap. The first click selects an occupied row, and clicking the same row again
        // cancels. A different row, empty or not, sends a swap packet and swaps locally so the
        // panel updates at once.
        if (selected < 0) {
            if (storage.get(index) != null) selected = index;
            return;
        }
        if (selected == index) {
            selected = -1;
            return;
        }
        StoragePosition from = new StoragePosition(-1, selected);
        StoragePosition to = new StoragePosition(-1, index);
        NetworkHelper.sendToServer(new ServerSwapPacket(from, storage.get(from), to, storage.get(to)));
        storage.swap(selected, index);
        selected = -1;
    }

    @Override
    public float getZLevel() {
        return 0;
    }

    @Override
    public int getGUILeft() {
        // Reported in screen pixels: the canvas origin plus the scaled panel x.
        return Math.round(originX() + PX * scale());
    }

    @Override
    public void offsetGUILeft(int offset) {
    }

    @Override
    public List<Renderable> getButtonList() {
        return List.of();
    }

    @Override
    public void refreshSearchResults() {
    }
}

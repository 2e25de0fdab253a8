/*
 * Replaces the tooltip for items whose custom data holds a "Pokemon" entry with a card of fixed
 * 374 by 328 unit design size, scaled and placed next to the cursor. The tooltip event handler
 * calls renderHover, which reads PokemonCardData only when the hovered component or the client
 * level changes. It then picks a scale and position, pushes a pose and hands off to draw. draw
 * lays out every panel, icon and text row in card units from the origin. The static fields hold
 * the last component, level, parsed data and a per-path texture lookup cache, all reset together
 * when either input changes.
 */
package local.irochionline.screen;

import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.client.gui.Resources;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

import local.irochionline.mixin.BakedGlyphBoundsAccess;
import local.irochionline.mixin.FontSetsAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import org.slf4j.LoggerFactory;

/** Renders Pokemon item tooltips as a scaled card next to the cursor. */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class PokemonCardTooltip {
    /**
     * Card layout sizes in unscaled card units; LW plus GAP plus RW plus two PAD gives the full
     * width W (10 + 180 + 6 + 168 + 10 = 374).
     */
    private static final float W = 374;
    private static final float H = 328;
    private static final float PAD = 10;
    private static final float LW = 180;
    private static final float GAP = 6;
    private static final float RW = 168;
    /**
     * Width of one stat column in the two right-hand stat panels; the second column starts HALF +
     * 14 to the right of the first.
     */
    private static final float HALF = 69;
    private static final int TOP = 0xFF2E2621, BOTTOM = 0xFF221C18, RING = 0x2EFFFFFF,
            PANEL = 0x0EEDE2CD, EDGE = 0x21FFFFFF, LINE = 0x12FFFFFF, INK = 0xFFF8F5EF,
            SUB = 0xD9EEE4D9, MUTED = 0xA6EEE4D9, DIM = 0x68E9DCC5, TITLE = 0xFFEBC98A,
            SIZE_MARK = 0xA6EEE4D9, PLAIN = 0x1AEFE2CB, GOLD = 0xFFF0CA7C,
            OVER = 0xFF6EE0BE, MALE = 0xFF68AAFF, FEMALE = 0xFFFF80AA;
    /**
     * Backdrop and move-icon colours keyed by the type's registry path; a type missing here falls
     * back to the colour the Type itself reports.
     */
    private static final Map<String, Integer> TYPES = Map.ofEntries(
            Map.entry("normal", 0xA8A878), Map.entry("fire", 0xF08030), Map.entry("water", 0x6890F0),
            Map.entry("electric", 0xF8D030), Map.entry("grass", 0x78C850), Map.entry("ice", 0x98D8D8),
            Map.entry("fighting", 0xC03028), Map.entry("poison", 0xA040A0), Map.entry("ground", 0xE0C068),
            Map.entry("flying", 0xA890F0), Map.entry("psychic", 0xF85888), Map.entry("bug", 0xA8B820),
            Map.entry("rock", 0xB8A038), Map.entry("ghost", 0x705898), Map.entry("dragon", 0x7038F8),
            Map.entry("dark", 0x705848), Map.entry("steel", 0xB8B8D0), Map.entry("fairy", 0xEE99AC));
    /**
     * Types in this set always get the plain backdrop, whatever their saturation.
     */
    private static final Set<String> NEUTRAL = Set.of("normal", "dark", "steel", "rock", "ground");
    /**
     * Per-path result of a resource lookup, where an empty Optional means the texture was not
     * found; cleared whenever the hovered data or the level changes.
     */
    private static final Map<String, Optional<ResourceLocation>> PICTURES = new HashMap<>();
    /**
     * Last seen component and level, compared by equals and identity to decide whether data must
     * be parsed again.
     */
    private static CustomData cached;
    private static Object level;
    private static PokemonCardData data;

    private PokemonCardTooltip() {}

    /** Replaces the vanilla tooltip only when the card was drawn. */
    @SubscribeEvent
    public static void tooltip(RenderTooltipEvent.Pre event) {
        // Cancelling suppresses the vanilla tooltip, so that only happens when the card was
        // actually drawn.
        if (renderHover(event.getGraphics(), event.getItemStack(), event.getX(), event.getY(), event.getScreenWidth(), event.getScreenHeight(), 450)) {
            event.setCanceled(true);
        }
    }

    /** Draws the card for a stack carrying Pokemon data; returns false when nothing was drawn. */
    public static boolean renderHover(GuiGraphics graphics, ItemStack stack, double mouseX, double mouseY,
            int screenWidth, int screenHeight, int zLevel) {
        Minecraft minecraft = Minecraft.getInstance();
        // The data read needs the level's registry access, so nothing is drawn outside a world.
        if (minecraft.level == null) return false;
        CustomData current = stack.get(DataComponents.CUSTOM_DATA);
        if (current == null || !current.contains("Pokemon")) return false;
        try {
            // Re-reads on a new level or a different component; the same stack hovered over many
            // frames reuses data.
            if (level != minecraft.level || !current.equals(cached)) {
                level = minecraft.level;
                cached = current;
                PICTURES.clear();
                data = PokemonCardData.read(stack, minecraft.level.registryAccess());
            }
            // A null result from the reader, or one cleared after a failure, keeps returning false
            // until the component changes.
            if (data == null) return false;

            // Integer pixel scale is half the GUI scale rounded down, but at least 2. With
            // guiScale 3 it is max(2, 1) = 2, so integerScale is 2 / 3.
            float guiScale = (float) Math.max(1, minecraft.getWindow().getGuiScale());
            int pixelScale = Math.max(2, (int) Math.floor(guiScale / 2));
            float integerScale = pixelScale / guiScale;
            // Takes the smallest of the pixel scale, the fit within a 16-unit screen margin, and
            // the fit in the wider side beside the cursor. For a 640 by 360 screen, cursor at x
            // 100 and guiScale 3, this is min(0.667, 1.668, 1.049, 520 / 374) = 0.667, so the card
            // spans about 249 by 219.
            float scale = Math.min(integerScale, Math.min(Math.min(
                    (screenWidth - 16) / W, (screenHeight - 16) / H),
                    (Math.max((float) mouseX, screenWidth - (float) mouseX) - 20) / W));
            // A screen too small for any card gives zero or negative scale and falls back to the
            // vanilla tooltip.
            if (scale <= 0) return false;
            float drawW = W * scale;
            float drawH = H * scale;
            // Prefer the right of the cursor; flip to the left when the card would run off screen.
            float rawX = (float) mouseX + 12;
            // Example: cursor at 600 on a 640-wide screen gives rawX 612, which overflows 632, so
            // the card moves to 600 - 249.3 - 12 = 338.7.
            if (rawX + drawW > screenWidth - 8) rawX = (float) mouseX - drawW - 12;
            // Clamping keeps an 8-unit margin on both axes even after the flip; if the card is
            // taller than the space, the lower bound of 8 wins.
            float slotX = Math.max(8, Math.min(rawX, screenWidth - drawW - 8));
            float slotY = Math.max(8, Math.min((float) mouseY - 12, screenHeight - drawH - 8));
            // Snap to whole screen pixels.
            float drawX = Math.round(slotX * guiScale) / guiScale;
            float drawY = Math.round(slotY * guiScale) / guiScale;
            // Translation happens before scaling, so draw works in card units while landing at the
            // snapped screen position.
            graphics.pose().pushPose();
            graphics.pose().translate(drawX, drawY, zLevel);
            graphics.pose().scale(scale, scale, 1);
            // Always restore the pose, even if drawing fails.
            try { draw(graphics, data); } finally { graphics.pose().popPose(); }
            return true;
        } catch (RuntimeException error) {
            // Drop failed data too, otherwise every frame retries the same malformed component.
            data = null;
            LoggerFactory.getLogger(PokemonCardTooltip.class).warn("Pokemon card could not be rendered", error);
            return false;
        }
    }

    /** Draws the card at its unscaled size, origin at the top-left corner. */
    public static void draw(GuiGraphics graphics, PokemonCardData data) {
        Minecraft minecraft = Minecraft.getInstance();
        GoUi ui = new GoUi(minecraft.font, true);
        // Top of the panels, below the title row.
        float shift = 42;
        // rh and lh are the heights of the upper two right panels and of the moves panel.
        float rightX = PAD + LW + GAP, rh = 80, lh = 104;
        float rightMidY = shift + rh + GAP, rightLowY = rightMidY + rh + GAP;
        // Width of one physical screen pixel in card units, not allowed below half a unit, used
        // for hairline separators.
        float pixel = Math.max(0.5F, GoUi.onePixel(graphics));
        boolean held = !data.held().isEmpty(), hidden = data.hiddenAbility();

        GoUi.roundGradient(graphics, 0, 0, W, H, 9, TOP, BOTTOM);
        GoUi.ringRaw(graphics, 0, 0, W, H, 9, 1, RING);
        // Left top height is 80 * 2 + 104 + 12 - 6 - 134 = 136, so the left bottom panel starts at
        // 42 + 136 + 6 = 184 and ends at 318. The right column also ends there (214 + 104),
        // leaving 10 units above the card's bottom edge.
        float leftTopH = rh * 2 + lh + 12 - GAP - 134, leftBottomY = shift + leftTopH + GAP;
        panel(graphics, PAD, shift, LW, leftTopH);
        panel(graphics, PAD, leftBottomY, LW, 134);
        panel(graphics, rightX, shift, RW, rh); panel(graphics, rightX, rightMidY, RW, rh); panel(graphics, rightX, rightLowY, RW, lh);
        int backdrop = backdrop(data.type());
        // The gradient fades the type backdrop to the same RGB at almost zero alpha.
        GoUi.roundGradient(graphics, PAD + 0.5F, shift + 0.5F, LW - 1, leftTopH - 1, 4.5F, backdrop,
                (backdrop & 0xFFFFFF) | 0x05000000);

        // Faint row separators.
        for (int i = 1; i < 7; i++) GoUi.rectRaw(graphics, PAD + 8, leftBottomY + 4 + 18 * i, LW - 16, pixel, LINE);
        // Info row separators sit at iy - 9 + 18 * i, midway between text rows. This line draws a
        // vertical hairline between the two stat columns in the IV and EV panels.
        for (float y : new float[]{shift, rightMidY}) GoUi.rectRaw(graphics, rightX + 8 + HALF + 7, y + 28, pixel, 44, LINE);
        for (int i = 1; i < 4; i++) GoUi.rectRaw(graphics, rightX + 8, rightLowY + 28 + 18 * i, RW - 16, pixel, LINE);
        // Heart outline, genderless dash and empty held-item frame are drawn from rectangles.
        float ix = PAD + 8, iy = leftBottomY + 4;
        // iy is the vertical centre of the first info row; each later row is 18 units lower.
        iy += 9;
        // Each entry is x, y, width, height inside a 16-unit cell. Together they form four
        // L-shaped corners. The cell top at iy + 46 centres it on row three (iy + 54).
        int[][] heart = {{1, 1, 5, 2}, {1, 1, 2, 5}, {10, 1, 5, 2}, {13, 1, 2, 5}, {1, 13, 5, 2},
                {1, 10, 2, 5}, {10, 13, 5, 2}, {13, 10, 2, 5}};
        for (int[] p : heart) GoUi.rectRaw(graphics, ix + p[0], iy + 46 + p[1], p[2], p[3], MUTED);
        // Rows four and five are centred at iy + 72 and iy + 90, which is where the dash and the
        // empty item frame sit.
        if (data.gender() == PokemonCardData.Gender.NONE)
            GoUi.rectRaw(graphics, ix + 4, iy + 72 - 1, 8, 2, MUTED);
        if (!held) {
            for (int[] p : new int[][]{{3, 2, 10, 1}, {3, 13, 10, 1}, {2, 3, 1, 10}, {13, 3, 1, 10}})
                GoUi.rectRaw(graphics, ix + p[0], iy + 82 + p[1], p[2], p[3], DIM);
        }
        // Flushes the batched rectangles so they are submitted before the item, model and texture
        // draws that follow.
        graphics.flush();

        GoUi.item(graphics, data.ball(), PAD, PAD, 24);
        // The model is anchored 8 units above the bottom of the left top panel and fits within 156
        // by leftTopH - 16.
        PokemonModels.draw(graphics, data.sprite(), PAD + 90, shift + leftTopH - 8, 156, leftTopH - 16, 0);
        picture(graphics, "minecraft:textures/gui/sprites/hud/heart/full.png", ix + 1, iy - 7, 13.5F, 9, false);
        picture(graphics, "pixelmon:textures/item/mints/mint_green.png", ix, iy + 10, 16, 16, false);
        picture(graphics, "pixelmon:textures/item/abilitycapsule.png", ix, iy + 28, 16, 16, false);
        if (held) GoUi.item(graphics, data.held(), ix, iy + 82, 16);
        picture(graphics, "minecraft:textures/item/egg.png", ix, iy + 100, 16, 16, false);
        picture(graphics, "pixelmon:textures/item/evivitems/golden_bottlecap.png", rightX + 8, shift + 7, 16, 16, false);
        picture(graphics, "pixelmon:textures/item/healingitems/carbos.png", rightX + 8, rightMidY + 7, 16, 16, false);
        picture(graphics, "pixelmon:textures/item/tms/tmgrass.png", rightX + 8, rightLowY + 7, 16, 16, false);
        // Stat i goes in column i / 3 and row i % 3; for i = 4 that is column 1, row 1, y = 42 +
        // 26 + 16 + 8 = 92. Only hyper-trained stats get the extra cap icon beside their value.
        for (int i = 0; i < data.stats().size() && i < 6; i++) {
            if (!data.stats().get(i).hyperTrained()) continue;
            float x = rightX + 8 + (i / 3) * (HALF + 14);
            float y = shift + 26 + (i % 3) * 16 + 8;
            picture(graphics, "pixelmon:textures/item/evivitems/silver_bottlecap.png",
                    x + HALF - 31, y - 5.5F, 11, 16, true);
        }
        for (int i = 0; i < data.moves().size() && i < 4; i++) {
            Holder<Type> type = data.moves().get(i).type();
            if (type != null) {
                type.value().renderIcon(graphics, rightX + 9, rightLowY + 28 + i * 18 + 2, 14, 14,
                        Resources.TYPE_BACKGROUND_CIRCLE,
                        new Color(color(type)), Color.WHITE, 0);
                // Resets the shader colour so later draws are not tinted by any colour the icon
                // call left set.
                graphics.setColor(1, 1, 1, 1);
            }
        }

        String levelLabel = "Lv." + data.level(), mark = data.shiny() ? " ★" : "";
        float titleRight = 314, titlePx = 18, levelFitPx = 14;
        // The name plus any shiny mark is clipped so the level label still fits before x 314.
        String name = clip(ui, data.name(), mark, titleRight - ui.width(levelLabel, levelFitPx, true), titlePx, true);
        line(graphics, ui, name, 41, 22, titlePx, data.shiny() ? GOLD : INK, true);
        // Level text follows the clipped name after a 9-unit gap, which is why the name's measured
        // width is needed here.
        line(graphics, ui, levelLabel, 41 + ui.width(name, titlePx, true) + 9, 23.25F,
                levelFitPx, SUB, true);

        String[] labels = {"친밀도", "성격", "특성", "크기", "성별", "지닌 도구", "교배 여부"};
        String[] values = {String.valueOf(data.friendship()), data.nature(), data.ability(), data.size(),
                switch (data.gender()) { case MALE -> "수컷"; case FEMALE -> "암컷"; default -> "무성"; },
                held ? data.held().getHoverName().getString() : "없음", data.breedable() ? "가능" : "불가능"};
        // Only the ability row carries a suffix, and only for a hidden ability; clip keeps the
        // suffix whole and shortens the value in front of it.
        String[] suffixes = {"", "", hidden ? " (H)" : "", "", "", "", ""};
        // Shrink the info text until the longest value fits beside the longest label.
        float textSize = 13, valueX, value;
        while (true) {
            float longestLabel = 0, longestValue = 0;
            for (int i = 0; i < 7; i++) {
                longestLabel = Math.max(longestLabel, ui.width(labels[i], textSize, false));
                longestValue = Math.max(longestValue, ui.width(values[i] + suffixes[i], textSize, true));
            }
            // Values start 5 units after the widest label, which itself starts 29 units into the
            // panel. Whatever remains up to 8 units short of the panel's right edge is the value
            // width.
            valueX = 29 + longestLabel + 5;
            value = LW - valueX - 8;
            // Size drops by 0.25 from 13 and stops at 11.5, so at most six steps. Values still too
            // long at that size are ellipsized by clip.
            if (textSize <= 11.5F || longestValue <= value) break;
            textSize -= 0.25F;
        }
        for (int i = 0; i < 7; i++) {
            float y = iy + i * 18;
            line(graphics, ui, labels[i], ix + 21, y, textSize, MUTED, false);
            // The held-item value is dimmed when nothing is held.
            line(graphics, ui, clip(ui, values[i], suffixes[i], value, textSize, true), PAD + valueX, y,
                    textSize, i == 5 && !held ? DIM : INK, true);
        }
        // Gender glyph, chosen by code point, is centred over the row-four cell; genderless uses
        // the rectangle dash drawn earlier instead.
        if (data.gender() != PokemonCardData.Gender.NONE) {
            glyph(graphics, minecraft.font, data.gender() == PokemonCardData.Gender.MALE ? 0x2642 : 0x2640,
                    ix + 8, iy + 72, 15, data.gender() == PokemonCardData.Gender.MALE ? MALE : FEMALE);
        }

        line(graphics, ui, "개체값", rightX + 29, shift + 15, 13.5F, TITLE, true);
        line(graphics, ui, "노력치", rightX + 29, rightMidY + 15, 13.5F, TITLE, true);
        line(graphics, ui, "지닌 기술", rightX + 29, rightLowY + 15, 13.5F, TITLE, true);
        // Each stat name appears twice: once in the IV panel and once at the same offset in the EV
        // panel, via y - shift.
        for (int i = 0; i < data.stats().size() && i < 6; i++) {
            PokemonCardData.Stat s = data.stats().get(i);
            float x = rightX + 8 + (i / 3) * (HALF + 14), y = shift + 26 + (i % 3) * 16 + 8;
            line(graphics, ui, s.name(), x, y, 13, MUTED, false);
            line(graphics, ui, s.name(), x, rightMidY + (y - shift), 13, MUTED, false);
            float rightEdge = x + HALF;
            // IV colour: above 31 uses OVER, exactly 31 uses GOLD, anything else INK. EVs of 0 are
            // dimmed.
            ui.right(graphics, String.valueOf(s.iv()), rightEdge, y - 6.5F, 13,
                    s.iv() > 31 ? OVER : (s.iv() == 31 ? GOLD : INK), true);
            ui.right(graphics, String.valueOf(s.ev()), rightEdge, rightMidY + (y - shift) - 6.5F, 13,
                    s.ev() == 0 ? DIM : INK, true);
        }
        float ppWidth = 0;
        // The widest current/max PP string sets the reserved right-hand column for all move rows.
        for (int i = 0; i < data.moves().size() && i < 4; i++) ppWidth = Math.max(ppWidth, ui.width(data.moves().get(i).pp()
                + "/" + data.moves().get(i).maxPP(), 11.5F, false));
        // Move name width is 160 - 29 - ppWidth - 6, i.e. from the type icon column to the PP
        // column minus a gap.
        float pp = ppWidth, moveGap = 6, moveRight = RW - 8, moveName = moveRight - 29 - pp - moveGap;
        float moveNameSize = 13;
        // Shrinks move names from 13 towards 12 in 0.25 steps; the loop exits at 12 even when a
        // name is still too wide, leaving that to clip.
        while (moveNameSize > 12) {
            float longestMove = 0;
            for (int i = 0; i < data.moves().size() && i < 4; i++) {
                longestMove = Math.max(longestMove, ui.width(data.moves().get(i).name(), moveNameSize, true));
            }
            if (longestMove <= moveName) break;
            moveNameSize -= 0.25F;
        }
        for (int i = 0; i < 4; i++) {
            float y = rightLowY + 28 + i * 18 + 9;
            // Slots beyond the known moves show a dash, so the panel always has four rows.
            if (i >= data.moves().size()) {
                line(graphics, ui, "—", rightX + 9, y, 13, DIM, true);
            } else {
                var move = data.moves().get(i);
                ui.right(graphics, move.pp() + "/" + move.maxPP(), rightX + moveRight, y - 5.75F, 11.5F,
                        MUTED, false);
                line(graphics, ui, clip(ui, move.name(), "", moveName, moveNameSize, true), rightX + 29, y, moveNameSize, INK, true);
            }
        }
    }

    /**
     * A panel is a translucent rounded fill plus a half-unit outline with the same 5-unit radius.
     */
    private static void panel(GuiGraphics graphics, float x, float y, float w, float h) {
        GoUi.roundRaw(graphics, x, y, w, h, 5, PANEL);
        GoUi.ringRaw(graphics, x, y, w, h, 5, 0.5F, EDGE);
    }

    /**
     * Converts a vertical centre to the text top by subtracting half the pixel size.
     */
    private static void line(GuiGraphics graphics, GoUi ui, String s, float x, float centerY,
            float px, int color, boolean shadow) {
        ui.text(graphics, s, x, centerY - px / 2, px, color, shadow);
    }

    /**
     * Returns the string unchanged when it fits; otherwise removes one code point at a time from
     * the end and appends an ellipsis before the suffix. At least the first character is kept, so
     * the result can still exceed width.
     */
    private static String clip(GoUi ui, String s, String suffix, float width, float px, boolean shadow) {
        if (ui.width(s + suffix, px, shadow) <= width) return s + suffix;
        int end = s.length();
        // Stepping by code points keeps surrogate pairs intact.
        while (end > 1 && ui.width(s.substring(0, end) + "…" + suffix, px, shadow) > width)
            end = s.offsetByCodePoints(end, -1);
        return s.substring(0, end) + "…" + suffix;
    }

    /**
     * Derives the translucent backdrop for the model panel from the Pokemon's type.
     */
    private static int backdrop(Holder<Type> type) {
        if (type == null) return PLAIN;
        int color = color(type);
        float[] hsb = Color.RGBtoHSB((color >> 16) & 255, (color >> 8) & 255, color & 255, null);
        // Neutral and desaturated types use the plain backdrop.
        if (NEUTRAL.contains(key(type)) || hsb[1] < .25F) return PLAIN;
        // Saturation is clamped to 0.45 to 0.62 with full brightness, hue unchanged. For fire's
        // 0xF08030, saturation (240 - 48) / 240 = 0.8 becomes 0.62. Alpha is fixed at 0x33.
        float saturation = Math.clamp(hsb[1], 0.45F, 0.62F);
        return Color.HSBtoRGB(hsb[0], saturation, 1) & 0xFFFFFF | 0x33000000;
    }

    /**
     * Registry path of the type, which is what the TYPES and NEUTRAL lookups use.
     */
    private static String key(Holder<Type> type) {
        return type.unwrapKey().map(key -> key.location().getPath()).orElse("");
    }

    private static int color(Holder<Type> type) {
        Integer color = TYPES.get(key(type));
        // The fallback colour drops alpha so both branches return plain 24-bit RGB.
        return color != null ? color : type.value().color().getRGB() & 0xFFFFFF;
    }

    /** Exposes the type colour used for move icons and backdrops. */
    public static int typeColor(Holder<Type> type) {
        return color(type);
    }

    /**
     * The texture is drawn at size by size. A path whose resource does not exist is silently
     * skipped.
     */
    private static void picture(GuiGraphics graphics, String path, float x, float y, float size, int frames, boolean cutoff) {
        Minecraft minecraft = Minecraft.getInstance();
        // The existence check runs once per path until PICTURES is cleared, so absent textures are
        // not looked up every frame.
        Optional<ResourceLocation> id = PICTURES.computeIfAbsent(path, source -> {
            ResourceLocation parsed = ResourceLocation.parse(source);
            return minecraft.getResourceManager().getResource(parsed).isPresent() ? Optional.of(parsed) : Optional.empty();
        });
        if (id.isEmpty()) return;
        UiImages.sprite(graphics, id.get(), x, y, size, size);
    }

    /**
     * Draws one code point from a symbol font, centred on (x, y), at px card units.
     */
    private static void glyph(GuiGraphics graphics, Font font, int codePoint, float x, float y, float px, int color) {
        // The font is chosen from the glyph's real on-screen pixel size: px times the current
        // pose's x scale times the GUI scale.
        ResourceLocation id = GoUi.symbolFont(px * (float) (Math.abs(graphics.pose().last().pose().m00())
                * Minecraft.getInstance().getWindow().getGuiScale()));
        // Centre the glyph on (x, y) using its baked bounds.
        BakedGlyphBoundsAccess glyph = ((BakedGlyphBoundsAccess) ((FontSetsAccess) font).irochi$fonts()
                .apply(id).getGlyph(codePoint));
        // 9.5 is the glyph space being mapped to px units; the baked bounds are scaled by the same
        // factor.
        float scale = px / 9.5F;
        graphics.pose().pushPose();
        // Shifts by the midpoint of the glyph's left/right and top/bottom bounds, so the ink, not
        // the string origin, lands on (x, y).
        graphics.pose().translate(x - (glyph.irochi$left() + glyph.irochi$right()) * scale / 2,
                y - (glyph.irochi$top() + glyph.irochi$bottom()) * scale / 2, 0);
        graphics.pose().scale(scale, scale, 1);
        graphics.drawString(font, Component.literal(Character.toString(codePoint))
                .withStyle((UnaryOperator<Style>) style -> style.withFont(id)), 0, 0, color, false);
        graphics.pose().popPose();
    }
}

/*
 * Wraps the vanilla edit box so one field can be reused across frames and drawn at any geometry.
 * The caller checks fits to decide whether the field still matches its label, limit and digit-only
 * setting, seeds it with begin, routes mouse presses and drags through position, and paints it
 * with draw. position and draw compute the font size and start x the same way, so hit testing
 * lines up with the painted glyphs.
 */
package local.irochionline.screen;

import local.irochionline.mixin.EditBoxSelectionAccess;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** 输入框封装:限长/数字过滤、选区锚点。渲染由调用方传位置与字高。 */
public final class UiTextField extends EditBox {
    private final String label;
    private final int limit;
    private final boolean numeric;

    public UiTextField(Font font, String label, int limit, boolean numeric) {
        // Position and size here are placeholders; the real geometry is passed to position and
        // draw on every call.
        super(font, 0, 0, 100, 24, Component.literal(label));
        this.label = label;
        this.limit = limit;
        this.numeric = numeric;
        setMaxLength(limit);
        if (numeric) {
            // The pattern accepts the empty string, so the field can be cleared; any edit whose
            // resulting text holds a non-digit is rejected whole.
            setFilter(in -> in.matches("[0-9]*"));
        }
    }

    /** 标签+限长+过滤三者完全匹配才复用,否则重建。 */
    public boolean fits(String label, int limit, boolean numeric) {
        return this.label.equals(label) && this.limit == limit && this.numeric == numeric;
    }

    /** 未聚焦时写入初值并全选。 */
    public void begin(String def) {
        // A focused field keeps what the user is typing; only an unfocused one is reset to def.
        if (isFocused()) {
            return;
        }
        setValue(def);
        selectAll();
    }

    /** 全选:焦点、光标置尾、选区置首。 */
    public void selectAll() {
        setFocused(true);
        // false moves the cursor without extending a selection; setting the highlight to 0
        // afterwards makes the selection span the whole text.
        moveCursorToEnd(false);
        setHighlightPos(0);
    }

    /**
     * Read through the mixin accessor cast; draw uses it as the end of the selection opposite the
     * cursor.
     */
    private int anchor() {
        return ((EditBoxSelectionAccess) (Object) this).ui$selection();
    }

    /** 拖选落点:与绘制同几何,按字体宽算光标位置。 */
    public void position(GoUi ui, float x, float w, float h, boolean ff, boolean centered,
                         double mx, boolean wasHeld) {
        String text = getValue();
        // h must be the value draw receives as fitHeight, otherwise the size computed here differs
        // from the drawn one and clicks land on the wrong character.
        float fs = ui.fitSize(text, w, h, ff);
        float sx = centered ? x + (w - ui.width(text, fs, ff)) / 2f : x;
        int char0 = 0;
        // The boundary before character ci is the midpoint of the prefix widths for ci-1 and ci
        // characters; with sx 10 and prefix widths 0, 6, 12 for "ab" the bounds are 13 and 19, so
        // mx 15 gives cursor 1. Left of sx gives 0, past the end gives the text length.
        for (int ci = 1; ci <= text.length(); ci++) {
            float bound = sx + (ui.width(text.substring(0, ci - 1), fs, ff)
                    + ui.width(text.substring(0, ci), fs, ff)) / 2f;
            if (mx < bound) {
                break;
            }
            char0 = ci;
        }
        // wasHeld is passed as the shift flag, so a continuing drag extends the selection from its
        // anchor instead of collapsing it.
        moveCursorTo(char0, wasHeld);
    }

    public void draw(GoUi ui, GuiGraphics g, float x, float y, float w, float h, float fitHeight,
                     boolean ff, boolean centered) {
        draw(ui, g, x, y, w, h, fitHeight, ff, centered, 0xFFF8F5EF, 0x52EBC98A);
    }

    public void draw(GoUi ui, GuiGraphics g, float x, float y, float w, float h, float fitHeight,
                     boolean ff, boolean centered, int ink, int selection) {
        String text = getValue();
        float fs = ui.fitSize(text, w, fitHeight, ff);
        float sx = centered ? x + (w - ui.width(text, fs, ff)) / 2f : x;
        float ty = y + (h - fs) / 2f;
        // Clamped so the substrings below cannot run past the text.
        int cu = Math.min(getCursorPosition(), text.length());
        int an = anchor();
        // The selection is painted before the text so the glyphs stay on top; the box is padded 2
        // above and 4 taller than the font size.
        if (isFocused() && cu != an) {
            float x1 = ui.width(text.substring(0, Math.min(cu, an)), fs, ff);
            float x2 = ui.width(text.substring(0, Math.max(cu, an)), fs, ff);
            GoUi.rectRaw(g, sx + x1, ty - 2, x2 - x1, fs + 4, selection);
        }
        ui.text(g, text, sx, ty, fs, ink, ff);
        // The cursor blinks, visible for 600 ms of every 1000 ms.
        if (isFocused() && System.currentTimeMillis() % 1000 < 600) {
            GoUi.rectRaw(g, sx + ui.width(text.substring(0, cu), fs, ff), ty, 1, fs + 2, ink);
        }
    }
}

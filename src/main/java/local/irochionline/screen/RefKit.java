/*
 * The kit of the reference stage: a screen drawn on a 1920 × 1080 stage centred on (960, 540),
 * scaled so the whole stage fits the window; a window of another shape shows more stage around
 * it. stage pushes that pose, which the caller pops, and stageX and stageY map the pointer onto
 * the stage. The controls are the tabbed screen's: capsule buttons that lift on hover and sink on
 * press through a spring, with their labels, a danger style and a progress bar. A Lift must be
 * closed, normally with try-with-resources, or the pose stack stays pushed.
 */
package local.irochionline.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class RefKit {
    private static final float STAGE_W = 1920.0F;
    private static final float STAGE_H = 1080.0F;
    private static final float LABEL = 16.0F;
    private static final float SUB = 13.0F;

    private RefKit() {
    }

    /** Whether the kit can draw text with font: the menu fonts come with the server's pack. */
    public static boolean ready(Font font) {
        return GoUi.fontsLoaded();
    }

    /** The text kit of the stage, in the reference fonts. */
    public static GoUi ui(Font font) {
        return new GoUi(font, true);
    }

    /** Stage units to window units: the whole stage fits a width × height window. */
    public static float scale(int width, int height) {
        return Math.min(width / STAGE_W, height / STAGE_H);
    }

    /** Pushes the stage pose for a width × height window and returns its scale; the caller pops it. */
    public static float stage(GuiGraphics g, int width, int height) {
        float scale = scale(width, height);
        g.pose().pushPose();
        g.pose().translate(width / 2.0F, height / 2.0F, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.pose().translate(-STAGE_W / 2.0F, -STAGE_H / 2.0F, 0.0F);
        return scale;
    }

    public static double stageX(double mouseX, int width, float scale) {
        return STAGE_W / 2.0F + (mouseX - width / 2.0) / scale;
    }

    public static double stageY(double mouseY, int height, float scale) {
        return STAGE_H / 2.0F + (mouseY - height / 2.0) / scale;
    }

    /** Half-open, so boxes sharing an edge never both hold a point. */
    public static boolean over(double mouseX, double mouseY, float x, float y, float w, float h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Clips what follows to a box in window units, widened to whole units, until unclip. Drawing
     * before it is flushed unclipped.
     */
    public static void clip(GuiGraphics g, GoUi ui, float x0, float y0, float x1, float y1) {
        int left = (int) Math.floor(x0), top = (int) Math.floor(y0);
        int right = (int) Math.ceil(x1), bottom = (int) Math.ceil(y1);
        g.flush();
        g.enableScissor(left, top, right, bottom);
        ui.pushAuditClip(left, top, right, bottom);
    }

    public static void unclip(GuiGraphics g, GoUi ui) {
        g.flush();
        ui.popAuditClip();
        g.disableScissor();
    }

    /** Darkens the whole window, in window units. */
    public static void dim(GuiGraphics g, int width, int height) {
        GoUi.roundRaw(g, 0.0F, 0.0F, width, height, 0.0F, 0x8C0E0B09);
    }

    /** The stage's modal panel. */
    public static void sheet(GuiGraphics g, float x, float y, float w, float h, float r) {
        GoUi.refSheet(g, x, y, w, h, r);
    }

    /** Progress bar: a track, filled up to fraction; nothing is filled at 0. */
    public static void bar(GuiGraphics g, float x, float y, float w, float h, float fraction) {
        GoUi.roundRaw(g, x, y, w, h, h / 2.0F, 0x23E6D1AB);
        if (fraction > 0.0F) GoUi.roundRaw(g, x, y, Math.max(h, w * fraction), h, h / 2.0F, 0xE0E4C795);
    }

    /** Undoes the pose that lift pushed. */
    public static final class Lift implements AutoCloseable {
        private final GuiGraphics g;
        private final boolean pushed;
        /** Hover strength from 0 to 1, sprung. */
        public final float glow;

        private Lift(GuiGraphics g, boolean pushed, float glow) {
            this.g = g;
            this.pushed = pushed;
            this.glow = glow;
        }

        @Override
        public void close() {
            if (pushed) g.pose().popPose();
        }
    }

    /**
     * Scales the box about its centre: up a little while hovered, down while pressed, through the
     * springs under key; the glow springs toward hover. With motion off only the glow moves.
     */
    public static Lift lift(GuiGraphics g, Springs springs, String key, float x, float y, float w, float h,
            boolean hover, boolean pressed) {
        // A wide pane lifts little and a small control more: 200 wide lifts by 0.035 and sinks
        // by 0.08, 700 wide by 0.02 and about 0.034.
        float pick = Math.max(1.0F, Math.max(w, h));
        float lift = Math.min(0.035F, 14.0F / pick), sink = Math.min(0.08F, 24.0F / pick);
        String id = "lift:" + key;
        float goal = pressed ? 1.0F - sink : hover ? 1.0F + lift : 1.0F;
        float s = 1.0F;
        if (Springs.motion()) {
            s = springs.to(id, goal, pressed ? Springs.PRESS
                    : springs.peek(id, 1.0F) < 1.0F ? Springs.RELEASE : Springs.HOVER);
        }
        float glow = springs.to("glow:" + key, hover ? 1.0F : 0.0F, Springs.GLOW);
        if (s == 1.0F) return new Lift(g, false, glow);
        float cx = x + w / 2.0F, cy = y + h / 2.0F;
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0.0F);
        g.pose().scale(s, s, 1.0F);
        g.pose().translate(-cx, -cy, 0.0F);
        return new Lift(g, true, glow);
    }

    /** Capsule button with its label; without a ui the label is left to the caller. */
    public static void button(GuiGraphics g, GoUi ui, String label, float x, float y, float w, float h, boolean primary,
            boolean enabled, float glow) {
        capsule(g, x, y, w, h, primary, enabled, glow);
        if (ui == null) return;
        if (primary && enabled) {
            primaryLabel(g, ui, label, x, y, w, h);
        } else {
            buttonLabel(g, ui, label, x, y, w, h, enabled ? 0xFFF8F5EF : 0x68E9DCC5);
        }
    }

    /** Pill face: the primary fill or the plain one with a hairline ring, brighter with glow. */
    public static void capsule(GuiGraphics g, float x, float y, float w, float h, boolean primary, boolean enabled,
            float glow) {
        int fill = !enabled ? 0x15EFE2CB : primary ? GoUi.blend(0xFF852B3B, 0xFF993748, glow)
                : buttonFill(false, true, glow);
        GoUi.roundRaw(g, x, y, w, h, h / 2.0F, fill);
        if (!primary) GoUi.ringRaw(g, x, y, w, h, h / 2.0F, 1.0F, 0x1BFFFFFF);
    }

    /** Bold label in the ink that reads on the primary fill. */
    public static void primaryLabel(GuiGraphics g, GoUi ui, String label, float x, float y, float w, float h) {
        int ink = Theme.inkOn(Theme.surface(0xFF852B3B));
        try (Theme.Direct direct = Theme.direct()) {
            label(g, ui, label, x, y, w, h, ink, true);
        }
    }

    public static void buttonLabel(GuiGraphics g, GoUi ui, String label, float x, float y, float w, float h, int color) {
        label(g, ui, label, x, y, w, h, color, false);
    }

    /** Centred label; one glyph is never shortened, a longer label is fitted 12 in from each side. */
    private static void label(GuiGraphics g, GoUi ui, String label, float x, float y, float w, float h, int color,
            boolean bold) {
        boolean pinned = label.codePointCount(0, label.length()) == 1;
        String text = pinned ? label : ui.fit(label, Math.max(0.0F, w - 24.0F), LABEL, bold);
        ui.center(g, text, x + w / 2.0F, y + (h - LABEL) / 2.0F - 1.0F, LABEL, color, bold);
    }

    /** Danger capsule, with an optional second line under the label. */
    public static void danger(GuiGraphics g, GoUi ui, String label, String sub, float x, float y, float w, float h,
            float glow) {
        GoUi.roundRaw(g, x, y, w, h, h / 2.0F, buttonFill(true, true, glow));
        float pad = w < 40.0F ? 4.0F : 10.0F;
        // 라벨 16과 21 아래 부제 13이 함께 34 높이를 차지한다
        float base = y + (h - (sub.isEmpty() ? LABEL : 34.0F)) / 2.0F;
        ui.center(g, ui.fit(label, Math.max(0.0F, w - pad * 2.0F), LABEL, false), x + w / 2.0F, base, LABEL,
                0xFFF8F5EF, false);
        if (!sub.isEmpty()) {
            ui.center(g, ui.fit(sub, Math.max(0.0F, w - pad * 2.0F), SUB, false), x + w / 2.0F, base + 21.0F, SUB,
                    0xD9FFF5E4, false);
        }
    }

    /** The width a button needs for its label; primary labels are bold. */
    public static float buttonWidth(GoUi ui, String label, boolean primary) {
        return ui.width(label, LABEL, primary) + 40.0F;
    }

    /** Fill of a button face: dim when disabled, red for danger, lighter with hot from 0 to 1. */
    public static int buttonFill(boolean danger, boolean enabled, float hot) {
        if (!enabled) return 0x15EFE2CB;
        return danger ? GoUi.blend(0xFF813040, 0xFFB8434D, hot) : GoUi.blend(0x1AEFE2CB, 0x30EFE2CB, hot);
    }
}

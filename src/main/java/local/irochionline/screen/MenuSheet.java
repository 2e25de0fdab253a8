/*
 * Base for modal sheets drawn over a TabbedScreen. draw runs only while the sheet is open: it
 * clears the screen's hit, field and slider lists, lays out a centred glass panel in reference
 * units, draws the title, close button, subclass body and the done and reset buttons, and then
 * scales the recorded hits back to screen pixels. activate routes a hit id to cancel, done, reset
 * or content, and the Escape and Enter keys route to cancel and done. cancel and done call
 * Theme.cancel and Theme.commit before hiding, while hide closes without touching Theme.
 */
package local.irochionline.screen;

import net.minecraft.client.gui.GuiGraphics;

import org.lwjgl.glfw.GLFW;

/**
 * 메뉴 위에 겹쳐 뜨는 설정 시트.
 * 닫기·기본값·완료 버튼과 제목을 그리고, 내용은 하위 클래스의 {@link #body}가 그린다.
 */
abstract class MenuSheet {
    /**
     * Corner radius shared by the panel's glass and frame.
     */
    static final float R = 30.0F;

    /**
     * Hit slots of the sheet's own buttons; activate checks them in the order close, done, reset,
     * so an id equal to more than one of them is handled by the first match.
     */
    final int hitClose;
    final int hitReset;
    final int hitDone;

    private final String title;
    private final float w;
    private final float h;
    /**
     * Offsets of the panel centre from the centre of the content area, in reference units.
     */
    private final float dx;
    private final float dy;
    private boolean open;

    MenuSheet(
        String title,
        int hitClose,
        int hitReset,
        int hitDone,
        float w,
        float h,
        float dx,
        float dy
    ) {
        this.title = title;
        this.hitClose = hitClose;
        this.hitReset = hitReset;
        this.hitDone = hitDone;
        this.w = w;
        this.h = h;
        this.dx = dx;
        this.dy = dy;
    }

    boolean isOpen() {
        return open;
    }

    void show() {
        open = true;
    }

    void hide() {
        open = false;
    }

    void cancel() {
        Theme.cancel();
        open = false;
    }

    void done() {
        Theme.commit();
        open = false;
    }

    abstract void body(
        TabbedScreen screen,
        GuiGraphics graphics,
        float px,
        float py,
        double refMx,
        double refMy
    );

    abstract void reset();

    /**
     * Receives any activated id that is not one of the three button slots; does nothing by
     * default.
     */
    void content(int hit) {
    }

    /**
     * Called at the end of draw with the reference unit, after the hits have been converted to
     * pixels.
     */
    void scaled(float u) {
    }

    boolean grab(double refMx, double refMy) {
        return false;
    }

    boolean dragging() {
        return false;
    }

    void drag(double refMx, double refMy) {
    }

    void release() {
    }

    /**
     * Returns true for every key, including keys it ignores.
     */
    boolean keyPressed(int key) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            cancel();
        } else if (
            key == GLFW.GLFW_KEY_ENTER
                || key == GLFW.GLFW_KEY_KP_ENTER
        ) {
            done();
        }
        return true;
    }

    boolean charTyped(char codepoint) {
        return true;
    }

    final void activate(int id) {
        if (id == hitClose) {
            cancel();
        } else if (id == hitDone) {
            done();
        } else if (id == hitReset) {
            reset();
        } else {
            content(id);
        }
    }

    final void draw(
        TabbedScreen s,
        GuiGraphics g,
        double mx,
        double my
    ) {
        if (!open) {
            return;
        }
        // Clearing these lists first leaves only the controls registered below in them.
        s.hits.clear();
        s.fieldBoxes.clear();
        s.sliderBoxes.clear();
        s.primaryHit = -1;

        // u maps reference units to pixels; the canvas size and mouse position are divided by u so
        // the layout below works in reference units.
        float u = s.refUnit();
        float cw = s.canvasW() / u;
        float ch = s.canvasH() / u;
        // Centres the panel in the content area, which spans x 112 to cw-24 and y 24 to ch-80; for
        // example, cw 1000, ch 600, w 400, h 300 and no offsets give px 344 and py 122.
        float px = 112 + (cw - 24f - 112) / 2f + dx - w / 2f;
        float py =
                24f + (ch - 104f) / 2f + dy - h / 2f;
        double rmx = mx / u;
        double rmy = my / u;
        GoUi ui = s.ui;

        g.pose().pushPose();
        // A z offset of 400 draws the sheet in front of the menu beneath it.
        g.pose().translate(0, 0, 400);
        g.pose().scale(u, u, 1);
        try {
            // A dim rounded rectangle covers the content area behind the panel, drawn inside a
            // Theme.direct scope that try-with-resources closes.
            try (Theme.Direct direct = Theme.direct()) {
                GoUi.roundRaw(
                        g,
                        112,
                        24,
                        cw - 24 - 112,
                        ch - 104,
                        33,
                        Theme.argb(0x12101E, 0.28F)
                );
            }
            Glass.panes(
                    g,
                    new float[][]{
                        {px, py, w, h, R}
                    }
            );
            GoUi.refFrame(g, px, py, w, h, R);

            s.refText(
                    g,
                    title,
                    px + 36,
                    py + 24,
                    200,
                    24,
                    0xFFF8F5EF,
                    true
            );
            s.refButton(
                    g,
                    "×",
                    hitClose,
                    px + w - 24 - 36,
                    py + 21,
                    36,
                    36,
                    false,
                    true,
                    rmx,
                    rmy
            );

            body(s, g, px, py, rmx, rmy);

            // Buttons sit 24 units above the panel's bottom edge; done is right-aligned 30 units
            // from the right edge and reset sits 12 units to its left, each as wide as its label
            // plus padding.
            float bh = 42;
            float doneW =
                    ui.width("완료", 16, false) + 56;
            float resetW =
                    ui.width("기본값", 16, false) + 52;
            float by = py + h - 24 - bh;
            float bx = px + w - 30 - doneW;
            s.refButton(
                    g,
                    "완료",
                    hitDone,
                    bx,
                    by,
                    doneW,
                    bh,
                    true,
                    true,
                    rmx,
                    rmy
            );
            s.refButton(
                    g,
                    "기본값",
                    hitReset,
                    bx - 12 - resetW,
                    by,
                    resetW,
                    bh,
                    false,
                    true,
                    rmx,
                    rmy
            );
            // Marks done as the primary action of the sheet.
            s.primaryHit = hitDone;
        } finally {
            g.pose().popPose();
        }

        // 기준 단위로 기록된 히트 영역을 화면 좌표로 되돌린다.
        for (int i = 0; i < s.hits.size(); i++) {
            GoScreen.Hit hit = s.hits.get(i);
            s.hits.set(
                    i,
                    new GoScreen.Hit(
                            hit.slot(),
                            hit.x() * u,
                            hit.y() * u,
                            hit.w() * u,
                            hit.h() * u,
                            hit.enabled()
                    )
            );
        }
        scaled(u);
    }
}

/*
 * Shows a full-screen overlay while pack data downloads, and picks one of three views each frame.
 * The loading view reads progress from PackSyncClient. The applying view shows a full bar. The
 * failure view offers leave and retry buttons. It chooses the view from the static error and
 * applying flags. Drawing runs between Theme.begin and end on a fixed stage: x is centred on 960
 * and y on 540, and RefKit scales the stage to the window. Input counts only in the failure view.
 * Mouse and keyboard share one highlight through focus and focusShown. The screen cannot be closed
 * or escaped.
 */
package local.irochionline.packsync.client;

import java.util.Locale;

import local.irochionline.screen.GoUi;
import local.irochionline.screen.RefKit;
import local.irochionline.screen.Springs;
import local.irochionline.screen.Theme;
import local.irochionline.screen.client.UiAudioClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class PackSyncScreen extends Screen {

    /**
     * Set from outside this screen; a non-null value switches to the failure view and is also
     * printed as its detail line.
     */
    static volatile String error;
    /**
     * Only matters while error is null; it swaps download progress for the applying view with a
     * full bar.
     */
    static volatile boolean applying;

    /**
     * Stage units; the panel spans x 600 to 1320, so its centre is 960, the x that every line, bar
     * and button is centred on.
     */
    private static final float PANEL_W = 720;
    private static final float TEXT_W = 624;
    private static final float BAR_W = 608;
    private static final float BAR_H = 6;
    private static final float LOADING_H = 242;
    private static final float APPLYING_H = 186;
    private static final float FAILED_H = 274;

    /**
     * buttonAt's loop and the Tab toggle 1 - focus rely on these being exactly 0 and 1.
     */
    private static final int LEAVE = 0;
    private static final int RETRY = 1;

    private static final float BUTTON_W = 200;
    private static final float BUTTON_H = 44;
    private static final float BUTTON_GAP = 12;
    /**
     * The failed panel has top 403 and ends at 677, so the button row from 593 to 637 sits inside
     * it.
     */
    private static final float BUTTON_Y = 593;

    /**
     * Keyed by "button:" plus the index; it lives as long as the screen so animation state carries
     * across frames.
     */
    private final Springs springs = new Springs();
    private GoUi ui;
    private boolean menuFont;
    /**
     * Index of the button held by the mouse, or -1; set on press, cleared on any release.
     */
    private int pressed = -1;
    private int focus = RETRY;
    private boolean focusShown;

    PackSyncScreen() {
        super(Component.literal("이로치 온라인"));
    }

    @Override
    protected void init() {
        // Done here because font is only available once init runs; menuFont chooses between the ui
        // renderer and vanilla text.
        ui = RefKit.ui(font);
        menuFont = RefKit.ready(font);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Theme.begin();
        try {
            renderThemed(graphics, mouseX, mouseY, partialTick);
        } finally {
            Theme.end();
        }
    }

    private void renderThemed(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Both flags are read once, so a frame takes its view and its text from the same snapshot
        // even if another thread changes them meanwhile.
        final String failure = error;
        final boolean confirming = applying;
        ui.beginFrame();

        RefKit.dim(graphics, width, height);
        float scale = RefKit.stage(graphics, width, height);
        try {
            double sx = RefKit.stageX(mouseX, width, scale);
            double sy = RefKit.stageY(mouseY, height, scale);
            // This local shadows the window height field used just above; for the loading view,
            // top = 540 - 242 / 2 = 419.
            float height = failure != null
                ? FAILED_H
                : confirming ? APPLYING_H : LOADING_H;
            float top = 540 - height / 2;
            RefKit.sheet(graphics, 600, top, PANEL_W, height, 32);
            line(graphics, "이로치 온라인", top + 44, 22, -461329, true);

            if (failure != null) {
                line(graphics, "UI 자료를 받지 못했습니다", top + 92, 16, -874585, false);
                line(graphics, failure, top + 124, 14, -1494293287, false);
                line(graphics, "최신 UI 자료를 적용해야 서버를 이용할 수 있습니다",
                    top + 150, 14, -1494293287, false);
                button(graphics, LEAVE, "서버 나가기", false, sx, sy);
                button(graphics, RETRY, "다시 시도", true, sx, sy);
            } else if (confirming) {
                line(graphics, "적용하는 중입니다", top + 92, 16, -461329, false);
                RefKit.bar(graphics, 960 - BAR_W / 2, top + 132, BAR_W, BAR_H, 1);
            } else {
                long got = PackSyncClient.PROGRESS.get();
                long total = PackSyncClient.total;
                // Clamped to 1 so a counter that passes the total never overdraws the bar; a total
                // of 0 or less gives an empty bar and a size-only label.
                double fraction = total > 0 ? Math.min(1, (double) got / total) : 0;
                line(graphics, "서버 전용 UI 자료를 받는 중입니다", top + 92, 16, -461329, false);
                RefKit.bar(graphics, 960 - BAR_W / 2, top + 132, BAR_W, BAR_H, (float) fraction);
                // 1048576 bytes per MB; e.g. 3 MB of 12 MB prints "3.0 / 12.0 MB  (25%)".
                line(graphics, total > 0
                        ? String.format(Locale.KOREA, "%.1f / %.1f MB  (%d%%)", got / 1048576.0, total / 1048576.0, (int) (fraction * 100))
                        : String.format(Locale.KOREA, "%.1f MB", got / 1048576.0),
                    top + 154, 14, -1494293287, false);
                line(graphics, "한 번 받으면 다음 접속부터는 바로 시작합니다",
                    top + 184, 14, -1494293287, false);
            }
        } finally {
            // Popped in finally so the pose stack stays balanced with the stage set-up even if
            // drawing throws.
            graphics.pose().popPose();
        }
    }

    /**
     * Without the menu font, text is cut at TEXT_W * 9 / s font units and then scaled by s / 9;
     * for s = 18 it cuts at 312 units, which render 624 wide.
     */
    private void line(GuiGraphics graphics, String text, float cy, float s, int color, boolean heavy) {
        if (menuFont) {
            ui.center(graphics, ui.fit(text, TEXT_W, s, heavy), 960, cy, s, color, heavy);
        } else {
            plain(graphics, font.plainSubstrByWidth(text, (int) (TEXT_W * 9 / s)), 960, cy, s, color);
        }
    }

    private void plain(GuiGraphics graphics, String text, float cx, float cy, float s, int color) {
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0);
        graphics.pose().scale(s / 9, s / 9, 1);
        graphics.drawCenteredString(font, text, 0, 0, Theme.ink(color));
        graphics.pose().popPose();
    }

    private static float buttonX(int index) {
        float width = BUTTON_W * 2 + BUTTON_GAP;
        // Both buttons plus the gap are 412 wide, so LEAVE starts at 754 and RETRY at 966.
        return 960 - width / 2 + index * (BUTTON_W + BUTTON_GAP);
    }

    private void button(GuiGraphics graphics, int index, String label, boolean primary, double sx, double sy) {
        float bx = buttonX(index);
        boolean hover = RefKit.over(sx, sy, bx, BUTTON_Y, BUTTON_W, BUTTON_H)
                || (focusShown && focus == index);
        try (RefKit.Lift lift = RefKit.lift(graphics, springs, "button:" + index,
                bx, BUTTON_Y, BUTTON_W, BUTTON_H, hover, pressed == index)) {
            RefKit.button(graphics, menuFont ? ui : null, label,
                bx, BUTTON_Y, BUTTON_W, BUTTON_H, primary, true, lift.glow);
            // The ui argument above is null in this case, so the label is drawn here in vanilla
            // text at BUTTON_Y + 14, which centres a 16-high line.
            if (!menuFont) {
                plain(graphics, label, bx + BUTTON_W / 2, BUTTON_Y + (BUTTON_H - 16) / 2, 16, -461329);
            }
        }
    }

    private int buttonAt(double mx, double my) {
        // Buttons exist only in the failure view.
        if (error == null) {
            return -1;
        }
        // There is no graphics context here, so the scale is recomputed from the window to map the
        // pointer into the same stage space that render uses.
        float scale = RefKit.scale(width, height);
        double sx = RefKit.stageX(mx, width, scale);
        double sy = RefKit.stageY(my, height, scale);
        for (int index = LEAVE; index <= RETRY; index++) {
            if (RefKit.over(sx, sy, buttonX(index), BUTTON_Y, BUTTON_W, BUTTON_H)) {
                return index;
            }
        }
        return -1;
    }

    private void activate(int index) {
        // Focus is reset first, so the next failure view starts on RETRY with no visible
        // highlight.
        focus = RETRY;
        focusShown = false;
        UiAudioClient.click();
        if (index == RETRY) {
            PackSyncClient.retry();
        } else {
            disconnect();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button can hit. Every click is consumed. The action fires on press, and
        // pressed keeps the pressed look until release.
        int hit = button == 0 ? buttonAt(mx, my) : -1;
        if (hit < 0) {
            return true;
        }
        pressed = hit;
        activate(hit);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        pressed = -1;
        return true;
    }

    @Override
    public void mouseMoved(double mx, double my) {
        focus = RETRY;
        focusShown = false;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape still cannot close the screen here, because shouldCloseOnEsc returns false.
        if (error == null) {
            return super.keyPressed(key, scan, modifiers);
        }
        switch (key) {
            case GLFW.GLFW_KEY_LEFT -> focus = LEAVE;
            case GLFW.GLFW_KEY_RIGHT -> focus = RETRY;
            // The first Tab only reveals focus, on LEAVE or on RETRY with Shift; later Tabs
            // toggle, e.g. 1 - RETRY gives LEAVE.
            case GLFW.GLFW_KEY_TAB -> focus = focusShown ? 1 - focus : (hasShiftDown() ? RETRY : LEAVE);
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE -> {
                // Fires even while no highlight is shown, so Enter straight after a failure
                // triggers RETRY.
                activate(focus);
                return true;
            }
            default -> {
                return super.keyPressed(key, scan, modifiers);
            }
        }
        focusShown = true;
        return true;
    }

    private void disconnect() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // With no connection, a leave click only plays its sound.
        if (connection != null) {
            connection.getConnection().disconnect(Component.literal("UI 자료 다운로드 실패"));
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * False keeps the game running behind the overlay.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

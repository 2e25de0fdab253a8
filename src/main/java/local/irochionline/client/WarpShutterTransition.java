/*
 * Draws a black shutter closing from the top and bottom, timed with System.nanoTime through the
 * phases NONE, CLOSING, COVERED, OPENING and back to NONE. begin starts closing, and beginLoading
 * keeps it shut while a loading screen is up. markReady and finishLoading allow it to open, but
 * only once it has stayed fully covered for MIN_BLACK_NS with no loading screen. renderFinal runs
 * after every HUD layer each frame, advances the phase and draws. When a transition ends with a
 * positive token, it reports that token to WarpTransitionSync.opened.
 */
package local.irochionline.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** 차원 이동 구간을 위아래에서 닫히는 검은 덮개로 가린다. */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class WarpShutterTransition {

    /**
     * Close and open animation lengths, and the minimum time fully black before opening is
     * allowed.
     */
    private static final long CLOSE_NS = 220_000_000L;
    private static final long OPEN_NS = 320_000_000L;
    private static final long MIN_BLACK_NS = 1_000_000_000L;

    private static long closeStarted;
    private static long coveredAt;
    private static long openStarted;
    private static float openFrom;
    private static boolean ready;
    private static boolean loadingScreen;
    /**
     * Zero or below means no token, so markReady(long) accepts any signal.
     */
    private static long transitionToken;

    private static Phase phase = Phase.NONE;

    private WarpShutterTransition() {
    }

    private enum Phase { NONE, CLOSING, COVERED, OPENING }

    /** 이동이 시작되면 덮개를 닫기 시작한다. */
    public static void begin() {
        begin(0L);
    }

    /** 전환 토큰을 묶어 새 전환이 이전 완료 신호에 열리지 않게 한다. */
    public static void begin(long token) {
        closeStarted = System.nanoTime();
        coveredAt = 0L;
        openStarted = 0L;
        openFrom = 0.0f;
        ready = false;
        loadingScreen = false;
        transitionToken = token;
        phase = Phase.CLOSING;
    }

    /** 로딩 화면이 떠 있는 동안 덮개를 닫아 둔다. */
    public static void beginLoading() {
        loadingScreen = true;
        ready = false;
        if (phase == Phase.NONE || phase == Phase.OPENING) {
            // Restarting from OPENING closes again from zero coverage while keeping the current
            // token.
            begin(transitionToken);
        }
        // Set again because begin clears loadingScreen.
        loadingScreen = true;
    }

    /** 로딩 화면이 끝나면 준비된 것으로 표시한다. */
    public static void finishLoading() {
        loadingScreen = false;
        markReady();
    }

    /** 새 레벨이 준비되었음을 표시한다. */
    public static void markReady() {
        ready = true;
    }

    public static void markReady(long token) {
        // Example: with transition token 5, markReady(4) is ignored, while markReady(5) and
        // markReady(0) mark it ready.
        if (token <= 0L || transitionToken <= 0L || token == transitionToken) {
            ready = true;
        }
    }

    // HUD 의 모든 레이어 다음에 그린다.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(RenderGuiEvent.Post event) {
        renderFinal(event.getGuiGraphics());
    }

    /** 최종 GUI 레이어에서 셔터를 그린다. 이동 중이 아니면 아무것도 하지 않는다. */
    public static boolean renderFinal(GuiGraphics graphics) {
        if (phase == Phase.NONE) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        boolean receiving = minecraft.screen instanceof ReceivingLevelScreen;
        // Once the receiving-level screen is gone, the loading flag is dropped and the level
        // counts as ready.
        if (loadingScreen && !receiving) {
            loadingScreen = false;
            ready = true;
        }

        updatePhase(coverage());
        // Coverage is read again because updatePhase may have changed the phase.
        float coverage = coverage();
        if (phase == Phase.NONE || coverage <= 0.0f) {
            finishTransition();
            return false;
        }
        draw(graphics, coverage);
        return true;
    }

    private static float coverage() {
        return switch (phase) {
            case NONE -> 0.0f;
            case CLOSING -> closeCoverage();
            case COVERED -> 1.0f;
            case OPENING -> openCoverage();
        };
    }

    private static void updatePhase(float coverage) {
        long now = System.nanoTime();
        if (phase == Phase.CLOSING && coverage >= 1.0f) {
            phase = Phase.COVERED;
            if (coveredAt == 0L) {
                coveredAt = now;
            }
        }
        if (phase == Phase.COVERED
                && ready
                && !loadingScreen
                && coveredAt != 0L
                && now - coveredAt >= MIN_BLACK_NS) {
            openFrom = 1.0f;
            openStarted = now;
            phase = Phase.OPENING;
            return;
        }
        if (phase == Phase.OPENING && openCoverage() <= 0.0f) {
            finishTransition();
        }
    }

    private static void finishTransition() {
        // Returning early lets finishTransition be called repeatedly without reporting twice.
        if (phase == Phase.NONE && transitionToken == 0L) {
            return;
        }
        long token = transitionToken;
        phase = Phase.NONE;
        transitionToken = 0L;
        if (token > 0L) {
            WarpTransitionSync.opened(token);
        }
    }

    private static float closeCoverage() {
        if (closeStarted == 0L) {
            return 1.0f;
        }
        float t = Math.min(1.0f, (System.nanoTime() - closeStarted) / (float) CLOSE_NS);
        float inv = 1.0f - t;
        // Ease-out cubic: at the halfway point inv is 0.5, so coverage is 1 - 0.125 = 0.875.
        return 1.0f - inv * inv * inv;
    }

    private static float openCoverage() {
        if (openStarted == 0L) {
            return 0.0f;
        }
        float t = Math.min(1.0f, (System.nanoTime() - openStarted) / (float) OPEN_NS);
        float inv = 1.0f - t;
        // Simplifies to openFrom * inv³; halfway through opening, coverage is 0.125 of openFrom.
        return openFrom * (1.0f - (1.0f - inv * inv * inv));
    }

    private static void draw(GuiGraphics graphics, float coverage) {
        if (coverage <= 0.0f) {
            return;
        }
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // Rounding up makes the bars meet on odd heights: height 241 gives 121, so the bars cover
        // rows 0–121 and 120–241 at full coverage.
        int halfHeight = (height + 1) / 2;
        int traveled = (int) Math.ceil(halfHeight * Math.min(1.0f, coverage));
        graphics.fill(RenderType.guiOverlay(), 0, 0, width, traveled, 0xFF000000);
        graphics.fill(RenderType.guiOverlay(), 0, height - traveled, width, height, 0xFF000000);
    }
}

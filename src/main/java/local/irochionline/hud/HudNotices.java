package local.irochionline.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import local.irochionline.mixin.BossOverlayAccess;
import local.irochionline.screen.GoUi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;

/**
 * 바닐라 대신 그리는 서버 알림 (GuiNoticesMixin이 부른다): 화면 가운데 위의 제목 배너와
 * 핫바 위의 액션바 한 줄. 바닐라 보스바가 차지한 줄도 알려 주어 다른 HUD가 그 아래로 비킨다.
 */
public final class HudNotices {

    /** 꺼 두면 제목과 액션바를 바닐라가 그린다. */
    public static boolean ON = true;

    /** HUD 팔레트 (ServerHud와 같다). */
    private static final int BAND = 0xBD0A0C11;
    private static final int HAIRLINE = 0x12FFFFFF;
    private static final int TEXT = 0xFFF5F7FA;
    private static final int MUTE = 0xFF98A2B3;
    /** 글자 크기가 실제로 보이는 높이의 비율. */
    private static final float SCALE = 1.35f;
    private static final float TITLE = 20, SUBTITLE = 9, LINE = 8;
    private static final float PAD = 8, GAP = 4, MARGIN = 24;
    /** 배너 가운데가 화면 가운데보다 올라가는 거리. */
    private static final float LIFT = 16;
    /** 액션바 한 줄의 가운데 y: 화면 아래에서 이만큼 위 (핫바와 체력 줄 위). */
    private static final float LINE_Y = 66;
    /** 액션바 줄은 마지막 20틱 동안 흐려진다. */
    private static final float LINE_FADE = 20;

    /** 바닐라 보스 오버레이의 줄: 첫 막대 y 12, 19씩 아래로, 이름은 막대 9 위, 막대는 182×5. */
    private static final float BAR_TOP = 12, BAR_STEP = 19, BAR_NAME = 9, BAR_W = 182, BAR_H = 5;

    /** 지금 제목의 글자색; setTitle로 온 일반 제목은 기본색이다. */
    static int titleInk = TEXT;
    /** 지금 부제의 글자색. */
    static int subtitleInk = MUTE;

    private HudNotices() {
    }

    /** 화면이 640×360보다 작으면 알림도 그만큼 줄인다. */
    private static float scale(float width, float height) {
        return Math.min(1f, Math.min(width / 640f, height / 360f));
    }

    /** 알파 바이트만 곱한다. */
    private static int fade(int argb, float alpha) {
        return Math.round((argb >>> 24) * alpha) << 24 | argb & 0xFFFFFF;
    }

    public static void plainTitle() {
        titleInk = TEXT;
        subtitleInk = MUTE;
    }

    /** 제목과 부제를 화면을 가로지르는 띠 위에 그린다; 들어올 때 fadeIn, 나갈 때 fadeOut 틱에 걸쳐 흐려진다. */
    public static void drawBanner(GuiGraphics graphics, Component title, Component subtitle, int titleTime,
                                  int fadeIn, int stay, int fadeOut, float partial) {
        if (title == null || titleTime <= 0) return;
        float left = titleTime - partial;
        float alpha = left > stay + fadeOut ? (fadeIn + stay + fadeOut - left) / fadeIn
                : left < fadeOut ? left / fadeOut : 1;
        alpha = Math.clamp(alpha, 0f, 1f);
        if (alpha <= 0.02f) return;
        GoUi ui = new GoUi(Minecraft.getInstance().font);
        float width = graphics.guiWidth(), height = graphics.guiHeight();
        float s = scale(width, height);
        float half = width / s / 2;
        String head = ui.fit(title.getString(), half * 2 - MARGIN * 2, TITLE, true);
        String sub = subtitle == null ? "" : ui.fit(subtitle.getString(), half * 2 - MARGIN * 2, SUBTITLE, false);
        float titleH = TITLE * SCALE, subH = sub.isEmpty() ? 0 : GAP + SUBTITLE * SCALE;
        float bandH = PAD * 2 + titleH + subH;
        float top = -bandH / 2;
        graphics.pose().pushPose();
        graphics.pose().translate(width / 2, height / 2 - LIFT, 0);
        graphics.pose().scale(s, s, 1);
        GoUi.rectRaw(graphics, -half, top, half * 2, bandH, fade(BAND, alpha));
        GoUi.rectRaw(graphics, -half, top, half * 2, 1, fade(HAIRLINE, alpha));
        GoUi.rectRaw(graphics, -half, top + bandH - 1, half * 2, 1, fade(HAIRLINE, alpha));
        ui.center(graphics, head, 0, top + PAD, TITLE, fade(titleInk, alpha), true);
        ui.center(graphics, sub, 0, top + PAD + titleH + GAP, SUBTITLE, fade(subtitleInk, alpha), false);
        graphics.pose().popPose();
    }

    /** 액션바 한 줄을 핫바 위의 알약 모양 판에 그린다; 남은 시간이 20틱 아래면 흐려진다. */
    public static void drawLine(GuiGraphics graphics, Component message, int time, float partial) {
        if (message == null || time <= 0) return;
        float alpha = Math.clamp((time - partial) / LINE_FADE, 0f, 1f);
        if (alpha <= 0.02f || message.getString().isBlank()) return;
        GoUi ui = new GoUi(Minecraft.getInstance().font);
        float width = graphics.guiWidth(), height = graphics.guiHeight();
        float s = scale(width, height);
        String text = ui.fit(message.getString(), width / s - MARGIN * 2, LINE, false);
        float w = ui.width(text, LINE, false) + PAD * 2, h = LINE * SCALE + GAP * 2;
        graphics.pose().pushPose();
        graphics.pose().translate(width / 2, height - LINE_Y, 0);
        graphics.pose().scale(s, s, 1);
        GoUi.roundRaw(graphics, -w / 2, -h / 2, w, h, h / 2, fade(BAND, alpha));
        ui.center(graphics, text, 0, -LINE * SCALE / 2, LINE, fade(TEXT, alpha), false);
        graphics.pose().popPose();
    }

    private static Map<UUID, LerpingBossEvent> bars() {
        return ((BossOverlayAccess) Minecraft.getInstance().gui.getBossOverlay()).irochiOnline$events();
    }

    /** 이 이름의 보스바가 떠 있는가. */
    public static boolean hasBar(String name) {
        return bars().values().stream().anyMatch(bar -> bar.getName().getString().equals(name));
    }

    /**
     * 보이는 보스바 줄마다 {왼쪽 x, 위 y, 아래 y, 오른쪽 x} (GUI 좌표): 이름과 막대를 함께 감싼다.
     * 오버레이처럼 화면 높이의 1/3에 닿으면 더 그리지 않는다.
     */
    private static float[][] rows(float width, float height) {
        var font = Minecraft.getInstance().font;
        List<float[]> rows = new ArrayList<>();
        float y = BAR_TOP;
        for (LerpingBossEvent bar : bars().values()) {
            float half = Math.max(BAR_W, font.width(bar.getName())) / 2;
            rows.add(new float[]{width / 2 - half, y - BAR_NAME, y + BAR_H, width / 2 + half});
            y += BAR_STEP;
            if (y >= height / 3) break;
        }
        return rows.toArray(new float[0][]);
    }

    public static float[][] barRows() {
        var window = Minecraft.getInstance().getWindow();
        return rows(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** 보스바 줄의 아래 끝 y, 줄이 없으면 0. */
    public static float barsBottom(float height) {
        float[][] rows = rows(Minecraft.getInstance().getWindow().getGuiScaledWidth(), height);
        return rows.length == 0 ? 0 : rows[rows.length - 1][2];
    }
}

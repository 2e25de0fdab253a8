/*
 * Holds a color as hue, saturation and brightness while the sheet is open, and sends every change
 * to Theme.preview through apply. body draws a saturation/brightness square, a hue strip, a swatch
 * comparing the new color with the saved one, and four value fields, and records the picker
 * geometry that scaled later rescales. grab hit-tests that geometry to pick a drag mode, drag
 * turns mouse positions into values, and release ends the drag, so grab and drag depend on body
 * having run first. content, keyPressed and charTyped edit a text draft, and commitEdit parses it
 * back into the color.
 */
package local.irochionline.screen;

import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;

/**
 * 색상 시트 — 채도·명도 사각형, 색상 띠, 값 필드(H/S/B/#)로 미리보기 색을 고른다.
 */
final class ColorSheet extends MenuSheet {
    /** 값 필드 히트 id의 시작 — 필드마다 하나씩 줄어든다. */
    static final int HIT_FIELD = -113;

    /**
     * Indexed by the same field numbers as edit, 0 to 3.
     */
    private static final String[] LABELS = {"H", "S", "B", "#"};

    /**
     * The empty hex unit makes body skip drawing a unit for that row.
     */
    private static final String[] UNITS = {"°", "%", "%", ""};

    /** 열려 있는 동안 현재 색을 H/S/B로 들고, 바뀔 때마다 미리보기에 반영한다. */
    private float h, s, v;
    /**
     * 0 means no drag, 1 the saturation/brightness square, 2 the hue strip; grab sets it and
     * release, cancel and done clear it.
     */
    private int drag;

    /** 편집 중인 값 필드 — -1 = 없음, 0 = H, 1 = S, 2 = B, 3 = #. */
    private int edit = -1;

    /**
     * Only meaningful while edit >= 0; content replaces it whenever a different field opens.
     */
    private String draft = "";

    /** 마지막 렌더의 피커 위치·크기 — 드래그가 (마우스-원점)/크기로 값을 푼다. */
    private float svX, svY, svW, svH, hueX, hueY, hueW, hueH;

    ColorSheet() {
        // These three ids sit just above the field ids -113 to -116, so content's range check
        // never takes them for fields.
        super("색상", -110, -111, -112, 648f, 492f, -0.75f, -16.5f);
    }

    @Override
    void show() {
        // Starts from the current theme color, so the pickers open on what is already applied.
        float[] hsv = Theme.hsv(Theme.color());
        h = hsv[0];
        s = hsv[1];
        v = hsv[2];
        drag = 0;
        edit = -1;
        super.show();
    }

    @Override
    void cancel() {
        // Clears edit without calling commitEdit, so a typed draft is dropped rather than applied.
        drag = 0;
        edit = -1;
        super.cancel();
    }

    @Override
    void done() {
        // Commits a pending field first so a value typed but not confirmed with Enter still
        // counts.
        commitEdit();
        drag = 0;
        super.done();
    }

    @Override
    void reset() {
        commitEdit();
        edit = -1;
        Theme.preview(Theme.BASIC.getFirst());
        // HSV is read back from Theme.color() after the preview, keeping the pickers in line with
        // what is now shown.
        float[] hsv = Theme.hsv(Theme.color());
        h = hsv[0];
        s = hsv[1];
        v = hsv[2];
    }

    @Override
    boolean dragging() {
        return drag != 0;
    }

    private void apply() {
        Theme.preview(Theme.rgb(h, s, v));
    }

    @Override
    void body(TabbedScreen screen, GuiGraphics graphics, float sx, float sy, double mouseX, double mouseY) {
        var core = screen.ui;
        int cur = Theme.rgb(h, s, v);

        try (var ignored = Theme.direct()) {
            svX = sx + 36;
            svY = sy + 81;
            svW = 318;
            svH = 318;
            GoUi.paint(graphics, svX, svY, svW, svH, 15, 16, 16,
                    (u, vv) -> 0xFF000000 | Theme.rgb(h, u, 1f - vv));
            GoUi.ringRaw(graphics, svX, svY, svW, svH, 15, 2.25f, 0xCCFFFFFF);
            // Inverse of drag's mapping: with s = 0.25 and v = 0.8 on the 318 square, the marker
            // sits 79.5 right of and 63.6 below the square's corner.
            float mx = svX + s * svW, my = svY + (1f - v) * svH;
            GoUi.roundRaw(graphics, mx - 12.5f, my - 12.5f, 25f, 25f, 12.5f, 0x59000000);
            GoUi.roundRaw(graphics, mx - 10.5f, my - 10.5f, 21f, 21f, 10.5f, 0xFFFFFFFF);
            GoUi.roundRaw(graphics, mx - 7.5f, my - 7.5f, 15f, 15f, 7.5f, 0xFF000000 | cur);

            hueX = sx + 369;
            hueY = sy + 81;
            hueW = 24;
            hueH = 318;
            GoUi.paint(graphics, hueX, hueY, hueW, hueH, 12, 1, 36,
                    (u, vv) -> 0xFF000000 | Theme.rgb(vv * 360f, 1f, 1f));
            GoUi.ringRaw(graphics, hueX, hueY, hueW, hueH, 12, 2.25f, 0xCCFFFFFF);
            float hy = hueY + (h / 360f) * hueH;
            GoUi.roundRaw(graphics, hueX - 7.5f, hy - 6, hueW + 15, 12, 6, 0x59000000);
            GoUi.roundRaw(graphics, hueX - 6, hy - 4.5f, hueW + 12, 9, 4.5f, 0xFFFFFFFF);

            float px = sx + 417, ppW = 195;
            core.text(graphics, "새 색 · 지금 색", px, sy + 81, 14.5f, Theme.muted, true);
            float ppY = sy + 108, ppH = 78, r = 13.5f;
            int saved = 0xFF000000 | Theme.saved();
            GoUi.roundRaw(graphics, px, ppY, ppW, ppH, r, 0xFF000000 | cur);
            GoUi.roundRaw(graphics, px, ppY + ppH / 2, ppW, ppH / 2, r, saved);
            // The lower half is rounded on every corner, so this rectangle squares off its top
            // edge and leaves a straight seam under the new color.
            GoUi.rectRaw(graphics, px, ppY + ppH / 2, ppW, r, saved);
            GoUi.ringRaw(graphics, px, ppY, ppW, ppH, r, 2.25f, 0xCCFFFFFF);

            // Hue is taken modulo 360 so that 359.6 shows as 0, not 360; the hex text drops its
            // first character.
            String[] values = {"" + Math.round(h) % 360, "" + Math.round(s * 100), "" + Math.round(v * 100),
                    Theme.hex(cur).substring(1)};
            for (int i = 0; i < 4; i++) {
                // Rows are 45 apart; the hex field gets the 36 that the other rows keep for their
                // unit.
                float by = sy + 198f + i * 45, bx = px + 42, bw = i == 3 ? ppW - 42 : ppW - 42 - 36;
                core.text(graphics, LABELS[i], px, by + 10, 16, Theme.ink, true);
                boolean on = edit == i;
                String show = on ? draft : values[i];
                GoUi.roundRaw(graphics, bx, by, bw, 36, 10.5f, 0xE0FFFFFF);
                if (on) {
                    GoUi.ringRaw(graphics, bx, by, bw, 36, 10.5f, 2.25f, Theme.accent);
                }
                core.text(graphics, show, bx + 14, by + 9, 17, 0xFF2A2740, true);
                // The caret toggles every 530 ms.
                if (on && System.currentTimeMillis() / 530 % 2 == 0) {
                    GoUi.rectRaw(graphics, bx + 14 + core.width(show, 17, true) + 1.5f, by + 8, 2f, 20f,
                            0xFF2A2740);
                }
                if (!UNITS[i].isEmpty()) {
                    core.text(graphics, UNITS[i], bx + bw + 9, by + 10, 16, Theme.muted, true);
                }
                // Hit ids run -113 for H to -116 for #, which content turns back into field
                // numbers.
                screen.hit(HIT_FIELD - i, bx, by, bw, 36, true);
            }

        }
    }

    @Override
    void scaled(float k) {
        // Keeps the stored geometry in the same space as the mouse coordinates that grab and drag
        // receive.
        svX *= k;
        svY *= k;
        svW *= k;
        svH *= k;
        hueX *= k;
        hueY *= k;
        hueW *= k;
        hueH *= k;
    }

    @Override
    void content(int target) {
        if (target <= -113 && target > -117) {
            // For example -115 gives field 2, brightness.
            int field = -113 - target;
            // Clicking the field already open keeps its draft; opening another field commits the
            // old one first.
            if (edit != field) {
                commitEdit();
                edit = field;
                draft = field == 3
                        ? Theme.hex(Theme.rgb(h, s, v)).substring(1)
                        : field == 0 ? "" + Math.round(h) % 360 : "" + Math.round((field == 1 ? s : v) * 100);
            }
        } else {
            commitEdit();
        }
    }

    @Override
    boolean grab(double mouseX, double mouseY) {
        float pad = 8;
        // The 8-unit margin accepts presses just outside an edge; drag clamps the result back into
        // range.
        if (mouseX >= svX - pad && mouseX <= svX + svW + pad && mouseY >= svY - pad && mouseY <= svY + svH + pad) {
            commitEdit();
            drag = 1;
            drag(mouseX, mouseY);
            return true;
        }
        if (mouseX >= hueX - pad && mouseX <= hueX + hueW + pad && mouseY >= hueY - pad && mouseY <= hueY + hueH + pad) {
            commitEdit();
            drag = 2;
            drag(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    void drag(double mouseX, double mouseY) {
        if (drag == 1) {
            // For example, a press 159 units into a 318-wide square gives s = 0.5.
            s = clamp((float) (mouseX - svX) / svW);
            v = 1f - clamp((float) (mouseY - svY) / svH);
            apply();
        } else if (drag == 2) {
            h = clamp((float) (mouseY - hueY) / hueH) * 360f;
            // A press at the very bottom clamps to 1 and would give 360, so it is held just below
            // 360.
            if (h >= 360f) {
                h = 359.9f;
            }
            apply();
        }
    }

    @Override
    void release() {
        drag = 0;
    }

    @Override
    boolean keyPressed(int keyCode) {
        // Escape drops the draft without committing; without an open field the key goes to the
        // parent sheet.
        if (keyCode == InputConstants.KEY_ESCAPE && edit >= 0) {
            edit = -1;
            return true;
        }
        if ((keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) && edit >= 0) {
            commitEdit();
            edit = -1;
            return true;
        }
        if (keyCode == InputConstants.KEY_TAB) {
            // Cycles H, S, B, #, then back to H, and starts at H when nothing is open; content
            // commits the field being left.
            content(HIT_FIELD - (edit < 0 ? 0 : (edit + 1) % 4));
            return true;
        }
        if (keyCode == InputConstants.KEY_BACKSPACE && edit >= 0) {
            if (!draft.isEmpty()) {
                draft = draft.substring(0, draft.length() - 1);
            }
            return true;
        }
        return super.keyPressed(keyCode);
    }

    @Override
    boolean charTyped(char c) {
        if (edit < 0) {
            // Every character is consumed, even with no field open.
            return true;
        }
        if (edit == 3) {
            // The hex field takes up to six hex digits and stores them in upper case; the other
            // fields take up to three decimal digits.
            if (Character.digit(c, 16) >= 0 && draft.length() < 6) {
                draft += Character.toUpperCase(c);
            }
        } else if (c >= '0' && c <= '9' && draft.length() < 3) {
            draft += c;
        }
        return true;
    }

    /** 편집 중이던 필드를 커밋한다 — 비면 그대로 두고, #은 H/S/B를 모두 바꾼다. */
    private void commitEdit() {
        if (edit < 0) {
            return;
        }
        int field = edit;
        String value = draft.strip();
        // Edit is cleared before parsing, so every early return below still leaves no field open.
        edit = -1;
        if (value.isEmpty()) {
            return;
        }
        if (field == 3) {
            if (value.length() == 3) {
                // Three-digit shorthand is doubled, so "F80" becomes "FF8800".
                value = "" + value.charAt(0) + value.charAt(0) + value.charAt(1) + value.charAt(1)
                        + value.charAt(2) + value.charAt(2);
            }
            if (value.length() != 6) {
                // Any other length, such as 4 or 5 digits, is dropped and the color stays as it
                // was.
                return;
            }
            float[] hsv = Theme.hsv(Integer.parseInt(value.toUpperCase(Locale.ROOT), 16));
            if (hsv[1] > 0f) { // 무채색은 색상이 의미 없어 이전 h를 아낀다.
                h = hsv[0];
            }
            s = hsv[1];
            v = hsv[2];
        } else {
            // At most three digits reach here, so the largest value is 999; the caps turn a hue of
            // 450 into 359 and a percentage of 150 into 100.
            int number = Integer.parseInt(value);
            if (field == 0) {
                h = Math.min(359, number);
            } else if (field == 1) {
                s = Math.min(100, number) / 100f;
            } else {
                v = Math.min(100, number) / 100f;
            }
        }
        apply();
    }

    private static float clamp(float t) {
        // Limits picker ratios to the range 0 to 1.
        return Math.max(0f, Math.min(1f, t));
    }
}

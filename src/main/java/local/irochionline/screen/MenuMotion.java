/*
 * Computes per-frame scale, vertical offset and opacity for a menu window from nanosecond
 * timestamps. Opening follows Springs.step with the OPEN feel, which is blended to rest over its
 * last 100 ms and replaced by REST after 520 ms. close(now) freezes the current frame, and the
 * close curve shrinks, lowers and fades the window from it over 150 ms. When Springs.motion() is
 * false, frames jump straight to their end states and a close counts as finished at once.
 */
package local.irochionline.screen;

/**
 * 메뉴 창의 열림·닫힘 애니메이션.
 */
public final class MenuMotion {
    public static final long OPEN_NANOS = 520_000_000L;
    public static final long CLOSE_NANOS = 150_000_000L;

    public static final Springs.Feel OPEN = new Springs.Feel(3.55F, 0.35F);

    public record Frame(float scale, float bodyY, float opacity) {
        public static final Frame REST = new Frame(1.0F, 0.0F, 1.0F);
    }

    private final long openedAt;
    /**
     * -1 means not closing; any non-negative value is the time the close started.
     */
    private long closedAt = -1L;
    /**
     * Frame captured at close, so the close continues from wherever the open animation had
     * reached.
     */
    private Frame closeFrom;

    public MenuMotion() {
        this(System.nanoTime());
    }

    public MenuMotion(long openedAt) {
        this.openedAt = openedAt;
    }

    public long openedAt() {
        return openedAt;
    }

    public boolean closing() {
        return closedAt >= 0L;
    }

    public boolean finished(long now) {
        return closing()
                && (now - closedAt >= CLOSE_NANOS || !Springs.motion());
    }

    public void close(long now) {
        // A second close keeps the first start time and frame.
        if (closing()) {
            return;
        }
        closeFrom = at(now);
        closedAt = now;
    }

    public Frame at(long now) {
        if (!Springs.motion()) {
            return closing()
                    ? new Frame(1.0F, 0.0F, 0.0F)
                    : Frame.REST;
        }
        if (closing()) {
            // Example: 75 ms into a close, ratio is 0.5 and sink 0.25, so scale drops by 1.25% of
            // closeFrom and the body moves down by 1 unit.
            double remaining = (now - closedAt) / (double) CLOSE_NANOS;
            double ratio = clamp(remaining);
            double alpha =
                    ease(ratio, 0.32, 0.0, 0.2, 1.0);
            double sink = ratio * ratio;
            return new Frame(
                    (float) (closeFrom.scale() * (1.0 - 0.05 * sink)),
                    (float) (closeFrom.bodyY() + 4.0 * sink),
                    (float) (closeFrom.opacity() * (1.0 - alpha))
            );
        }

        // Elapsed time before openedAt is clamped to zero.
        double ms = Math.max(0.0, (now - openedAt) / 1_000_000.0);
        if (ms >= OPEN_NANOS / 1_000_000.0) {
            return Frame.REST;
        }
        double size = Springs.step(
                (float) (ms / 1000.0),
                OPEN
        );
        // 마지막 100ms 동안 스프링 값을 1로 부드럽게 끌어당긴다.
        double settle = clamp((ms - 420.0) / 100.0);
        // Smoothstep blend: at 470 ms settle is 0.5, which gives a weight of 0.5, so contact lies
        // halfway between the spring value and 1.
        double contact = size + (1.0 - size)
                * settle * settle * (3.0 - 2.0 * settle);
        // Opacity reaches 1 after 120 ms, while scale runs from 0.92 to 1 and bodyY from 6 to 0 as
        // contact goes from 0 to 1.
        return new Frame(
                (float) (0.92 + 0.08 * contact),
                (float) (6.0 * (1.0 - contact)),
                (float) ease(ms / 120.0, 0.2, 0.0, 0.2, 1.0)
        );
    }

    /**
     * 3차 베지어 이징: 곡선의 x를 이분법으로 풀어 해당 y를 돌려준다.
     */
    public static double ease(
        double ratio,
        double x1,
        double y1,
        double x2,
        double y2
    ) {
        // The endpoints return exactly 0 or 1, so the search below only runs for ratios strictly
        // between them.
        if (ratio <= 0.0) {
            return 0.0;
        }
        if (ratio >= 1.0) {
            return 1.0;
        }
        double low = 0.0;
        double high = 1.0;
        double mid = ratio;
        // 24 halvings shrink the parameter interval to a width of 2^-24 around the point whose x
        // equals ratio.
        for (int i = 0; i < 24; i++) {
            double x = curve(mid, x1, x2);
            if (x < ratio) {
                low = mid;
            } else {
                high = mid;
            }
            mid = (low + high) * 0.5;
        }
        return curve(mid, y1, y2);
    }

    /**
     * Bezier coordinate whose endpoints are fixed at 0 and 1, weighted by the two control values.
     */
    private static double curve(double ratio, double p1, double p2) {
        double inv = 1.0 - ratio;
        return 3.0 * inv * inv * ratio * p1
                + 3.0 * inv * ratio * ratio * p2
                + ratio * ratio * ratio;
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * 0에서 살짝 넘쳤다가(1.045) 1로 돌아오는 곡선.
     */
    public static float settle(double openness) {
        if (openness <= 0.0) {
            return 0.0F;
        }
        if (openness >= 0.3) {
            return 1.0F;
        }
        if (openness < 0.18) {
            double ratio = openness / 0.18;
            return (float) (1.045
                    * ease(ratio, 0.18, 0.9, 0.25, 1.0));
        }
        double ratio = (openness - 0.18) / 0.12;
        return (float) (1.045
                - 0.045 * ease(ratio, 0.30, 0.0, 0.20, 1.0));
    }
}

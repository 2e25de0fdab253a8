/*
 * Abilities a player unlocks, each stored as one bit of an int mask at the position of its
 * ordinal, so the order of the constants is part of the stored format.
 */
package local.irochionline.paint;

/** 해금형 능력. ordinal 이 곧 unlock 비트 자리. */
public enum PaintUnlock {
    CANVAS_5("canvas_5x5", "5×5 캔버스"),
    CANVAS_7("canvas_7x7", "7×7 캔버스"),
    SEAL("signature", "낙관");

    public final String ability;
    public final String label;

    PaintUnlock(String ability, String label) {
        this.ability = ability;
        this.label = label;
    }

    public int bit() {
        return 1 << ordinal();
    }

    public boolean in(int unlocks) {
        return (unlocks & bit()) != 0;
    }

    /** 캔버스를 그리는 데 필요한 해금. 3×3 까지는 기본. */
    public static PaintUnlock forCanvas(int width, int height) {
        // For example, 5×3 gives 5 and needs CANVAS_5, 7×2 needs CANVAS_7, and 3×3 returns null,
        // meaning no unlock is needed.
        int big = Math.max(width, height);
        return big >= 7 ? CANVAS_7 : big >= 4 ? CANVAS_5 : null;
    }
}

/*
 * Folds chip stack amounts into five cells, where the last cell takes every stack from index four
 * on. It checks the exact sum against the expected total; on a mismatch or overflow, the whole
 * total goes into cell 0.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Folds chip stacks into a fixed number of bet cells. */
public final class CasinoBetCells {
    public static final int COUNT = 5;

    private CasinoBetCells() {}

    public static List<Long> normalize(List<Long> values, long total) {
        if (total < 0L) throw new IllegalArgumentException("negative total");
        List<Long> cells = new ArrayList<>(Collections.nCopies(COUNT, 0L));
        long real = 0L;
        try {
            for (int index = 0; index < values.size(); index++) {
                long amount = values.get(index);
                if (amount < 0L) throw new IllegalArgumentException("negative stack");
                real = Math.addExact(real, amount);
                // For example, [1,2,3,4,5,6] gives [1,2,3,4,11].
                int cell = Math.min(index, COUNT - 1);
                cells.set(cell, Math.addExact(cells.get(cell), amount));
            }
        } catch (ArithmeticException overflow) {
            // -1 can never equal a non-negative total, so an overflow always takes the fallback
            // below.
            real = -1L;
        }
        if (real != total) {
            Collections.fill(cells, 0L);
            cells.set(0, total);
        }
        return List.copyOf(cells);
    }
}

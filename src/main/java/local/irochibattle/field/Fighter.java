package local.irochibattle.field;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import local.irochibattle.net.Net;

import net.minecraft.server.level.ServerPlayer;

/** One player's character. */
final class Fighter {

    final UUID id;
    /** Their essences. */
    List<String> essences = List.of();
    /** Their gear, and the stats it is worth. */
    List<TowerRules.Species> worn = List.of();
    /** The trinkets set in their crafting grid. */
    List<TowerRules.Trinket> trinkets = List.of();
    Stats stats = new Stats();
    final Status.Bag status = new Status.Bag();
    final Bleed bleed = new Bleed();
    boolean inside;
    boolean dirty = true;
    double mana;
    /** Outside stamina and hunger, parked while they duel outside the tower. */
    Tower.Lent lent;

    // -- Primed: set after running long enough --
    private int run;
    private boolean primed;
    private double lastX = Double.NaN, lastZ;

    /** Displayed conditions. */
    int[] moodles = new int[Moodles.Kind.values().length];

    /** The last tick they did anything. */
    private int stirred;
    private double lastY;

    /** Body look last sent, so a stable transform is not rebuilt and
     *  restamped every tick. */
    Net.TowerBody bodySent;

    /** Health at the moment they went away. */
    float health = Float.NaN;

    boolean hidden;

    final Skills skills = new Skills(this);

    Fighter(UUID id) { this.id = id; }

    boolean has(String passive) {
        for (var p : worn) if (passive.equals(TowerRules.passive(p))) return true;
        for (var t : trinkets) if (t.passive != null && passive.equals(t.passive.key)) return true;
        return false;
    }

    /** Peak mana: the stat. */
    double maxMana() {
        return stats.maxMana();
    }

    boolean takePrimed() {
        boolean was = primed;
        primed = false;
        run = 0;
        return was;
    }

    void moved(ServerPlayer p) {
        if (Double.isNaN(lastX)) {
            lastX = p.getX(); lastY = p.getY(); lastZ = p.getZ();
            stir();
            return;
        }
        double d2 = (p.getX() - lastX) * (p.getX() - lastX)
                + (p.getZ() - lastZ) * (p.getZ() - lastZ);
        if (d2 > 0.1 * 0.1) {
            if (++run >= 60) primed = true;
        } else {
            run = 0;
            primed = false;
        }
        // Any real motion counts as activity, even a jump.
        double any = d2 + (p.getY() - lastY) * (p.getY() - lastY);
        if (any > 0.0001) stir();
        lastX = p.getX(); lastY = p.getY(); lastZ = p.getZ();
    }

    /** Marks them as active now. */
    void stir() { stirred = Tower.now(); }

    /** Ticks since they were last active. */
    int quietTicks() { return Tower.now() - stirred; }

    int moodle(Moodles.Kind kind) { return moodles[kind.ordinal()]; }

    /** Clears statuses, bleeding, conditions and tracking. */
    void reset(ServerPlayer player) {
        Status.clear(player, status);
        bleed.clear(player);
        Arrays.fill(moodles, 0);
        run = 0; primed = false;
        lastX = Double.NaN;
        health = Float.NaN;
        bodySent = null;
    }

    /** Gone from here: stamp their health and stop their skills. */
    void away(ServerPlayer player) {
        health = player.getHealth();
        skills.stop(player);
        bodySent = null;
        run = 0; primed = false; lastX = Double.NaN;
        // Resend everything when they come back.
        dirty = true;
    }
}

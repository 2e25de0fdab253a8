/*
 * Each play-file line is "effect" or "effect;mode", with mode defaulting to normal, and lines are
 * queued only when nothing is queued or playing. An effect starts only once two Pixelmon are
 * within 32 blocks of the player, nearest first as user and target. Counters from Fx are
 * snapshotted at start and their differences written when it ends.
 */
package local.irochibattle.client.fx;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Plays the effects listed in the play file one by one on the two nearest Pixelmon and writes
 * per-effect counters and errors to the result file.
 */
public final class FxDebug {
    private FxDebug() {}

    private static final Path PLAY = FMLPaths.CONFIGDIR.get().resolve("irochibattle-fx-play.txt");
    private static final Path RESULT = FMLPaths.CONFIGDIR.get().resolve("irochibattle-fx-result.txt");

    /**
     * Rows of the current batch; cleared whenever a new play file is read, so the result covers
     * one batch.
     */
    private static final Deque<String> QUEUE = new ArrayDeque<>();
    private static final List<String> LINES = new ArrayList<>();
    private static Timeline playing;
    private static String name;
    private static int clock;
    /**
     * Ticks since the current effect started; the counters below are snapshots subtracted in
     * finish.
     */
    private static int since;
    private static int storms;
    private static int particles;
    private static int problems;

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) return;
        // Checked every 10 ticks; the file is deleted after reading so it is queued once.
        if (++clock % 10 == 0 && QUEUE.isEmpty() && playing == null && Files.exists(PLAY)) {
            try {
                for (String line : Files.readAllLines(PLAY, StandardCharsets.UTF_8)) {
                    if (!line.isBlank()) QUEUE.add(line.trim());
                }
                Files.delete(PLAY);
                LINES.clear();
            } catch (Exception ignored) {
            }
        }
        if (playing != null) {
            since++;
            // Ends once the timeline is over and either no storm is active or 240 ticks passed, or
            // after 400 ticks regardless; Fx.active counts every storm, not just this effect's.
            if (!playing.tick() && (Fx.active() == 0 || since > 240) || since > 400) finish();
            return;
        }
        if (QUEUE.isEmpty()) return;
        List<Entity> models = new ArrayList<>();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof AbstractClientEntity && entity.distanceTo(minecraft.player) < 32) models.add(entity);
        }
        models.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(minecraft.player)));
        // The line stays queued and is retried next tick, since poll comes after this check.
        if (models.size() < 2) return;
        // Limit 2 keeps any further semicolons inside the mode.
        String[] parts = QUEUE.poll().split(";", 2);
        name = parts[0];
        storms = Fx.started;
        particles = Fx.spawned;
        problems = Fx.PROBLEMS.size();
        since = 0;
        playing = Timeline.start(name, models.get(0), models.get(1),
                parts.length > 1 ? parts[1] : "normal", -1);
        if (playing == null) {
            LINES.add(name + "\tmissing");
            write();
        }
    }

    private static void finish() {
        // A view of the problems recorded since start; once PROBLEMS reaches 500 no new errors
        // appear here.
        List<String> errors = Fx.PROBLEMS.subList(problems, Fx.PROBLEMS.size());
        LINES.add(name + "\tticks " + since + "\tstorms " + (Fx.started - storms)
                + "\tparticles " + (Fx.spawned - particles)
                + (errors.isEmpty() ? "" : "\tERROR " + String.join(" | ", errors)));
        playing = null;
        write();
    }

    private static void write() {
        try {
            List<String> lines = new ArrayList<>(LINES);
            // The DONE line marks an emptied queue and reports the size of Molang.UNREADABLE.
            if (QUEUE.isEmpty() && playing == null) {
                lines.add("DONE unreadable=" + Molang.UNREADABLE.size());
            }
            // Rewrites the whole file each time, so it always holds every row so far.
            Files.write(RESULT, lines, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }
}

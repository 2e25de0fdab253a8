package local.irochibattle.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import local.irochibattle.field.Terrain;
import local.irochibattle.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4fStack;

/** Client-side ground marks for telegraphed field areas. */
final class GroundMarks {
    private GroundMarks() {
    }

    private static final List<Mark> MARKS = new ArrayList<>();

    /** Width of the border band at the area's edges, in blocks. */
    private static final float EDGE = 0.32F;
    /** Ticks a mark lingers and fades after its duration has run out. */
    private static final int FADE_TICKS = 5;

    private static final class Mark {
        final int owner;
        /** [depth][side] grid of points on the ground. */
        final double[][] x;
        final double[][] z;
        /** Ground height per cell ([depth-1][side-1]). */
        final double[][] y;
        final int ticks;
        /** Rows in [startRow, edgeRow) are swept by the progress fill; the rest is drawn as border. */
        final int startRow;
        final int edgeRow;
        /** When set, the first and last columns are drawn as border too. */
        final boolean sides;
        int age;

        Mark(int owner, double[][] x, double[][] z, double[][] y, int ticks, int startRow, int edgeRow,
                boolean sides) {
            this.owner = owner;
            this.x = x;
            this.z = z;
            this.y = y;
            this.ticks = Math.max(1, ticks);
            this.startRow = startRow;
            this.edgeRow = edgeRow;
            this.sides = sides;
        }
    }

    /** Adds one area telegraph, following the floor under the whole area. */
    static void add(Net.FieldArea area) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Clamp the wire values to a usable shape.
        boolean line = area.shape() == 1;
        double depth = Math.max(0.5, area.size());
        double inner = line ? 0.0 : Mth.clamp(area.inner(), 0.0, depth - 0.5);
        double arc = line ? 0.0 : Mth.clamp(area.width(), 1.0F, 360.0F);
        double outer = depth - inner;
        double yaw = Math.toRadians(area.yaw());
        // Facing-local axes: forward and right from the fixed effect yaw.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 side = new Vec3(forward.z, 0.0, -forward.x);
        // Target cell size along the grid, in blocks.
        final double band = 0.6;
        final double scant = Math.min(0.3, EDGE / outer);

        // Depth rows, with a thin border row at the outer end and, when there is an inner
        // gap, at the inner end too.
        List<Double> rows = new ArrayList<>();
        if (inner > 0.0) {
            rows.add(0.0);
        }
        double beyond = inner > 0.0 ? scant : 0.0;
        double edge = 1.0 - scant;
        int steps = Mth.clamp((int) Math.ceil(outer / band), 6, 48);
        for (int i = 0; i <= steps; i++) {
            rows.add(beyond + (edge - beyond) * i / steps);
        }
        rows.add(1.0);
        double[] depths = new double[rows.size()];
        for (int i = 0; i < depths.length; i++) {
            depths[i] = rows.get(i);
        }
        int startRow = inner > 0.0 ? 1 : 0;
        int edgeRow = depths.length - 2;

        boolean curved = line || arc < 360.0;
        // Side columns: a line is a band [-1/2, 1/2] across the width; an open area gets
        // border columns at both ends; a full circle has none.
        double[] sides;
        double clampedWidth = Math.max(0.5, area.width());
        if (line) {
            int n = Mth.clamp((int) Math.ceil(clampedWidth / band), 2, 40);
            sides = steps(n, 0.0, 1.0, Math.min(0.3, EDGE / clampedWidth));
        } else if (curved) {
            double arcLength = Math.toRadians(arc) * depth;
            int n = Mth.clamp((int) Math.ceil(arcLength / band), 6, 64);
            sides = steps(n, 0.0, 1.0, Math.min(0.3, EDGE / arcLength));
        } else {
            sides = steps(48, 0.0, 1.0, 0.0);
        }

        double[][] x = new double[depths.length][sides.length];
        double[][] z = new double[depths.length][sides.length];
        for (int row = 0; row < depths.length; row++) {
            for (int col = 0; col < sides.length; col++) {
                if (line) {
                    double along = depth * depths[row];
                    double across = (sides[col] - 0.5) * clampedWidth;
                    x[row][col] = area.x() + forward.x * along + side.x * across;
                    z[row][col] = area.z() + forward.z * along + side.z * across;
                } else {
                    double bearing = Math.toRadians(area.yaw() + (sides[col] - 0.5) * arc);
                    double range = inner + outer * depths[row];
                    x[row][col] = area.x() - Math.sin(bearing) * range;
                    z[row][col] = area.z() + Math.cos(bearing) * range;
                }
            }
        }
        double[][] ground = new double[depths.length - 1][sides.length - 1];
        for (int row = 0; row + 1 < depths.length; row++) {
            for (int col = 0; col + 1 < sides.length; col++) {
                double quadX = (x[row][col] + x[row + 1][col] + x[row + 1][col + 1] + x[row][col + 1]) / 4.0;
                double quadZ = (z[row][col] + z[row + 1][col] + z[row + 1][col + 1] + z[row][col + 1]) / 4.0;
                // Each cell's height is sampled at its centre.
                ground[row][col] = ground(level, quadX, quadZ, area.y());
            }
        }
        MARKS.add(new Mark(area.owner(), x, z, ground, area.ticks(), startRow, edgeRow, curved));
    }

    /** Removes all marks of one owner. */
    static void cut(int owner) {
        MARKS.removeIf(mark -> mark.owner == owner);
    }

    /**
     * {@code points}+1 evenly spaced samples from {@code from}+{@code inset} to
     * {@code to}-{@code inset}, plus the exact ends when {@code inset} is positive.
     */
    private static double[] steps(int points, double from, double to, double inset) {
        List<Double> out = new ArrayList<>();
        if (inset > 0.0) {
            out.add(from);
        }
        double lo = from + inset;
        double hi = to - inset;
        for (int i = 0; i <= points; i++) {
            out.add(lo + (hi - lo) * i / points);
        }
        if (inset > 0.0) {
            out.add(to);
        }
        double[] values = new double[out.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = out.get(i);
        }
        return values;
    }

    private static double ground(ClientLevel level, double x, double z, double from) {
        int blockX = Mth.floor(x);
        int blockZ = Mth.floor(z);
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ);
        int surface = Terrain.floor(level, blockX, blockZ, top, Mth.floor(from));
        if (surface == Integer.MIN_VALUE || Math.abs(surface - from) > 12.0) {
            return from;
        }
        return surface;
    }

    /** Ages the marks once per client tick; marks linger FADE_TICKS past their duration. */
    static void tick() {
        if (MARKS.isEmpty()) {
            return;
        }
        MARKS.removeIf(mark -> {
            int maxAge = mark.ticks + FADE_TICKS;
            mark.age++;
            return mark.age > maxAge;
        });
    }

    static void clear() {
        MARKS.clear();
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || MARKS.isEmpty()) {
            return;
        }

        Vec3 cam = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        stack.pushMatrix();
        stack.set(event.getModelViewMatrix());
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enablePolygonOffset();
        RenderSystem.polygonOffset(-1.0F, -10.0F);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (Mark mark : MARKS) {
            draw(buffer, mark, cam, partial);
        }
        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }

        RenderSystem.polygonOffset(0.0F, 0.0F);
        RenderSystem.disablePolygonOffset();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        stack.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    private static void draw(BufferBuilder buffer, Mark mark, Vec3 cam, float partial) {
        float age = mark.age + partial;
        float progress = Mth.clamp(age / mark.ticks, 0.0F, 1.0F);
        // Full strength until the duration runs out, then fade over FADE_TICKS.
        float fade = age <= mark.ticks ? 1.0F : Mth.clamp(1.0F - (age - mark.ticks) / FADE_TICKS, 0.0F, 1.0F);
        // The border brightens in the last 8 ticks.
        float urgency = mark.ticks - age < 8.0F && age <= mark.ticks ? 1.0F : 0.0F;

        int depthCells = mark.x.length - 1;
        int sideCells = mark.x[0].length - 1;
        // How many rows the fill has covered so far.
        float reach = progress * (mark.edgeRow - mark.startRow);
        for (int row = 0; row < depthCells; row++) {
            for (int column = 0; column < sideCells; column++) {
                boolean applied = row < mark.edgeRow && row >= mark.startRow
                        && (!mark.sides || (column != 0 && column != sideCells - 1));
                if (!applied) {
                    // Border cells.
                    quad(buffer, mark, row, column, 0.0F, 1.0F, cam,
                            255, 64 + (int) (urgency * 80.0F), 40, 0.8F * fade);
                    continue;
                }
                float cell = Mth.clamp(reach - (row - mark.startRow), 0.0F, 1.0F);
                // The swept part is drawn stronger than the part not yet reached.
                if (cell > 0.0F) {
                    quad(buffer, mark, row, column, 0.0F, cell, cam, 232, 44, 28, 0.5F * fade);
                }
                if (cell < 1.0F) {
                    quad(buffer, mark, row, column, cell, 1.0F, cam, 200, 30, 22, 0.26F * fade);
                }
            }
        }
    }

    private static void quad(BufferBuilder buffer, Mark mark, int depth, int side,
            float near, float far, Vec3 cam, int red, int green, int blue, float alpha) {
        int channel = (int) (alpha * 255.0F);
        if (channel <= 0) {
            return;
        }
        double y = mark.y[depth][side];
        vertex(buffer, Mth.lerp(near, mark.x[depth][side], mark.x[depth + 1][side]), y,
                Mth.lerp(near, mark.z[depth][side], mark.z[depth + 1][side]), cam, red, green, blue, channel);
        vertex(buffer, Mth.lerp(far, mark.x[depth][side], mark.x[depth + 1][side]), y,
                Mth.lerp(far, mark.z[depth][side], mark.z[depth + 1][side]), cam, red, green, blue, channel);
        vertex(buffer, Mth.lerp(far, mark.x[depth][side + 1], mark.x[depth + 1][side + 1]), y,
                Mth.lerp(far, mark.z[depth][side + 1], mark.z[depth + 1][side + 1]), cam, red, green, blue, channel);
        vertex(buffer, Mth.lerp(near, mark.x[depth][side + 1], mark.x[depth + 1][side + 1]), y,
                Mth.lerp(near, mark.z[depth][side + 1], mark.z[depth + 1][side + 1]), cam, red, green, blue, channel);
    }

    private static void vertex(BufferBuilder buffer, double x, double y, double z, Vec3 cam,
            int red, int green, int blue, int alpha) {
        buffer.addVertex((float) (x - cam.x), (float) (y + 0.03 - cam.y), (float) (z - cam.z))
                .setColor(red, green, blue, alpha);
    }
}

/*
 * Lays the course out as a grid of 16-block sections, compiles them into per-layer GPU buffers a
 * few at a time, and draws them with frustum culling. The constructor sizes the grid from the
 * anchors and queues every section, nearest the course centre first. Each frame, build should run
 * before draw: it refreshes chunk presence and light state, then compiles ready sections within
 * its time budget. Once the mesh is complete, build also re-hashes built sections to catch later
 * edits. The draw and blockEntities methods only read what compile left in each section, and close
 * releases the buffers.
 */
package local.irochionline.race.client;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SectionBufferBuilderPack;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * A baked static mesh of one course: every block in the road corridor, compiled
 * through vanilla's block renderer into one {@link VertexBuffer} per block layer
 * per 16³ section.
 *
 * <p>Sections build lazily at a per-frame budget once lighting is idle, and a
 * round-robin sweep re-hashes already-built sections and queues the changed ones
 * together with their neighbours.
 */
final class CourseMesh implements AutoCloseable {
    /** Horizontal margin in blocks around the anchors. */
    private static final int MARGIN = 56;
    /** Blocks below the base height covered by the mesh. */
    private static final int BELOW = 16;
    /** Blocks above the base height covered by the mesh. */
    private static final int ABOVE = 40;
    /**
     * How long, in nanoseconds, the loaded chunk count must stay unchanged with
     * light idle before the mesh counts as complete.
     */
    private static final long SETTLE = 1_000_000_000L;
    /** Upper bound in nanoseconds for one sweep pass. */
    private static final long SWEEP_BUDGET = 500_000L;
    /** Block layers; indices match {@link Section#buffers}. */
    private static final List<RenderType> LAYERS = RenderType.chunkBufferLayers();

    /**
     * One 16-block cube of the grid, with x, y and z as its minimum block corner; box is the cube
     * used for frustum tests.
     */
    private static final class Section {
        final int x, y, z; // min corner
        final AABB box;
        final VertexBuffer[] buffers = new VertexBuffer[LAYERS.size()];
        /**
         * Replaced on every compile by an immutable copy, so readers never see a list that is
         * still being filled.
         */
        List<BlockEntity> blockEntities = List.of();
        /**
         * Value of hash() taken at the last compile; the sweep compares it with a fresh hash to
         * spot changed blocks or light.
         */
        long hash;

        Section(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.box = new AABB(x, y, z, x + 16, y + 16, z + 16);
        }

        /** Compiled at least once. */
        boolean built;
    }

    private final ClientLevel level;
    private final AABB bounds;
    /**
     * Keyed by SectionPos.asLong of section coordinates and used only for neighbour lookups;
     * positions outside the grid give null, which queue ignores.
     */
    private final Map<Long, Section> byPos = new HashMap<>();
    /**
     * Filled in constructor order (x, then z, then y innermost); the sweep walks this list through
     * the cursor check.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Every section starts here and leaves only when compile marks it built, so an unbuilt section
     * is always still queued.
     */
    private final Deque<Section> todo = new ArrayDeque<>();
    /**
     * Backing memory for every builder; it is shared by all compiles and emptied after each
     * upload.
     */
    private final SectionBufferBuilderPack pack = new SectionBufferBuilderPack();
    private final RandomSource random = RandomSource.create();
    /** Presence snapshot of the mesh's whole chunk window, refreshed once a frame. */
    private final int cx0, cz0, cw, cd;
    /**
     * Flattened as columns[cx * cd + cz], with cx and cz counted from cx0 and cz0.
     */
    private final boolean[] columns;

    private boolean lightIdle;
    private boolean complete;
    /**
     * check is the sweep cursor into sections; seenColumns is the loaded-column count from the
     * last scan.
     */
    private int check, seenColumns;
    /**
     * Time of the last rise in loaded columns; complete waits until SETTLE has passed since then.
     */
    private long settled = System.nanoTime();

    CourseMesh(ClientLevel level, float[] anchors, float baseY) {
        this.level = level;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        // Anchors are read as x, z pairs; a trailing odd value is skipped by the i + 1 bound.
        for (int i = 0; i + 1 < anchors.length; i += 2) {
            minX = Math.min(minX, anchors[i]);
            maxX = Math.max(maxX, anchors[i]);
            minZ = Math.min(minZ, anchors[i + 1]);
            maxZ = Math.max(maxZ, anchors[i + 1]);
        }
        // Example: minX 100.3 floors to 100, minus 56 gives 44, which is section 2; maxX 300.7
        // ceils to 301, plus 56 gives 357, which is section 22.
        int sx0 = SectionPos.blockToSectionCoord((int) Math.floor(minX) - MARGIN);
        int sx1 = SectionPos.blockToSectionCoord((int) Math.ceil(maxX) + MARGIN);
        int sz0 = SectionPos.blockToSectionCoord((int) Math.floor(minZ) - MARGIN);
        int sz1 = SectionPos.blockToSectionCoord((int) Math.ceil(maxZ) + MARGIN);
        // Example: baseY 64.5 gives 48 and 104, which are sections 3 to 6. The top is clamped to
        // getMaxSection() - 1 because that bound is exclusive.
        int sy0 = Math.max(level.getMinSection(), SectionPos.blockToSectionCoord((int) Math.floor(baseY) - BELOW));
        int sy1 = Math.min(level.getMaxSection() - 1, SectionPos.blockToSectionCoord((int) Math.floor(baseY) + ABOVE));
        for (int sx = sx0; sx <= sx1; sx++) {
            for (int sz = sz0; sz <= sz1; sz++) {
                for (int sy = sy0; sy <= sy1; sy++) {
                    // Shifting by 4 turns section coordinates into block corners; the arithmetic
                    // shift keeps negative coordinates correct.
                    Section section = new Section(sx << 4, sy << 4, sz << 4);
                    sections.add(section);
                    byPos.put(SectionPos.asLong(sx, sy, sz), section);
                }
            }
        }
        // Upper corners use sx1 + 1 and so on, because the last section extends a full 16 blocks
        // past its corner.
        this.bounds = new AABB(sx0 << 4, sy0 << 4, sz0 << 4, (sx1 + 1) << 4, (sy1 + 1) << 4, (sz1 + 1) << 4);
        // Chunks need a one-chunk skirt so edge neighbours query populated 3x3s.
        this.cx0 = sx0 - 1;
        this.cz0 = sz0 - 1;
        // Two extra columns for the skirt: sections 2 to 22 are 21 columns, so cw is 23, starting
        // at chunk 1.
        this.cw = (sx1 - sx0) + 3;
        this.cd = (sz1 - sz0) + 3;
        this.columns = new boolean[cw * cd];
        // Build order: outward from the course's centre.
        double cxMid = (minX + maxX) / 2, czMid = (minZ + maxZ) / 2;
        List<Section> ordered = new ArrayList<>(sections);
        // Only horizontal distance counts, so all sections in one column tie. The stable sort
        // keeps their constructor order, lowest y first.
        ordered.sort(Comparator.comparingDouble(
            s -> Math.hypot(s.x + 8 - cxMid, s.z + 8 - czMid)));
        todo.addAll(ordered);
    }

    ClientLevel level() {
        return level;
    }

    AABB bounds() {
        return bounds;
    }

    /** True once a full pass over the queue finished with lighting idle and no new chunks for {@link #SETTLE}. */
    boolean complete() {
        return complete;
    }

    void build(long budgetNanos, boolean sweep) {
        long start = System.nanoTime();
        long deadline = start + budgetNanos;
        // Keeps the previous count so it can be compared with the new scan.
        int seenColumns = this.seenColumns;
        this.seenColumns = scan();
        // Any newly arrived chunk restarts the settle timer.
        if (this.seenColumns > seenColumns) settled = start;
        int pending = todo.size();
        // pending is fixed before the loop, so each section queued at entry is tried at most once
        // per call, even after it is rotated to the back. The deadline is checked only between
        // compiles, so one compile can overrun it.
        while (pending > 0 && System.nanoTime() < deadline) {
            pending--;
            Section section = todo.pollFirst();
            // Sections that are not ready go to the back, so the remaining sections keep their
            // order.
            if (!loaded(section)) { todo.addLast(section); continue; }
            compile(section);
        }
        if (pending > 0) return;
        // complete is never reset once it is set.
        if (lightIdle && start - settled > SETTLE) complete = true;
        // Only sweep once the queue is drained, so background churn can never
        // starve new sections.
        if (!complete || !sweep || sections.isEmpty()) return;
        // A sweep gets at most 0.5 ms and never runs past the frame deadline.
        long sweepDeadline = Math.min(deadline, System.nanoTime() + SWEEP_BUDGET);
        // The pass bound stops the sweep after one full lap, even when time remains.
        for (int pass = 0; pass < sections.size() && System.nanoTime() < sweepDeadline; pass++) {
            // The cursor advances before use and wraps by modulo, so successive calls resume where
            // the last sweep stopped.
            Section section = sections.get(check = (check + 1) % sections.size());
            // A changed section is caught again on each lap until it is recompiled; queue's
            // contains check keeps it from being added twice.
            if (section.built && loaded(section) && hash(section) != section.hash) {
                queue(section);
                // Neighbours are queued too, since light and face culling cross section borders.
                for (var o : new int[][]{{16, 0, 0}, {-16, 0, 0}, {0, 16, 0},
                                         {0, -16, 0}, {0, 0, 16}, {0, 0, -16}}) {
                    // Neighbours outside the grid map to null. Unbuilt ones are already queued, so
                    // queue skips both cases.
                    queue(byPos.get(SectionPos.asLong(
                        SectionPos.blockToSectionCoord(section.x + o[0]),
                        SectionPos.blockToSectionCoord(section.y + o[1]),
                        SectionPos.blockToSectionCoord(section.z + o[2]))));
                }
            }
        }
    }

    private void queue(Section section) {
        // contains is a linear scan of the deque, which is acceptable because it runs only for
        // changed sections and their neighbours.
        if (section != null && section.built && !todo.contains(section)) todo.addLast(section);
    }

    private int scan() {
        // Refreshes lightIdle in the same pass, so loaded sees light and chunk state from the same
        // moment.
        lightIdle = level.isLightUpdateQueueEmpty() && !level.getLightEngine().hasLightWork();
        int present = 0;
        for (int cx = 0; cx < cw; cx++) {
            for (int cz = 0; cz < cd; cz++) {
                boolean here = level.hasChunk(cx0 + cx, cz0 + cz);
                columns[cx * cd + cz] = here;
                if (here) present++;
            }
        }
        return present;
    }

    /** A section may compile once its whole 3x3-column skirt is loaded **and** the
     *  lighting is idle. */
    private boolean loaded(Section section) {
        if (!lightIdle) return false;
        // Because the window starts one chunk before the first section column, cx and cz are at
        // least 1, and dx or dz of ±1 stay inside the array.
        int cx = (section.x >> 4) - cx0, cz = (section.z >> 4) - cz0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!columns[(cx + dx) * cd + cz + dz]) return false;
            }
        }
        return true;
    }

    /** Hashes the section's block states and both light layers. */
    private long hash(Section section) {
        long h = 1L;
        LevelChunkSection chunkSection = level.getChunk(section.x >> 4, section.z >> 4).getSection(
            level.getSectionIndexFromSectionY(section.y >> 4));
        // An all-air or absent section adds nothing here, leaving only the light terms below.
        if (chunkSection != null && !chunkSection.hasOnlyAir()) {
            for (int py = 0; py < 16; py++) {
                for (int pz = 0; pz < 16; pz++) {
                    for (int px = 0; px < 16; px++) {
                        // Folds the identity hash of each state in y, z, x order, so swapping two
                        // states also changes the result.
                        h = 31L * h + System.identityHashCode(chunkSection.getBlockState(px, py, pz));
                    }
                }
            }
        }
        SectionPos pos = SectionPos.of(section.x >> 4, section.y >> 4, section.z >> 4);
        // Covers both sky and block light, so a light change alone queues a recompile.
        for (LightLayer layer : LightLayer.values()) {
            DataLayer data = level.getLightEngine().getLayerListener(layer).getDataLayerData(pos);
            // Missing layers hash as -1, homogeneous ones by their single value.
            h = 31L * h + (data == null ? -1
                : data.isDefinitelyHomogenous() ? data.get(0, 0, 0) : Arrays.hashCode(data.getData()));
        }
        return h;
    }

    private void compile(Section section) {
        // The hash is taken before rendering, so it describes the same data the buffers are built
        // from.
        section.hash = hash(section);
        section.built = true;
        var minecraft = Minecraft.getInstance();
        var blockRenderer = minecraft.getBlockRenderer();
        var beRenderer = minecraft.getBlockEntityRenderDispatcher();
        BufferBuilder[] builders = new BufferBuilder[LAYERS.size()];
        List<BlockEntity> blockEntities = new ArrayList<>();
        LevelChunkSection chunkSection = level.getChunk(section.x >> 4, section.z >> 4).getSection(
            level.getSectionIndexFromSectionY(section.y >> 4));
        if (chunkSection != null && !chunkSection.hasOnlyAir()) {
            PoseStack poseStack = new PoseStack();
            BlockPos.MutableBlockPos world = new BlockPos.MutableBlockPos();
            for (int py = 0; py < 16; py++) {
                for (int pz = 0; pz < 16; pz++) {
                    for (int px = 0; px < 16; px++) {
                        BlockState state = chunkSection.getBlockState(px, py, pz);
                        if (state.isAir()) continue;
                        world.set(section.x + px, section.y + py, section.z + pz);
                        // Block entities are gathered before the render-shape check, so blocks
                        // that render only as entities are still kept.
                        if (state.hasBlockEntity()) {
                            BlockEntity blockEntity = level.getBlockEntity(world);
                            // Keep only block entities that have a renderer.
                            if (blockEntity != null && beRenderer.getRenderer(blockEntity) != null) {
                                blockEntities.add(blockEntity);
                            }
                        }
                        FluidState fluid = state.getFluidState();
                        // Fluids are drawn separately from the block model, into their own layer;
                        // this also covers waterlogged blocks.
                        if (!fluid.isEmpty()) {
                            BufferBuilder builder = builder(builders, ItemBlockRenderTypes.getRenderLayer(fluid));
                            if (builder != null) blockRenderer.renderLiquid(world, level, builder, state, fluid);
                        }
                        // Shapes other than MODEL produce no baked quads; their fluid and block
                        // entity were already handled above.
                        if (state.getRenderShape() != RenderShape.MODEL) continue;
                        BakedModel model = blockRenderer.getBlockModel(state);
                        ModelData modelData = model.getModelData(level, world, state, level.getModelData(world));
                        // Seeding from the block's position makes random model variants match what
                        // vanilla would pick there.
                        random.setSeed(state.getSeed(world));
                        for (RenderType type : model.getRenderTypes(state, random, modelData)) {
                            BufferBuilder builder = builder(builders, type);
                            if (builder == null) continue;
                            poseStack.pushPose();
                            // Vertices stay relative to the section corner; draw adds the world
                            // offset through CHUNK_OFFSET.
                            poseStack.translate(px, py, pz);
                            // The true argument enables culling of faces hidden by neighbouring
                            // blocks, which is why neighbours must be loaded first.
                            blockRenderer.renderBatched(state, world, level, poseStack, builder, true,
                                random, modelData, type);
                            poseStack.popPose();
                        }
                    }
                }
            }
        }
        // A layer with no quads this time closes any old buffer, so geometry that was removed
        // disappears instead of lingering.
        for (int i = 0; i < LAYERS.size(); i++) {
            MeshData meshData = builders[i] == null ? null : builders[i].build();
            if (meshData == null) {
                if (section.buffers[i] != null) { section.buffers[i].close(); section.buffers[i] = null; }
                continue;
            }
            // An existing buffer is reused and overwritten on a recompile.
            if (section.buffers[i] == null) section.buffers[i] = new VertexBuffer(VertexBuffer.Usage.STATIC);
            section.buffers[i].bind();
            section.buffers[i].upload(meshData);
            VertexBuffer.unbind();
        }
        // The builders are done once uploaded; empty the pack.
        pack.clearAll();
        section.blockEntities = List.copyOf(blockEntities);
    }

    /**
     * Returns null for render types outside the chunk layers, and the caller then skips them.
     * Builders are created lazily, so layers a section never touches get no buffer.
     */
    private BufferBuilder builder(BufferBuilder[] builders, RenderType type) {
        int index = LAYERS.indexOf(type);
        if (index < 0) return null;
        if (builders[index] == null) {
            builders[index] = new BufferBuilder(pack.buffer(type), VertexFormat.Mode.QUADS, DefaultVertexFormat.BLOCK);
        }
        return builders[index];
    }

    /** Submits one layer's batched draws; {@link ShaderInstance#CHUNK_OFFSET}
     *  carries each section's offset from the camera. */
    void draw(RenderType layer, Vec3 cameraPos, Matrix4f modelView, Matrix4f projection, Frustum frustum) {
        int index = LAYERS.indexOf(layer);
        // A render type that is not a chunk layer draws nothing.
        if (index < 0) return;
        List<Section> visible = new ArrayList<>();
        for (Section section : sections) {
            if (section.buffers[index] != null && frustum.isVisible(section.box)) visible.add(section);
        }
        if (visible.isEmpty()) return;
        if (layer == RenderType.translucent()) {
            // Translucent sections are drawn farthest first, by the distance of their centres from
            // the camera, so blending layers correctly.
            visible.sort(Comparator.<Section>comparingDouble(s -> s.box.getCenter().distanceToSqr(cameraPos)).reversed());
        }
        layer.setupRenderState();
        // setupRenderState selects the layer's shader; if none is set, nothing is drawn, but the
        // state is still cleared below.
        ShaderInstance shader = RenderSystem.getShader();
        if (shader != null) {
            shader.setDefaultUniforms(VertexFormat.Mode.QUADS, modelView, projection,
                Minecraft.getInstance().getWindow());
            shader.apply();
            Uniform chunkOffset = shader.CHUNK_OFFSET;
            for (Section section : visible) {
                if (chunkOffset != null) {
                    // The offset is computed in double and narrowed to float only after
                    // subtracting the camera, which keeps precision far from the origin.
                    chunkOffset.set((float) (section.x - cameraPos.x),
                        (float) (section.y - cameraPos.y), (float) (section.z - cameraPos.z));
                    chunkOffset.upload();
                }
                section.buffers[index].bind();
                section.buffers[index].draw();
            }
            // Reset so later draws that use the same shader are not shifted by the last section's
            // offset.
            if (chunkOffset != null) chunkOffset.set(0f, 0f, 0f);
            shader.clear();
            VertexBuffer.unbind();
        }
        layer.clearRenderState();
    }

    /** Block entities of visible sections, pre-filtered at compile time to the
     *  ones with a renderer. */
    void blockEntities(Frustum frustum, Consumer<BlockEntity> visitor) {
        // Uses the same frustum test as draw, so block entities appear only for sections whose box
        // is visible.
        for (Section section : sections) {
            if (!section.blockEntities.isEmpty() && frustum.isVisible(section.box)) {
                section.blockEntities.forEach(visitor);
            }
        }
    }

    /** The layers this renderer draws. */
    static List<RenderType> layers() {
        return LAYERS;
    }

    @Override
    public void close() {
        for (Section section : sections) {
            for (int i = 0; i < section.buffers.length; i++) {
                if (section.buffers[i] != null) { section.buffers[i].close(); section.buffers[i] = null; }
            }
        }
        pack.close();
        todo.clear();
    }
}

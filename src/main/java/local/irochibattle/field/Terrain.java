package local.irochibattle.field;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.DoublePredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * 지형부 — 한 영역의 칸별 바닥 높이를 캐시해 두고, 몸 크기·오를 수 있는 높이·사거리 안에서 걸어갈 수 있는지 판정한다.
 */
public final class Terrain {

    /** 아직 알아보지 않은 칸. */
    private static final int UNKNOWN = Integer.MIN_VALUE;

    /** 바닥이 없는 칸. */
    public static final int NO_FLOOR = UNKNOWN;

    /** 설 수 없는 깊은 물. */
    private static final int DEEP = Integer.MIN_VALUE + 1;

    private final ServerLevel level;
    private final int originX;
    private final int originZ;
    private final int size;
    /** z * size + x 로 찾는 칸별 바닥 높이 캐시. */
    private final int[] heights;
    /**
     * {@code radius * 8 + climb} 로 찾는 칸별 {@link #fits} 결과 캐시.
     * 0 = 아직 모름, 1 = 들어간다, 2 = 안 들어간다.
     */
    private final Map<Integer, byte[]> fits = new HashMap<>();
    private final int baseY;
    private final boolean walks;

    /** 기준 높이 위로 훑는 칸 수. */
    private static final int ABOVE = 16;
    /** 기준 높이 아래로 훑는 칸 수. */
    private static final int BELOW = 24;

    Terrain(ServerLevel level, Vec3 origin, int radius, boolean walks) {
        this.level = level;
        this.walks = walks;
        this.originX = Mth.floor(origin.x) - radius;
        this.originZ = Mth.floor(origin.z) - radius;
        this.size = radius * 2 + 1;
        this.baseY = Mth.floor(origin.y);
        this.heights = new int[size * size];
        Arrays.fill(heights, UNKNOWN);
    }

    /**
     * 한 칸의 바닥 높이. 설 바닥이 없으면 {@link Double#NaN}.
     */
    static double floorNear(ServerLevel level, double x, double y, double z) {
        int floor = new Terrain(level, new Vec3(x, y, z), 0, true).ground(Mth.floor(x), Mth.floor(z), false);
        return stands(floor) ? floor : Double.NaN;
    }

    /**
     * 위에서부터 내려가며 처음 만나는 물기둥의 바닥 높이(+0.1). 물이 두 칸 이상 깊지 않으면 {@link Double#NaN}.
     */
    static double waterNear(ServerLevel level, double x, double y, double z) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        int from = Mth.floor(y) + ABOVE;
        int to = Math.max(level.getMinBuildHeight(), Mth.floor(y) - BELOW);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y2 = from; y2 >= to; y2--) {
            if (!water(level, pos.set(x0, y2, z0))) continue;
            int bottom;
            for (bottom = y2; bottom - 1 >= to && water(level, pos.set(x0, bottom - 1, z0)); bottom--) {
            }
            return y2 - bottom >= 1 ? bottom + 0.1 : Double.NaN;
        }
        return Double.NaN;
    }

    /** 공중부양: {@code reach}에서 0.5씩 내려오며 처음 {@code free}를 만족하는 고도. 없으면 {@code origin}. */
    static double hover(double origin, double reach, DoublePredicate free) {
        for (double offset = reach; offset > 0; offset -= 0.5) {
            if (free.test(origin + offset)) return origin + offset;
        }
        return origin;
    }

    private static boolean stands(int floor) {
        return floor != UNKNOWN && floor != DEEP;
    }

    private static boolean water(ServerLevel level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    /** 이 자리에 설 바닥이 있는가. */
    boolean stands(double x, double z) {
        return stands(column(Mth.floor(x), Mth.floor(z)));
    }

    /** 칸의 바닥 높이. 설 수 없으면 {@code fallback}. */
    double height(double x, double z, double fallback) {
        int h = column(Mth.floor(x), Mth.floor(z));
        return stands(h) ? h : fallback;
    }

    /** 몸 폭의 절반을 올림한 칸 수. */
    static int body(Entity entity) {
        return Mth.ceil(entity.getBoundingBox().getXsize() / 2.0);
    }

    /**
     * 두 점 사이를 0.5칸 간격으로 따라가며, 지나는 칸마다 {@link #walkable}인지 본다.
     * 대각선으로 넘어갈 때는 양옆 두 칸도 확인한다.
     */
    boolean clear(Vec3 from, Vec3 to, int radius, Vec3 center, double range, int climb) {
        double runX = to.x - from.x;
        double runZ = to.z - from.z;
        double horizontal = Math.sqrt(runX * runX + runZ * runZ);
        int steps = Math.max(1, (int) Math.ceil(horizontal / 0.5));
        int x0 = Mth.floor(from.x);
        int z0 = Mth.floor(from.z);
        for (int step = 1; step <= steps; step++) {
            double sx = from.x + runX * step / steps;
            double sz = from.z + runZ * step / steps;
            int x = Mth.floor(sx);
            int z = Mth.floor(sz);
            if (x == x0 && z == z0) continue;
            if (!walkable(x0, z0, x, z, radius, center, range, climb)) return false;
            if (x != x0 && z != z0) {
                if (!walkable(x0, z0, x, z0, radius, center, range, climb)
                    || !walkable(x0, z0, x0, z, radius, center, range, climb)) return false;
            }
            x0 = x;
            z0 = z;
        }
        return true;
    }

    private boolean walkable(
        int x0,
        int z0,
        int x,
        int z,
        int radius,
        Vec3 center,
        double range,
        int climb
    ) {
        return inside(x, z, center, range) && fits(x, z, radius, climb) && step(x0, z0, x, z, climb);
    }

    /** 두 칸 모두 설 수 있고 높이 차가 {@code climb} 이하인가. */
    private boolean step(int x0, int z0, int x, int z, int climb) {
        int fromHeight = column(x0, z0);
        int toHeight = column(x, z);
        return stands(fromHeight)
            && stands(toHeight)
            && Math.abs(fromHeight - toHeight) <= climb;
    }

    /** 칸 중심이 {@code center}에서 {@code range} 안에 있는가. */
    private static boolean inside(int x, int z, Vec3 center, double range) {
        double dx = x + 0.5 - center.x;
        double dz = z + 0.5 - center.z;
        return dx * dx + dz * dz <= range * range;
    }

    /**
     * 이 칸을 중심으로 {@code through} 칸 반경 안의 모든 칸이 설 수 있고, 중심보다 {@code climb} 넘게 높지 않은가.
     */
    private boolean fits(int x, int z, int through, int climb) {
        int index = index(x, z);
        if (index < 0) return false;
        byte[] cache = fits.computeIfAbsent(through * 8 + climb, key -> new byte[size * size]);
        if (cache[index] != 0) return cache[index] == 1;
        int base = column(x, z);
        boolean fits = stands(base);
        for (int dx = -through; fits && dx <= through; dx++) {
            for (int dz = -through; fits && dz <= through; dz++) {
                int h = column(x + dx, z + dz);
                if (!stands(h) || h > base + climb) fits = false;
            }
        }
        if (base != UNKNOWN) cache[index] = (byte) (fits ? 1 : 2);
        return fits;
    }

    private int index(int x, int z) {
        int dx = x - originX;
        int dz = z - originZ;
        return dx >= 0 && dz >= 0 && dx < size && dz < size ? dz * size + dx : -1;
    }

    /** 칸의 바닥 높이. 영역 안이면 캐시한다. */
    private int column(int x, int z) {
        int index = index(x, z);
        if (index >= 0 && heights[index] != UNKNOWN) return heights[index];
        int height = ground(x, z, true);
        if (index >= 0) heights[index] = height;
        return height;
    }

    /**
     * 한 칸의 바닥. 바닥을 못 찾으면 {@code remember}일 때 하이트맵 높이를, 아니면 {@link #NO_FLOOR}를 준다.
     * 걷는 쪽에게 한 칸 깊이의 물은 그 아래가 바닥이고, 더 깊으면 {@link #DEEP}이다.
     */
    private int ground(int x, int z, boolean remember) {
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (top <= level.getMinBuildHeight()) return NO_FLOOR;
        int floor = floor(level, x, z, top, baseY);
        if (floor == NO_FLOOR) {
            return remember ? top : NO_FLOOR;
        }
        if (walks && water(level, new BlockPos(x, floor - 1, z))) {
            return water(level, new BlockPos(x, floor - 2, z)) ? DEEP : floor - 1;
        }
        return floor;
    }

    /**
     * 천장이 없는 차원에서는 하이트맵 높이를 그대로 쓰고, 천장이 있으면 기준 높이 근처에서 위로 두 칸이 빈 바닥을 찾는다.
     * 못 찾으면 {@link #NO_FLOOR}.
     */
    public static int floor(Level level, int x, int z, int top, int baseY) {
        if (!level.dimensionType().hasCeiling()) return top;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int from = Math.min(top - 1, baseY + ABOVE);
        int down = Math.max(level.getMinBuildHeight(), baseY - BELOW);
        boolean oneUp = open(level, pos.set(x, from + 1, z));
        boolean twoUp = open(level, pos.set(x, from + 2, z));
        for (int y = from; y >= down; y--) {
            boolean ground = open(level, pos.set(x, y, z));
            if (!ground && oneUp && twoUp) return y + 1;
            twoUp = oneUp;
            oneUp = ground;
        }
        return NO_FLOOR;
    }

    /** 지나갈 수 있는 블록인가 — 잎은 빈 칸으로 본다. */
    private static boolean open(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(BlockTags.LEAVES)) return true;
        return !state.blocksMotion() && state.getFluidState().isEmpty();
    }
}

/*
 * Turns the received areas into one-block wall pieces along each area's outer chunk edges. Each
 * frame, in the after-translucent stage, it draws a translucent grid sheet for every piece within
 * 29 blocks of the camera. Ground heights are cached in arrays that run parallel to columns and
 * share its indices, and each entry is remeasured at most every REMEASURE_TICKS. The grid texture
 * is built once, on the first draw. All state is static: accept replaces it, logout clears it, and
 * drawing only happens while the level's dimension matches the one recorded at accept time.
 */
package local.irochionline.village.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import local.irochionline.village.VillageBorders;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class VillageWall {
	/** 높은 쪽 지면 위로 벽이 올라가며 연해지는 높이(블록). */
	private static final int HEIGHT = 4;
	/** 카메라 거리 페이드 범위(블록). */
	private static final double NEAR = 3.0, FAR = 28.0;
	/** 내 것/남의 것 기본 색 — 내 것은 노란빛 금색, 남의 것은 붉은색. */
	private static final float[] OWN = {1.0F, 0.86F, 0.52F}, OTHER = {1.0F, 0.42F, 0.4F};
	/**
	 * LINE is the Gaussian width of a grid line as a fraction of a cell. For the pixel at a cell
	 * edge, alpha is round(255 × (0.85 × 0.976 + 0.12)) = 242. At the cell's middle the line term
	 * is about zero, so HAZE alone gives 31.
	 */
	private static final double LINE = 0.05, LINE_STRENGTH = 0.85, HAZE = 0.12;
	/**
	 * BASE_GLOW is the alpha at the bottom of the white band and BASE_GLOW_HEIGHT is its height in
	 * blocks. LIFT is how far each of the two back-to-back sheets sits off the plane.
	 */
	private static final float BASE_GLOW = 0.8F, BASE_GLOW_HEIGHT = 0.3F, LIFT = 0.005F;
	/** 지면 높이를 다시 재는 주기(틱). */
	private static final int REMEASURE_TICKS = 20;
	/** 그리드 텍스처 한 칸의 한 변(픽셀). */
	private static final int CELL = 64;
	/**
	 * The grid takes the top half of a 64×128 image. These UVs are inset by half a texel, 1/128 in
	 * u and 1/256 in v, so linear filtering never samples the white half below.
	 */
	private static final float CU0 = 1.0F / (2 * CELL), CV0 = 1.0F / (4 * CELL),
			CU1 = 1.0F - 1.0F / (2 * CELL), CV1 = 0.5F - 1.0F / (4 * CELL);
	/**
	 * The centre of the opaque white lower half; a quad drawn with every corner here comes out
	 * solid white.
	 */
	private static final float WHITE_U = 0.5F,
			WHITE_V = 0.75F;
	private static final ResourceLocation GRID = ResourceLocation.fromNamespaceAndPath("irochionline",
			"village_wall_grid");

	/** 외곽 한 블록 폭의 벽 조각. planeZ 면 z = plane 평면 위에 서고, in/out 은 경계 안쪽·바깥쪽 블록이다. */
	private record Column(boolean planeZ, int plane, int along,
						  int inX, int inZ, int outX, int outZ, boolean own) {}

	/**
	 * Always replaced whole; low, high and measured are resized with it, so index i means the same
	 * column in all four.
	 */
	private static List<Column> columns = List.of();
	private static ResourceKey<Level> dimension;
	/** 열마다 캐시하는 지형 높이 — 안·밖 중 낮은 쪽과 높은 쪽. */
	private static int[] low = new int[0];
	private static int[] high = new int[0];
	/**
	 * Game time of each column's last measure; -1 means the column has never been measured.
	 */
	private static long[] measured = new long[0];
	/**
	 * Never reset, so the texture is registered only once per client run.
	 */
	private static boolean textureMade;

	/**
	 * Duplicate keys collapse in the set. A chunk side counts as outer when the neighbouring chunk
	 * is not in the same area, so a border shared by two different areas gets walls from both.
	 * Chunk (2,-1) has minX 32 and minZ -16; its first north column is plane z=-16, in (32,-16),
	 * out (32,-17).
	 */
	public static void accept(VillageBorders.State payload) {
		Minecraft minecraft = Minecraft.getInstance();
		List<Column> built = new ArrayList<>();
		for (VillageBorders.Area area : payload.areas()) {
			Set<Long> chunks = new HashSet<>();
			for (long chunk : area.chunks()) {
				chunks.add(chunk);
			}
			for (long key : chunks) {
				int chunkX = ChunkPos.getX(key);
				int chunkZ = ChunkPos.getZ(key);
				int minX = chunkX << 4;
				int minZ = chunkZ << 4;
				// 이웃 칸이 구역 밖인 변만 외곽이다 — 그 변이 곧 벽이 선 경계.
				boolean westEdge = !chunks.contains(ChunkPos.asLong(chunkX - 1, chunkZ));
				boolean eastEdge = !chunks.contains(ChunkPos.asLong(chunkX + 1, chunkZ));
				boolean northEdge = !chunks.contains(ChunkPos.asLong(chunkX, chunkZ - 1));
				boolean southEdge = !chunks.contains(ChunkPos.asLong(chunkX, chunkZ + 1));
				for (int step = 0; step < 16; step++) {
					if (northEdge) {
						built.add(new Column(true, minZ, minX + step, minX + step, minZ, minX + step, minZ - 1, area.own()));
					}
					if (southEdge) {
						built.add(new Column(true, minZ + 16, minX + step, minX + step, minZ + 15, minX + step, minZ + 16, area.own()));
					}
					if (westEdge) {
						built.add(new Column(false, minX, minZ + step, minX, minZ + step, minX - 1, minZ + step, area.own()));
					}
					if (eastEdge) {
						built.add(new Column(false, minX + 16, minZ + step, minX + 15, minZ + step, minX + 16, minZ + step, area.own()));
					}
				}
			}
		}
		// Fresh arrays sized to the new columns. The -1 fill makes every column be measured on its
		// first draw.
		low = new int[built.size()];
		high = new int[built.size()];
		measured = new long[built.size()];
		Arrays.fill(measured, -1);
		// With no level the dimension stays null, and world() never draws because no dimension
		// equals null.
		dimension = minecraft.level == null ? null : minecraft.level.dimension();
		columns = List.copyOf(built);
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		// The arrays are left in place; the empty list alone stops drawing.
		columns = List.of();
		dimension = null;
	}

	/** 반투명 블록 단계 뒤에 그린다. */
	@SubscribeEvent
	public static void world(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || columns.isEmpty()) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null || !level.dimension().equals(dimension)) {
			return;
		}
		texture(minecraft);
		Vec3 camera = event.getCamera().getPosition();
		long gameTime = level.getGameTime();
		PoseStack.Pose pose = event.getPoseStack().last();
		VertexConsumer buffer = null;
		for (int index = 0; index < columns.size(); index++) {
			Column column = columns.get(index);
			// Centre of the column's bottom edge: the plane coordinate on one axis and along + 0.5
			// on the other.
			double centerX = column.planeZ() ? column.along() + 0.5 : column.plane();
			double centerZ = column.planeZ() ? column.plane() : column.along() + 0.5;
			double d2 = (centerX - camera.x) * (centerX - camera.x) + (centerZ - camera.z) * (centerZ - camera.z);
			// 841 is 29 squared, a horizontal cut just beyond FAR, where every vertex has already
			// faded to zero.
			if (d2 > 841.0) {
				continue;
			}
			// Only columns that are nearby get measured, and each at most once per
			// REMEASURE_TICKS.
			if (measured[index] < 0 || gameTime - measured[index] >= REMEASURE_TICKS) {
				measure(level, index, column, gameTime);
			}
			if (low[index] == Integer.MIN_VALUE) {
				continue; // 안팎 청크 모두 미로드 — 지형을 확인할 수 없어 그리지 않는다
			}
			// The buffer is taken lazily, so a frame with nothing to draw neither opens nor ends a
			// batch.
			if (buffer == null) {
				buffer = minecraft.renderBuffers().bufferSource().getBuffer(RenderType.entityTranslucentEmissive(GRID));
			}
			draw(buffer, pose, column, low[index], high[index], camera);
		}
		if (buffer != null) {
			minecraft.renderBuffers().bufferSource().endBatch(RenderType.entityTranslucentEmissive(GRID));
		}
	}

	private static void measure(ClientLevel level, int index, Column column, long gameTime) {
		measured[index] = gameTime;
		// 안·밖 중 로드된 쪽의 지면을 잰다. 한쪽만 로드됐으면 그 값을 양쪽에 쓰고,
		// 둘 다 미로드면 아무것도 그리지 않는다.
		boolean inLoaded = level.hasChunk(column.inX() >> 4, column.inZ() >> 4);
		boolean outLoaded = level.hasChunk(column.outX() >> 4, column.outZ() >> 4);
		if (!inLoaded && !outLoaded) {
			low[index] = Integer.MIN_VALUE;
			return;
		}
		// With only one side loaded, both sides take that side's ground, so low equals high.
		int inGround = inLoaded ? ground(level, column.inX(), column.inZ()) : ground(level, column.outX(), column.outZ());
		int outGround = outLoaded ? ground(level, column.outX(), column.outZ()) : inGround;
		low[index] = Math.min(inGround, outGround);
		high[index] = Math.max(inGround, outGround);
	}

	/**
	 * 모션 블로킹 기준 지면 높이. 나뭇잎은 지면으로 치지 않고 그 아래 단단한 블록이나 액체까지 내려간다.
	 */
	private static int ground(ClientLevel level, int x, int z) {
		// The heightmap gives the y just above the top motion-blocking block, and the loop walks
		// down past leaves and air. Leaves up to y 80 over a grass top at 64 give 81 first, then
		// 65. The loop never goes below the minimum build height.
		int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
		int floor = level.getMinBuildHeight();
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		while (y > floor) {
			BlockState state = level.getBlockState(cursor.set(x, y - 1, z));
			if ((state.blocksMotion() || !state.getFluidState().isEmpty()) && !(state.getBlock() instanceof LeavesBlock)) {
				break;
			}
			y--;
		}
		return y;
	}

	/** 낮은 쪽 지면부터 높은 쪽 지면 위 HEIGHT 칸까지 이어지는 막. */
	private static void draw(VertexConsumer buffer, PoseStack.Pose pose, Column column, int low, int high, Vec3 camera) {
		// With low 64 and high 66, quads run from y 64 to 70. They are full strength to 66; then
		// the strength falls through 0.80 at 67 and 0.41 at 68, to 0 at 70.
		float[] color = column.own() ? OWN : OTHER;
		// 한 블록 높이씩 그리며, high 위로는 점점 연해진다.
		for (int y = low; y < high + HEIGHT; y++) {
			quad(buffer, pose, column, y, y + 1, CU0, CV0, CU1, CV1,
					strength(y, high), strength(y + 1, high), camera, color);
		}
		// 바닥을 따라 흰 빛 띠.
		quad(buffer, pose, column, low, low + BASE_GLOW_HEIGHT, WHITE_U, WHITE_V, WHITE_U, WHITE_V,
				BASE_GLOW, 0.0F, camera, color);
	}

	/** high 이하는 진하게, 위로 스무스하게 0까지 사라지는 세기. */
	private static float strength(double y, int high) {
		if (y <= high) {
			return 1.0F;
		}
		// Clamped, so any y at or above high + HEIGHT gives 0.
		double progress = Math.min(1.0, (y - high) / HEIGHT);
		progress = progress * progress * (3 - 2 * progress); // smoothstep — 끝의 기울기가 0
		return (float) Math.pow(1 - progress, 1.3);
	}

	/** 한 면을 평면 양쪽으로 살짝 띄운 두 장(양쪽 법선)으로 그린다. */
	private static void quad(VertexConsumer buffer, PoseStack.Pose pose, Column column,
							 float y0, float y1, float u0, float v0, float u1, float v1,
							 float a0, float a1, Vec3 camera, float[] color) {
		int along = column.along();
		int along1 = column.along() + 1;
		// Sheet -1 and sheet +1 each sit LIFT off the plane with their normal pointing outward.
		// left and right swap with side and axis, so the two sheets list their corners in opposite
		// winding order.
		for (int side = -1; side <= 1; side += 2) {
			float plane = column.plane() + side * LIFT;
			int left = column.planeZ() == (side > 0) ? along : along1;
			int right = left == along ? along1 : along;
			float normalX = column.planeZ() ? 0 : side;
			float normalZ = column.planeZ() ? side : 0;
			// Corner order is upper-left, lower-left, lower-right, upper-right. v0 and a1 belong
			// to the top edge; v1 and a0 belong to the bottom.
			vertex(buffer, pose, column.planeZ(), plane, left, y1, u0, v0, a1, normalX, normalZ, camera, color);
			vertex(buffer, pose, column.planeZ(), plane, left, y0, u0, v1, a0, normalX, normalZ, camera, color);
			vertex(buffer, pose, column.planeZ(), plane, right, y0, u1, v1, a0, normalX, normalZ, camera, color);
			vertex(buffer, pose, column.planeZ(), plane, right, y1, u1, v0, a1, normalX, normalZ, camera, color);
		}
	}

	private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, boolean planeZ,
							   float plane, int along, float y, float u, float v, float alpha,
							   float normalX, float normalZ, Vec3 camera, float[] color) {
		double x = planeZ ? along : plane;
		double z = planeZ ? plane : along;
		// 카메라에서 멀어질수록 연해진다 — 거리는 정점 단위로 잰다.
		double nearRatio = (Math.sqrt((x - camera.x) * (x - camera.x) + (z - camera.z) * (z - camera.z)) - NEAR) / (FAR - NEAR);
		double nearFade = Math.max(0.0, Math.min(1.0, nearRatio));
		// Positions are written relative to the camera.
		buffer.addVertex(pose, (float) (x - camera.x), (float) (y - camera.y), (float) (z - camera.z))
				.setColor(color[0], color[1], color[2], alpha * (float) (1.0 - nearFade * nearFade * (3 - 2 * nearFade)))
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(LightTexture.FULL_BRIGHT)
				.setNormal(pose, normalX, 0, normalZ);
	}

	private static void texture(Minecraft minecraft) {
		if (textureMade) {
			return;
		}
		textureMade = true;
		// Top 64 rows hold one grid cell; bottom 64 rows are opaque white.
		NativeImage image = new NativeImage(CELL, 2 * CELL, false);
		for (int py = 0; py < CELL; py++) {
			for (int px = 0; px < CELL; px++) {
				// fu and fv are the distance of the pixel centre from the nearest cell edge, as a
				// fraction of the cell; lines peak at the edges and fade toward the middle.
				double fu = Math.min(px + 0.5, CELL - px - 0.5) / CELL;
				double fv = Math.min(py + 0.5, CELL - py - 0.5) / CELL;
				double line = Math.max(Math.exp(-(fu / LINE) * (fu / LINE)),
						Math.exp(-(fv / LINE) * (fv / LINE)));
				int alpha = (int) Math.round(255.0 * Math.min(1.0, LINE_STRENGTH * line + HAZE));
				// White in every colour channel, with the computed alpha in the top byte.
				image.setPixelRGBA(px, py, (alpha << 24) | 0x00FFFFFF);
				// 아래 절반은 불투명한 흰색
				image.setPixelRGBA(px, py + CELL, -1);
			}
		}
		// Registered under GRID, the same location the render type samples.
		minecraft.getTextureManager().register(GRID, new SmoothTexture(image));
	}

	/** 항상 선형 필터를 쓰고 밉맵은 끈다. */
	private static final class SmoothTexture extends DynamicTexture {
		SmoothTexture(NativeImage image) {
			super(image);
		}

		@Override
		public void setFilter(boolean blur, boolean mipmap) {
			// Ignores both arguments, so callers cannot turn on mipmaps or nearest filtering.
			super.setFilter(true, false);
		}
	}
}

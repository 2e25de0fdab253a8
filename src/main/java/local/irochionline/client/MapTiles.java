/*
 * Draws map tiles from two image sources. One source is region images requested from journeymap
 * through reflection. The other is per-chunk palette data sent by the server. During drawing,
 * Batch.add is called for each visible chunk. It creates and requests journeymap regions as
 * needed, queues chunks it cannot fully cover into WANT, and collects quads per texture, which
 * Batch.draw renders with server pictures beneath journeymap images. The client tick sends the
 * queue through askServer, received paints the server replies into picture textures, and logout
 * releases every texture.
 */
package local.irochionline.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * journeymap の地図画像と server から受け取った chunk 画像を map 上に敷く。
 * 1 region = 32x32 chunk = 512x512 pixel。
 */
public final class MapTiles {
    /**
     * Per-cell coverage values, stored as bytes in Region.chunks and returned by Batch.add: NONE
     * means no opaque pixel, PARTLY means some, and FULL means all 256 pixels of the chunk are
     * opaque.
     */
    public static final int NONE = 0, PARTLY = 1, FULL = 2;
    /**
     * A region spans 32 chunks per side, and 32 chunks of 16 pixels each give 512 pixels per image
     * side.
     */
    private static final int CHUNKS = 32, PIXELS = 512;
    // 保持する journeymap region 数と server 画像 region 数の上限。
    private static final int KEEP = 12, SERVER_KEEP = 24;
    /**
     * Intervals in milliseconds: REFRESH is the gap before journeymap is asked again, RETRY the
     * wait after an empty or failed answer, and LOST how long a pending request may go unanswered
     * before it is repeated.
     */
    private static final long REFRESH = 2000, RETRY = 5000, LOST = 10000;
    /**
     * ASK_AGAIN and ASK_SETTLED are the resend gaps for unsettled and settled server chunks; SHOWN
     * is the longest age of the last center call for which queued requests are still sent.
     */
    private static final long ASK_AGAIN = 1000, ASK_SETTLED = 30000, SHOWN = 500;

    /**
     * Region coordinates are chunk coordinates shifted right by 5, so chunks 0 to 31 form region 0
     * and chunks -32 to -1 form region -1.
     */
    private record Key(String world, int rx, int rz) {}
    /**
     * journeymap region state: chunks holds a coverage value per cell indexed row*32+column;
     * pending and asked track an outstanding request; next is the earliest time for another
     * request; read becomes true after any answer or failure; hash is the pixel fingerprint of the
     * last accepted image.
     */
    private static final class Region {
        final byte[] chunks = new byte[CHUNKS * CHUNKS];
        DynamicTexture texture;
        ResourceLocation id;
        boolean pending, read;
        long asked, next, used, born = Util.getMillis();
        int hash;
    }
    /**
     * forgetOldest keeps this map near KEEP entries, but only by evicting regions that the current
     * batch has not touched.
     */
    private static final Map<Key, Region> REGIONS = new HashMap<>();
    // server から受け取った chunk 画像。未受信の chunk は透明。
    private static final class Pictures {
        /**
         * All three arrays are indexed lz*32+lx; asked is zero until the cell is first requested,
         * and settled selects the longer resend gap in askServer.
         */
        final boolean[] drawn = new boolean[CHUNKS * CHUNKS];
        final boolean[] settled = new boolean[CHUNKS * CHUNKS];
        final long[] asked = new long[CHUNKS * CHUNKS];
        DynamicTexture texture;
        ResourceLocation id;
        long used;
    }
    /**
     * pictures() caps this map at SERVER_KEEP entries by evicting the entry with the oldest used
     * time.
     */
    private static final Map<Key, Pictures> PICTURES = new HashMap<>();
    /**
     * With a null world, every Batch method returns at once, so callers without a world draw and
     * request nothing.
     */
    private static final Batch OFF = new Batch(null);
    // journeymap の IClientAPI#requestMapTile を reflection で呼ぶ。
    private record Bridge(Object api, Method request, Object day, Method client, Method mapping) {}
    /**
     * looked makes the lookup run once, so after a failed lookup bridge stays null for the rest of
     * the run.
     */
    private static Bridge bridge;
    private static boolean looked;
    /**
     * Each registered texture gets a fresh numbered path, so a new texture never reuses the id of
     * one that was released.
     */
    private static int serial;
    // 今の描画の batch を作った時刻。これ以降に使った region は手放さない。
    private static long frame;
    // server に求める chunk。描画中に集め、tick で送る。
    private static final Set<Long> WANT = new HashSet<>();
    /**
     * wantWorld names the world the queued keys belong to; wantX and wantZ are the center chunk
     * and wantAt the time of the last center call.
     */
    private static String wantWorld;
    private static int wantX, wantZ;
    private static long wantAt;

    private MapTiles() {}

    /**
     * Resolves journeymap once: the Day map type constant, requestMapTile with its exact parameter
     * types, and the API singleton. It returns null if the mod is absent or any of these is
     * missing or mismatched. The isMapping pair is optional and may stay null without failing the
     * bridge.
     */
    private static Bridge bridge() {
        if (looked) return bridge;
        looked = true;
        if (!ModList.get().isLoaded("journeymap")) return null;
        try {
            Class<?> type = Class.forName("journeymap.api.v2.client.display.Context$MapType");
            Object day = null;
            for (Object value : type.getEnumConstants()) if ("Day".equals(((Enum<?>) value).name())) day = value;
            Method request = Class.forName("journeymap.api.v2.client.IClientAPI").getMethod(
                "requestMapTile", String.class, ResourceKey.class, type, ChunkPos.class, ChunkPos.class,
                Integer.class, int.class, boolean.class, Consumer.class);
            Object api = Class.forName("journeymap.api.client.impl.ClientAPI").getField("INSTANCE").get(null);
            // The singleton must implement the interface that declares requestMapTile, or every
            // later invoke would fail.
            if (day == null || !request.getDeclaringClass().isInstance(api)) return null;
            // mapping 中かどうかの確認用。見つからなければ常に記録中と見なす。
            Method client = null;
            Method mapping = null;
            try {
                Class<?> type2 = Class.forName("journeymap.client.JourneymapClient");
                client = type2.getMethod("getInstance");
                mapping = type2.getMethod("isMapping");
            } catch (ReflectiveOperationException | LinkageError ignored) {}
            bridge = new Bridge(api, request, day, client, mapping);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {}
        return bridge;
    }
    /**
     * A reflection failure counts as not recording, so no batch treats journeymap as a source at
     * that moment.
     */
    public static boolean recording() {
        Bridge value = bridge();
        if (value == null) return false;
        // mapping is only looked up after client was found, so client is non-null whenever mapping
        // is.
        if (value.mapping == null) return true;
        try {
            Object client = value.client.invoke(null);
            return client != null && Boolean.TRUE.equals(value.mapping.invoke(client));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    public static Batch batch(String world) {
        // A null or empty world gives the inert OFF batch instead of a new one.
        return world == null || world.isEmpty() ? OFF : new Batch(world);
    }

    /**
     * Holds one pass of map drawing: add groups quads per texture into under for server pictures
     * and over for journeymap, in first-use order, and draw renders and empties them.
     */
    public static final class Batch {
        private final String world;
        private final boolean journey;
        private final Map<DynamicTexture, List<float[]>> under = new LinkedHashMap<>();
        private final Map<DynamicTexture, List<float[]>> over = new LinkedHashMap<>();
        private Batch(String world) {
            this.world = world;
            // journey は batch 作成時点で確認する。
            journey = world != null && bridge() != null && recording();
            // Stamping frame here shields every region touched by this batch from forgetOldest,
            // because their used times can be no older than frame.
            if (journey) frame = Util.getMillis();
            // Queued keys only make sense for wantWorld, so switching world drops them.
            if (world != null && !world.equals(wantWorld)) {
                WANT.clear();
                wantWorld = world;
            }
        }
        // server への要求を距離順に並べる中心 chunk を記録する。
        // 最後の呼び出しから 500ms を過ぎると溜めた要求は送らない。
        public void center(int x, int z) {
            if (world == null) return;
            wantX = x;
            wantZ = z;
            wantAt = Util.getMillis();
        }

        /** chunk の quad を積む。(left, top) から width・height の範囲に、chunk 内の UV で描く。
         *  戻り値は NONE / PARTLY / FULL。server 画像がある cell は FULL。 */
        public int add(int chunkX, int chunkZ,
                       float left, float top, float width, float height,
                       float uMin, float vMin, float uMax, float vMax) {
            // The inert batch reports NONE, the value 0.
            if (world == null) return 0;
            // Masking keeps negative chunks in range: chunkX = -1 gives lx = 31 in region -1, and
            // cell = lz*32+lx.
            int lx = chunkX & 31, lz = chunkZ & 31, cell = lz * CHUNKS + lx;
            // Each chunk covers 1/32 of the texture per axis; for lx = 3 with uMin 0 and uMax 1, u
            // runs from 0.09375 to 0.125.
            float atlas = 1.0f / CHUNKS;
            float localU = lx * atlas, localV = lz * atlas;
            // Quad layout read by draw is x0, y0, x1, y1, u0, v0, u1, v1.
            float[] item = new float[] { left, top, left + width, top + height,
                localU + uMin * atlas, localV + vMin * atlas,
                localU + uMax * atlas, localV + vMax * atlas };
            int status = NONE;
            // Without journeymap there is nothing to wait for, so every chunk not already FULL is
            // queued for the server at once.
            boolean stale = !journey;
            if (journey) {
                // journeymap の応答が来たか、region 作成から 5 秒経った場合だけ server にも求める。
                Region region = MapTiles.region(world, chunkX >> 5, chunkZ >> 5);
                stale = region.read || Util.getMillis() - region.born >= RETRY;
                if (region.texture != null) {
                    status = region.chunks[cell];
                    // PARTLY cells still get the journeymap quad but fall through, so a server
                    // picture can fill the gaps beneath it.
                    if (status != NONE) over.computeIfAbsent(region.texture, ignored -> new ArrayList<>()).add(item);
                }
            }
            // journeymap で埋まった cell は server に求めない。
            if (status == FULL) return FULL;
            // WANT is a set, so a chunk added many times in one pass is queued once.
            if (stale) WANT.add(ChunkPos.asLong(chunkX, chunkZ));
            // server の画像は journeymap の画像の下に敷く。
            Pictures pictures = PICTURES.get(new Key(world, chunkX >> 5, chunkZ >> 5));
            if (pictures != null && pictures.texture != null && pictures.drawn[cell]) {
                pictures.used = Util.getMillis();
                under.computeIfAbsent(pictures.texture, ignored -> new ArrayList<>()).add(item);
                return FULL;
            }
            return status;
        }
        /** 積んだ quad を texture ごとに描き、空にする。 */
        public void draw(GuiGraphics g) {
            // With nothing queued, the flush and render state changes are skipped.
            if (under.isEmpty() && over.isEmpty()) return;
            // GUI の描画を先に流してから POSITION_TEX で描く。
            g.flush();
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            // The RGB tint is reset to white while the current alpha is kept, so textures show
            // their own colors with the caller's fade.
            RenderSystem.setShaderColor(1, 1, 1, RenderSystem.getShaderColor()[3]);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            Matrix4f matrix = g.pose().last().pose();
            try {
                // Each texture gets one draw call, and under is listed first so journeymap images
                // land on top.
                for (Map<DynamicTexture, List<float[]>> layer : List.of(under, over)) for (var entry : layer.entrySet()) {
                    RenderSystem.setShaderTexture(0, entry.getKey().getId());
                    BufferBuilder buffer = Tesselator.getInstance()
                        .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
                    for (float[] item : entry.getValue()) {
                        // Vertices go top-left, bottom-left, bottom-right, top-right, pairing each
                        // corner with the matching u and v.
                        buffer.addVertex(matrix, item[0], item[1], 0).setUv(item[4], item[5]);
                        buffer.addVertex(matrix, item[0], item[3], 0).setUv(item[4], item[7]);
                        buffer.addVertex(matrix, item[2], item[3], 0).setUv(item[6], item[7]);
                        buffer.addVertex(matrix, item[2], item[1], 0).setUv(item[6], item[5]);
                    }
                    BufferUploader.drawWithShader(buffer.buildOrThrow());
                }
            } finally { RenderSystem.disableBlend(); }
            // Emptying the lists lets the same batch collect and draw again.
            under.clear();
            over.clear();
        }
    }

    /**
     * Gets or creates the region, refreshes used, and asks journeymap when due. For example, after
     * a request at t=0 with no answer, next is 2000 and pending holds until 10000, so the request
     * is repeated at t=10000.
     */
    private static Region region(String world, int rx, int rz) {
        Key key = new Key(world, rx, rz);
        long now = Util.getMillis();
        Region region = REGIONS.get(key);
        if (region == null) {
            // 上限なら、今の描画で使っていない region のうち最も長く使われていないものを手放す。
            if (REGIONS.size() >= KEEP) forgetOldest();
            REGIONS.put(key, region = new Region());
        }
        region.used = now;
        // 応答待ちが 10 秒を超えたら再要求する。
        if (now < region.next || region.pending && now - region.asked < LOST) return region;
        ask(key, region, now);
        return region;
    }

    /**
     * State is set before the call, so a failed invoke is overridden by the catch. The request
     * covers chunks rx*32 to rx*32+31 on each axis; rx = -1 gives -32 to -1.
     */
    private static void ask(Key key, Region region, long now) {
        Bridge api = bridge();
        if (api == null) return;
        region.pending = true;
        region.asked = now;
        region.next = now + REFRESH;
        try {
            ResourceKey<net.minecraft.world.level.Level> dim =
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(key.world));
            // The callback hands its work to the client thread through execute, so accept and the
            // maps are changed only there.
            Consumer<NativeImage> report = holder -> Minecraft.getInstance().execute(() -> {
                accept(key, region, holder);
            });
            api.request.invoke(api.api, "irochionline", dim, api.day,
                new ChunkPos(key.rx << 5, key.rz << 5),
                new ChunkPos((key.rx << 5) + CHUNKS - 1, (key.rz << 5) + CHUNKS - 1),
                null, 1, false, report);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ex) {
            // 失敗したら読み込み済みとして扱い、5 秒後に再要求する。
            region.pending = false;
            region.next = now + RETRY;
            region.read = true;
        }
    }

    /**
     * Runs on the client thread. A null image marks the region read and retries after RETRY.
     */
    private static void accept(Key key, Region region, NativeImage holder) {
        region.pending = false;
        if (holder == null) {
            region.next = Util.getMillis() + RETRY;
            region.read = true;
            return;
        }
        boolean created = false;
        try {
            // 手放した region への遅れた応答や想定外の画像は捨てる。
            if (REGIONS.get(key) != region || holder.format() != NativeImage.Format.RGBA
                || holder.getWidth() != PIXELS || holder.getHeight() != PIXELS) return;
            int[] pixels = holder.getPixelsRGBA();
            // 前回と同じ画像なら何もしない。
            int fingerprint = Arrays.hashCode(pixels);
            // The fingerprint is compared only after an earlier read, so the first image is always
            // processed.
            if (region.read && fingerprint == region.hash) return;
            boolean any = false;
            // x walks rows of chunks and z walks columns, and each 16x16 block is counted; for
            // x=1, z=2, px=0 the row starts at 16*512+32 = 8224.
            for (int x = 0; x < CHUNKS; x++) for (int z = 0; z < CHUNKS; z++) {
                int opaque = 0;
                for (int px = 0; px < 16; px++) {
                    int row = (x * 16 + px) * PIXELS + z * 16;
                    // alpha が 0 でない pixel を数える。
                    for (int pz = 0; pz < 16; pz++) if ((pixels[row + pz] >>> 24) != 0) opaque++;
                }
                // 256 opaque pixels give FULL, 0 give NONE, and anything between gives PARTLY.
                region.chunks[x * CHUNKS + z] = (byte) (opaque == 0 ? NONE : opaque == 256 ? FULL : PARTLY);
                any |= opaque > 0;
            }
            region.read = true;
            region.hash = fingerprint;
            // A fully transparent image drops the texture, so add treats every cell of the region
            // as NONE.
            if (!any) {
                release(region.texture, region.id);
                region.texture = null;
                region.id = null;
                return;
            }
            if (region.texture == null) {
                // 登録ごとに新しい path を使う。
                region.texture = new DynamicTexture(holder);
                created = true;
                // 拡大時に滲ませない。
                region.texture.setFilter(false, false);
                region.id = ResourceLocation.fromNamespaceAndPath(
                    "irochionline", "map/journeymap/" + ++serial);
                Minecraft.getInstance().getTextureManager().register(region.id, region.texture);
            } else {
                // 受け取った画像は texture に渡す。
                region.texture.setPixels(holder);
                // setPixels hands holder to the texture, so it must not be closed below even if
                // upload then throws.
                created = true;
                region.texture.upload();
            }
        } catch (RuntimeException ex) {
            // 失敗は画像が無い時と同じく 5 秒後に再要求する。
            region.next = Util.getMillis() + RETRY;
            region.read = true;
        } finally {
            // texture に渡さなかった画像は閉じる。
            if (!created) holder.close();
        }
    }

    /**
     * Null textures are ignored, so callers can pass a region's fields without checking them
     * first.
     */
    private static void release(DynamicTexture texture, ResourceLocation id) {
        if (texture == null) return;
        // 登録済みなら TextureManager が閉じる。未登録なら自分で閉じる。
        if (id != null) Minecraft.getInstance().getTextureManager().release(id);
        else texture.close();
    }

    /**
     * Scans for the smallest used time and evicts that region only if it was last used before
     * frame. Otherwise nothing is removed, and REGIONS may briefly hold more than KEEP entries.
     */
    private static void forgetOldest() {
        Key oldest = null;
        long oldestUsed = Long.MAX_VALUE;
        for (var entry : REGIONS.entrySet()) if (entry.getValue().used < oldestUsed) {
            oldestUsed = entry.getValue().used;
            oldest = entry.getKey();
        }
        if (oldest != null && oldestUsed < frame) {
            Region region = REGIONS.remove(oldest);
            release(region.texture, region.id);
        }
    }

    /**
     * Answers for any world but wantWorld are dropped; after logout wantWorld is null, so late
     * answers are ignored. Each picture records settled even if its data is bad, paints its 16x16
     * block, and marks the cell drawn. Each changed texture is uploaded once at the end.
     */
    static void received(MapSourceSync.Answer answer) {
        if (answer.world() == null || !answer.world().equals(wantWorld)) return;
        Set<Pictures> changed = new HashSet<>();
        long now = Util.getMillis();
        for (MapSourceSync.Picture value : answer.pictures()) {
            ChunkPos chunk = new ChunkPos(value.chunk());
            Pictures pictures = pictures(answer.world(), chunk.x >> 5, chunk.z >> 5, now);
            int lx = chunk.x & 31, lz = chunk.z & 31, cell = lz * CHUNKS + lx;
            pictures.settled[cell] = value.settled();
            byte[] data = decode(value.data());
            // 壊れたデータは飛ばし、前の画像を残す。
            int[] colors = data == null ? null : mapColors(data, chunk.x, chunk.z);
            if (colors == null) continue;
            if (pictures.texture == null) {
                // The blank 512x512 image leaves every cell transparent until it is painted.
                NativeImage image = new NativeImage(NativeImage.Format.RGBA,
                    PIXELS, PIXELS, true);
                pictures.texture = new DynamicTexture(image);
                // 拡大時に滲ませない。
                pictures.texture.setFilter(false, false);
                pictures.id = ResourceLocation.fromNamespaceAndPath(
                    "irochionline", "map/server/" + ++serial);
                Minecraft.getInstance().getTextureManager().register(pictures.id, pictures.texture);
            }
            NativeImage image = pictures.texture.getPixels();
            if (image == null) continue;
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                // ARGB の赤と青を入れ替えて NativeImage に書く。
                int sample = colors[z * 16 + x];
                // colors is indexed z*16+x as mapColors writes it; swapping bytes turns 0xff112233
                // into 0xff332211.
                image.setPixelRGBA(lx * 16 + x, lz * 16 + z,
                    sample & 0xff00ff00 | (sample >> 16 & 0xff) | (sample & 0xff) << 16);
            }
            pictures.drawn[cell] = true;
            changed.add(pictures);
        }
        // 書き換えた texture だけ upload する。
        for (Pictures pictures : changed) pictures.texture.upload();
    }

    /**
     * Gets or creates the entry and stamps used; when the map is full, the entry with the oldest
     * used time is released first.
     */
    private static Pictures pictures(String world, int rx, int rz, long now) {
        Key key = new Key(world, rx, rz);
        Pictures pictures = PICTURES.get(key);
        if (pictures == null) {
            if (PICTURES.size() >= SERVER_KEEP) {
                Key oldest = PICTURES.entrySet().stream()
                    .min(java.util.Comparator.comparingLong(entry -> entry.getValue().used))
                    .map(java.util.Map.Entry::getKey).orElse(null);
                if (oldest != null) {
                    Pictures removed = PICTURES.remove(oldest);
                    release(removed.texture, removed.id);
                }
            }
            PICTURES.put(key, pictures = new Pictures());
        }
        pictures.used = now;
        return pictures;
    }
    /** 溜めた chunk のうち再要求の間隔を過ぎたものを、中心に近い順に最大 512 件
     *  1 つの payload で server に求める。中心が 500ms 以上更新されていなければ捨てる。 */
    private static void askServer() {
        long now = Util.getMillis();
        // A stale center means the map has not been drawn recently, so the queue is dropped
        // instead of sent.
        if (WANT.isEmpty() || wantWorld == null || now - wantAt > SHOWN) {
            WANT.clear();
            return;
        }
        ClientPacketListener c = Minecraft.getInstance().getConnection();
        // With no connection, or a server without the channel, the requests cannot be sent.
        if (!(c != null && c.hasChannel(MapSourceSync.Ask.TYPE))) {
            // 送れないなら溜めた要求は捨てる。
            WANT.clear();
            return;
        }
        ArrayList<Long> drawn = new ArrayList<>();
        for (long key : WANT) {
            ChunkPos chunk = new ChunkPos(key);
            Pictures pictures = PICTURES.get(new Key(wantWorld, chunk.x >> 5, chunk.z >> 5));
            int cell = (chunk.z & 31) * CHUNKS + (chunk.x & 31);
            long asked = pictures == null ? 0 : pictures.asked[cell];
            // For an unsettled cell asked at 1000, a tick at 1800 skips it (800 < 1000) and a tick
            // at 2100 sends it; a settled cell waits 30000.
            if (asked != 0 && now - asked < (pictures.settled[cell] ? ASK_SETTLED : ASK_AGAIN)) continue;
            drawn.add(key);
        }
        WANT.clear();
        if (drawn.isEmpty()) return;
        // Requests are sorted by squared distance from the center, computed in long so large
        // coordinates do not overflow.
        drawn.sort(Comparator.comparingLong(key -> {
            ChunkPos chunk = new ChunkPos(key);
            long dx = chunk.x - wantX;
            long dz = chunk.z - wantZ;
            return dx * dx + dz * dz;
        }));
        // 一度に送るのは 512 件まで。
        if (drawn.size() > 512) drawn = new ArrayList<>(drawn.subList(0, 512));
        long[] keys = new long[drawn.size()];
        for (int x = 0; x < keys.length; x++) {
            long key = drawn.get(x);
            keys[x] = key;
            ChunkPos chunk = new ChunkPos(key);
            // The request time is stamped before sending; this may create a Pictures entry and so
            // evict another.
            pictures(wantWorld, chunk.x >> 5, chunk.z >> 5, now).asked[
                (chunk.z & 31) * CHUNKS + (chunk.x & 31)] = now;
        }
        PacketDistributor.sendToServer(new MapSourceSync.Ask(wantWorld, wantX, wantZ, keys));
    }
    /**
     * Releases all textures and empties every queue; wantWorld becomes null so any late answer is
     * ignored.
     */
    private static void clear() {
        for (Region region : REGIONS.values()) release(region.texture, region.id);
        for (Pictures pictures : PICTURES.values()) release(pictures.texture, pictures.id);
        REGIONS.clear();
        PICTURES.clear();
        WANT.clear();
        wantWorld = null;
    }
    /**
     * Data must carry the b64: prefix, and invalid Base64 gives null, so received skips that
     * chunk.
     */
    private static byte[] decode(String source) {
        if (source == null || !source.startsWith("b64:")) return null;
        try { return Base64.getDecoder().decode(source.substring(4)); }
        catch (IllegalArgumentException ignored) { return null; }
    }
    /** packed な chunk の map 色を ARGB に解く。272 byte 以上なら末尾の biome id で
     *  草・葉・水を着色し、それ未満なら既定色を使う。 */
    static int[] mapColors(byte[] packed, int x, int z) {
        // Fewer than 256 bytes cannot give one color per pixel, so null is returned.
        if (packed.length < 256) return null;
        int[] colors = new int[256];
        ClientLevel level = Minecraft.getInstance().level;
        // Biome bytes 256 to 271 are read only when a level exists and the data reaches 272 bytes.
        Registry<Biome> biomes = level == null || packed.length < 272
            ? null : level.registryAccess().registryOrThrow(Registries.BIOME);
        for (int index = 0; index < colors.length; index++) {
            int localX = index & 15, localZ = index >> 4;
            // One biome byte covers each 4x4 block: localX=5, localZ=9 reads index 256 + 2*4 + 1 =
            // 265.
            Biome biome = biomes == null ? null :
                biomes.byId(Byte.toUnsignedInt(packed[256 + (localZ >> 2) * 4 + (localX >> 2)]));
            colors[index] = mapPackedColor(
                Byte.toUnsignedInt(packed[index]), biome, x * 16 + localX, z * 16 + localZ);
        }
        return colors;
    }
    private static int mapPackedColor(int packed, Biome biome, int worldX, int worldZ) {
        // 62 と 63 は固定色。草・葉・水は biome で着色し、一部の色は固定色に置き換える。
        MapColor color = MapColor.byId(packed >>> 2);
        int base = packed >>> 2 == 62 ? 0x112b11 : packed >>> 2 == 63 ? 0x1d300d :
            color == MapColor.GRASS ? scaled(biome == null ? 0x91bd59 :
                biome.getGrassColor(worldX, worldZ), 0.614f, 0.614f, 0.607f)
            : color == MapColor.PLANT ?
                scaled(biome == null ? 0x77ab2f : biome.getFoliageColor(),
                    0.415f, 0.415f, 0.415f)
            : color == MapColor.WATER ? scaled(biome == null ? 0x3f76e4 : biome.getWaterColor(),
                0.746f, 0.737f, 0.7325f)
            : color == MapColor.STONE ? 0x858585
            : color == MapColor.SAND ? 0xe8dbad
            : color == MapColor.SNOW ? 0xffffff
            : color == MapColor.ICE ? 0x83a3e8
            : color == MapColor.FIRE ? 0xce601f
            : color.col;
        // Shade 1 keeps the base color, and the other shades scale it.
        int shaded = switch (packed & 3) {
            case 0 -> scaled(base, 0.810f, 0.810f, 0.949f);
            case 2 -> scaled(base, 1.2f, 1.2f, 1.2f);
            case 3 -> scaled(base, 0.55f, 0.55f, 0.648f);
            default -> base & 0xffffff;
        };
        // Alpha is forced opaque, so every decoded pixel counts as drawn.
        return 0xff000000 | shaded;
    }
    private static int scaled(int color, float redScale, float greenScale, float blueScale) {
        // Each channel is truncated and capped at 255: 0x91bd59 scaled by 0.614, 0.614, 0.607
        // gives 89, 116, 54, which is 0x597436, and 220 scaled by 1.2 is capped at 255.
        int red = Math.min(255, (int) ((color >> 16 & 0xff) * redScale));
        int green = Math.min(255, (int) ((color >> 8 & 0xff) * greenScale));
        int blue = Math.min(255, (int) ((color & 0xff) * blueScale));
        return red << 16 | green << 8 | blue;
    }

    @EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
    public static final class Events {
        /**
         * told is the last recording state sent to the server; ticks paces the check.
         */
        private static boolean told;
        private static int ticks;
        private Events() {}
        @SubscribeEvent
        public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
            // Resetting at login makes the next check send the state again if it differs from
            // false.
            told = false;
            ticks = 0;
        }
        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            told = false;
            // Logout releases all textures so nothing from this session survives into the next.
            clear();
        }
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            ClientPacketListener c = mc.getConnection();
            if (mc.player == null || c == null) return;
            // 溜めた要求は毎 tick 送る。
            askServer();

            // Every 20 ticks the state is sent only if it changed and the server has the channel;
            // told changes only when sent, so a later tick retries.
            if (++ticks % 20 != 0) return;
            boolean now = recording();
            if (now != told && c.hasChannel(MapSourceSync.Source.TYPE)) {
                told = now;
                PacketDistributor.sendToServer(new MapSourceSync.Source(now));
            }
        }
    }
}

/*
 * Defines six painting payloads with their wire codecs and registers their handlers.
 * Client-to-server payloads are moved onto the game thread and passed to whatever Server is
 * installed in the static server field. Server-to-client payloads are handed to PaintClient or
 * PictureTextures, but only on the physical client. Open, Pixels and Upload cap their byte arrays
 * at MAX_PIXELS or PART. The string fields have their own length caps, so oversized data fails in
 * the codec before any handler runs.
 */
package local.irochionline.paint;

import io.netty.buffer.ByteBuf;

import java.util.List;

import local.irochionline.paint.client.PaintClient;
import local.irochionline.paint.client.PictureTextures;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network payloads for paintings:
 * <ul>
 *   <li>Server → Client: OPEN, RESULT, PIXELS;</li>
 *   <li>Client → Server: UPLOAD, CLOSE, FETCH.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "irochionline")
public final class PaintNet {

    /** Size limit of a pixel byte array */
    public static final int MAX_PIXELS = 1024 * 1024;
    /** Bytes per upload part */
    public static final int PART = 30000;
    /**
     * Evaluates to 37 when the class loads.
     */
    public static final int MAX_PARTS =
        (int) Math.ceil(35.30205866666667) + 1;

    public static final int SAVE = 0;
    public static final int FINISH = 1;
    public static final int FINISH_SEALED = 2;

    /**
     * A var-int list of at most 256 entries; a longer list fails to encode or decode.
     */
    private static final StreamCodec<ByteBuf, List<Integer>> STOCK =
        ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256));

    /** Server-side handler; null when none is installed */
    public static volatile Server server;

    private PaintNet() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() lets a peer without these payloads still connect; the string is the version
        // both sides compare.
        PayloadRegistrar reg = event.registrar("psc-ui-16").optional();
        reg.playToServer(Upload.TYPE, Upload.CODEC, (payload, ctx) ->
            ctx.enqueueWork(() -> {
                // Read once into a local, so a Server swapped out between check and call cannot
                // cause a null dereference; the payload is dropped with none installed or if the
                // sender is not a ServerPlayer.
                Server s = server;
                if (s != null && ctx.player() instanceof ServerPlayer player) {
                    s.upload(player, payload);
                }
            }));
        reg.playToServer(Close.TYPE, Close.CODEC, (payload, ctx) ->
            ctx.enqueueWork(() -> {
                Server s = server;
                if (s != null && ctx.player() instanceof ServerPlayer player) {
                    s.close(player, payload.session());
                }
            }));
        reg.playToServer(Fetch.TYPE, Fetch.CODEC, (payload, ctx) ->
            ctx.enqueueWork(() -> {
                Server s = server;
                if (s != null && ctx.player() instanceof ServerPlayer player) {
                    s.fetch(player, payload.id());
                }
            }));
        reg.playToClient(Open.TYPE, Open.CODEC, (payload, ctx) ->
        {
            // The physical client is the only place this hand-off runs, so the client-only classes
            // are never reached on a dedicated server, where these payloads are ignored.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ctx.enqueueWork(() -> PaintClient.open(payload));
            }
        });
        reg.playToClient(Result.TYPE, Result.CODEC, (payload, ctx) ->
        {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ctx.enqueueWork(() -> PaintClient.result(payload));
            }
        });
        reg.playToClient(Pixels.TYPE, Pixels.CODEC, (payload, ctx) ->
        {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ctx.enqueueWork(() -> PictureTextures.received(payload));
            }
        });
    }

    /** Server to client: opens a painting session. */
    public record Open(int session, int width, int height, int pixelsWide, int pixelsHigh,
                       byte[] pixels, List<Integer> stock, int unlocks, String title) implements CustomPacketPayload {

        /**
         * The id must be unique among registered payload types, since it selects the codec and
         * handler for incoming data.
         */
        public static final Type<Open> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "paint_open"));

        /**
         * Writer and reader must keep the same field order; pixels are capped at MAX_PIXELS
         * (1,048,576) bytes and the title at 64 characters, and longer input fails.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = StreamCodec.of((buf, o) -> {
                buf.writeVarInt(o.session);
                buf.writeVarInt(o.width);
                buf.writeVarInt(o.height);
                buf.writeVarInt(o.pixelsWide);
                buf.writeVarInt(o.pixelsHigh);
                ByteBufCodecs.byteArray(MAX_PIXELS).encode(buf, o.pixels);
                STOCK.encode(buf, o.stock);
                buf.writeVarInt(o.unlocks);
                buf.writeUtf(o.title, 64);
            },
            buf -> new Open(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                ByteBufCodecs.byteArray(MAX_PIXELS).decode(buf), STOCK.decode(buf),
                buf.readVarInt(), buf.readUtf(64)));

        @Override
        public Type<Open> type() {
            return TYPE;
        }
    }

    /** Client to server: one part of an upload. */
    public record Upload(int session, int index, int count, int mode, int pixelsWide, int pixelsHigh,
                         byte[] data) implements CustomPacketPayload {

        public static final Type<Upload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "paint_upload"));

        /**
         * Each part carries at most PART bytes, with index and count placing it in the whole; e.g.
         * 100,000 bytes take four parts, the last holding 10,000.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Upload> CODEC = StreamCodec.of((buf, u) -> {
                buf.writeVarInt(u.session);
                buf.writeVarInt(u.index);
                buf.writeVarInt(u.count);
                buf.writeVarInt(u.mode);
                buf.writeVarInt(u.pixelsWide);
                buf.writeVarInt(u.pixelsHigh);
                ByteBufCodecs.byteArray(PART).encode(buf, u.data);
            },
            buf -> new Upload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), ByteBufCodecs.byteArray(PART).decode(buf)));

        @Override
        public Type<Upload> type() {
            return TYPE;
        }
    }

    /** Server to client: outcome of a session request, with a message. */
    public record Result(int session, boolean ok, String message) implements CustomPacketPayload {

        public static final Type<Result> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "paint_result"));

        /**
         * The message is capped at 256 characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Result> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Result::session,
            ByteBufCodecs.BOOL, Result::ok,
            ByteBufCodecs.stringUtf8(256), Result::message,
            Result::new);

        @Override
        public Type<Result> type() {
            return TYPE;
        }
    }

    /** Client to server: closes a painting session. */
    public record Close(int session) implements CustomPacketPayload {

        public static final Type<Close> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "paint_close"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Close> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Close::session,
            Close::new);

        @Override
        public Type<Close> type() {
            return TYPE;
        }
    }

    /** Client to server: requests the pixels of a painting by id. */
    public record Fetch(String id) implements CustomPacketPayload {

        public static final Type<Fetch> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "paint_fetch"));

        /**
         * Capped at 32 characters, the same cap Pixels uses for its id, so any accepted id fits
         * the reply.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Fetch> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32), Fetch::id,
            Fetch::new);

        @Override
        public Type<Fetch> type() {
            return TYPE;
        }
    }

    /** Server to client: pixels of a painting. */
    public record Pixels(String id, int version, int width, int height,
                         byte[] pixels) implements CustomPacketPayload {

        public static final Type<Pixels> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "paint_pixels"));

        /**
         * The pixel array shares the MAX_PIXELS cap that Open uses.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Pixels> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32), Pixels::id,
            ByteBufCodecs.VAR_INT, Pixels::version,
            ByteBufCodecs.VAR_INT, Pixels::width,
            ByteBufCodecs.VAR_INT, Pixels::height,
            ByteBufCodecs.byteArray(MAX_PIXELS), Pixels::pixels,
            Pixels::new);

        @Override
        public Type<Pixels> type() {
            return TYPE;
        }
    }

    /**
     * Server-side handling of paintings. Payload handlers call it on the game thread
     * (see {@link #register}).
     */
    public interface Server {

        /**
         * use, hang and mayBreak are not called from this class; upload, close and fetch are
         * called only through the handlers in register.
         */
        InteractionResult use(ServerPlayer player, PictureEntity picture, InteractionHand hand);

        boolean hang(ServerPlayer player, PictureEntity picture);

        boolean mayBreak(PictureEntity picture, DamageSource source);

        /**
         * Called once per received part; checking session, index and count is left to the
         * implementation.
         */
        void upload(ServerPlayer player, Upload payload);

        void close(ServerPlayer player, int session);

        void fetch(ServerPlayer player, String id);
    }
}

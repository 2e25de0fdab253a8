/*
 * Defines the mod's custom network payloads and how they are registered and sent. Each payload is
 * a record with a Type id in the "irochibattle" namespace and a StreamCodec. The order in which a
 * codec writes its fields is the wire format, so both sides must agree on it. register wires the
 * server-bound payloads to handlers in the battle, field and tower packages, and the client-bound
 * ones to the client view classes. Outgoing payloads go through send and near, which first check
 * with reaches that the player's connection negotiated that payload's channel.
 */
package local.irochibattle.net;

import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.StartBattleAnimationActionPacket;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import local.irochibattle.battle.EvolveSkip;
import local.irochibattle.battle.Roam;
import local.irochibattle.battle.Settle;
import local.irochibattle.client.FieldView;
import local.irochibattle.client.FreeView;
import local.irochibattle.client.Linger;
import local.irochibattle.client.Ranks;
import local.irochibattle.client.TowerView;
import local.irochibattle.client.Views;
import local.irochibattle.client.Visuals;
import local.irochibattle.field.Tower;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Net {

    /**
     * All members are static, so the class is never instantiated.
     */
    private Net() {}

    /**
     * Every payload Type gets its id from here, so each path must be unique among the payloads
     * registered in register.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("irochibattle", path);
    }

    /** Server-bound: asks to turn roaming on or off. */
    public record SetRoam(boolean roam, int serial) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SetRoam> TYPE = new CustomPacketPayload.Type<>(id("set_roam"));
        /**
         * On the wire this is one boolean byte, then the serial as a VarInt. Both values reach
         * Roam.onSetRoam unchanged, together with the sending player.
         */
        public static final StreamCodec<ByteBuf, SetRoam> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, SetRoam::roam,
                ByteBufCodecs.VAR_INT, SetRoam::serial,
                SetRoam::new);

        @Override
        public CustomPacketPayload.Type<SetRoam> type() {
            return TYPE;
        }
    }

    /**
     * Carries no data: StreamCodec.unit writes nothing and always decodes to the same instance, so
     * the packet's arrival is the whole message.
     */
    public record Settled() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Settled> TYPE = new CustomPacketPayload.Type<>(id("settled"));
        public static final StreamCodec<ByteBuf, Settled> CODEC = StreamCodec.unit(new Settled());

        @Override
        public CustomPacketPayload.Type<Settled> type() {
            return TYPE;
        }
    }

    /**
     * Server-bound. The UUID is read with UUIDUtil's stream codec and passed with the sender to
     * EvolveSkip.onSkip.
     */
    public record SkipEvolve(UUID pokemon) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SkipEvolve> TYPE = new CustomPacketPayload.Type<>(id("skip_evolve"));
        public static final StreamCodec<ByteBuf, SkipEvolve> CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, SkipEvolve::pokemon,
                SkipEvolve::new);

        @Override
        public CustomPacketPayload.Type<SkipEvolve> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound counterpart of SetRoam that adds a battle id. All three fields are handed to
     * FreeView.onRoamState as they arrive.
     */
    public record RoamState(int battle, boolean roam, int serial) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RoamState> TYPE = new CustomPacketPayload.Type<>(id("roam_state"));
        public static final StreamCodec<ByteBuf, RoamState> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, RoamState::battle,
                ByteBufCodecs.BOOL, RoamState::roam,
                ByteBufCodecs.VAR_INT, RoamState::serial,
                RoamState::new);

        @Override
        public CustomPacketPayload.Type<RoamState> type() {
            return TYPE;
        }
    }

    /**
     * The entity is a VarInt, but the owner is a fixed four-byte int, so a negative owner costs
     * four bytes where a VarInt would take five.
     */
    public record Recalled(int entity, int owner) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Recalled> TYPE = new CustomPacketPayload.Type<>(id("recalled"));
        public static final StreamCodec<ByteBuf, Recalled> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Recalled::entity,
                ByteBufCodecs.INT, Recalled::owner,
                Recalled::new);

        @Override
        public CustomPacketPayload.Type<Recalled> type() {
            return TYPE;
        }
    }

    /**
     * Same layout idea as Recalled: the entity is a VarInt and the trainer a fixed int, with the
     * fainted flag between them.
     */
    public record Leaving(int entity, boolean fainted, int trainer) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Leaving> TYPE = new CustomPacketPayload.Type<>(id("leaving"));
        public static final StreamCodec<ByteBuf, Leaving> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Leaving::entity,
                ByteBufCodecs.BOOL, Leaving::fainted,
                ByteBufCodecs.INT, Leaving::trainer,
                Leaving::new);

        @Override
        public CustomPacketPayload.Type<Leaving> type() {
            return TYPE;
        }
    }

    /**
     * The trainer is always written, but the client handler only uses it when hand is true;
     * otherwise it passes -1 in its place.
     */
    public record SentOut(int entity, int trainer, boolean hand, int delay) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SentOut> TYPE = new CustomPacketPayload.Type<>(id("sent_out"));
        public static final StreamCodec<ByteBuf, SentOut> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SentOut::entity,
                ByteBufCodecs.INT, SentOut::trainer,
                ByteBufCodecs.BOOL, SentOut::hand,
                ByteBufCodecs.VAR_INT, SentOut::delay,
                SentOut::new);

        @Override
        public CustomPacketPayload.Type<SentOut> type() {
            return TYPE;
        }
    }

    /**
     * Wraps the imported battle animation packet and uses that packet's own encode and decode, so
     * the wire layout is whatever that class defines. Decoding builds an empty packet and then
     * fills it from the buffer.
     */
    public record ViewFx(StartBattleAnimationActionPacket packet) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ViewFx> TYPE = new CustomPacketPayload.Type<>(id("view_fx"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ViewFx> CODEC = StreamCodec.of(
                (buf, fx) -> fx.packet().encode(buf),
                buf -> {
                    StartBattleAnimationActionPacket packet = new StartBattleAnimationActionPacket();
                    packet.decode(buf);
                    return new ViewFx(packet);
                });

        @Override
        public CustomPacketPayload.Type<ViewFx> type() {
            return TYPE;
        }
    }

    public record ViewOpen(int battle, List<UUID> pokemon) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ViewOpen> TYPE = new CustomPacketPayload.Type<>(id("view_open"));
        /**
         * ByteBufCodecs.list(16) caps the UUID list at 16 entries, and the codec rejects a longer
         * list.
         */
        public static final StreamCodec<ByteBuf, ViewOpen> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ViewOpen::battle,
                UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list(16)),
                ViewOpen::pokemon,
                ViewOpen::new);

        @Override
        public CustomPacketPayload.Type<ViewOpen> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound. Only the battle id is sent, and it is handed to Views.ended.
     */
    public record ViewEnd(int battle) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ViewEnd> TYPE = new CustomPacketPayload.Type<>(id("view_end"));
        public static final StreamCodec<ByteBuf, ViewEnd> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ViewEnd::battle,
                ViewEnd::new);

        @Override
        public CustomPacketPayload.Type<ViewEnd> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound snapshot for one battle: a first flag, up to 16 per-Pokémon stage sets and one
     * Field. The whole record goes to Ranks.receive.
     */
    public record RankState(int battle, boolean first, List<Stages> pokemon, Field field)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RankState> TYPE = new CustomPacketPayload.Type<>(id("rank_state"));
        public static final StreamCodec<ByteBuf, RankState> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, RankState::battle,
                ByteBufCodecs.BOOL, RankState::first,
                Stages.CODEC.apply(ByteBufCodecs.list(16)), RankState::pokemon,
                Field.CODEC, RankState::field,
                RankState::new);

        /**
         * Holds seven stat stages in one int, four bits per stat, with stat 0 in the lowest
         * nibble.
         */
        public record Stages(UUID pokemon, int packed) {

            /**
             * Seven nibbles use 28 bits, so the packed value never reaches the sign bit and its
             * VarInt never exceeds four bytes.
             */
            public static final int COUNT = 7;

            public static final StreamCodec<ByteBuf, Stages> CODEC = StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, Stages::pokemon,
                    ByteBufCodecs.VAR_INT, Stages::packed,
                    Stages::new);

            /**
             * Each stage is clamped to [-6, 6] and shifted up by 6 into [0, 12], which fits one
             * nibble. The result is then moved to bit stat*4. For example, stages[0]=2 gives 8 in
             * bits 0-3, and stages[1]=-9 is clamped to -6 and gives 0 in bits 4-7. The array needs
             * at least COUNT entries.
             */
            public static int pack(int[] stages) {
                int packed = 0;
                for (int stat = 0; stat < COUNT; stat++) {
                    // Additive binds tighter than shift and multiply tighter still, so this is
                    // (clamped + 6) << (stat * 4).
                    packed |= (Math.max(-6, Math.min(6, stages[stat])) + 6) << stat * 4;
                }
                return packed;
            }

            public int stage(int stat) {
                // Parsed as ((packed >> (stat * 4)) & 0xF) - 6, which reverses pack: nibble 8
                // reads back as 2. Only stats 0 to 6 hold data; stat 7 reads an empty nibble and
                // returns -6.
                return (packed >> stat * 4 & 0xF) - 6;
            }
        }

        /**
         * Five VarInts in declaration order. The values are passed through as sent, and a negative
         * value would take five bytes.
         */
        public record Field(int weather, int weatherTurns, int terrain, int terrainTurns, int trickRoom) {

            public static final StreamCodec<ByteBuf, Field> CODEC = StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, Field::weather,
                    ByteBufCodecs.VAR_INT, Field::weatherTurns,
                    ByteBufCodecs.VAR_INT, Field::terrain,
                    ByteBufCodecs.VAR_INT, Field::terrainTurns,
                    ByteBufCodecs.VAR_INT, Field::trickRoom,
                    Field::new);
        }

        @Override
        public CustomPacketPayload.Type<RankState> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound. The target is a fixed int rather than a VarInt and can hold the negative
     * sentinels AT and FOLLOW.
     */
    public record FieldMove(int user, int target, float x, float y, float z, String animation, String effect,
            int duration, int delay, int hit)
            implements CustomPacketPayload {

        /**
         * AT and FOLLOW are the two negative values defined for target. This record itself does
         * not interpret them.
         */
        public static final int AT = -1;
        public static final int FOLLOW = -2;

        public static final CustomPacketPayload.Type<FieldMove> TYPE = new CustomPacketPayload.Type<>(
                id("field_move"));

        /**
         * The codec is written by hand, and the decoder must read in exactly the order the encoder
         * writes. It relies on Java evaluating constructor arguments left to right, so each decode
         * call fills the matching parameter.
         */
        public static final StreamCodec<ByteBuf, FieldMove> CODEC = StreamCodec.of(
                (buf, msg) -> {
                    ByteBufCodecs.VAR_INT.encode(buf, msg.user());
                    buf.writeInt(msg.target());
                    buf.writeFloat(msg.x());
                    buf.writeFloat(msg.y());
                    buf.writeFloat(msg.z());
                    ByteBufCodecs.STRING_UTF8.encode(buf, msg.animation());
                    ByteBufCodecs.STRING_UTF8.encode(buf, msg.effect());
                    ByteBufCodecs.VAR_INT.encode(buf, msg.duration());
                    ByteBufCodecs.VAR_INT.encode(buf, msg.delay());
                    // A negative hit is clamped to 0 on write, so the client never receives one.
                    // Duration and delay are not clamped.
                    ByteBufCodecs.VAR_INT.encode(buf, Math.max(0, msg.hit()));
                },
                buf -> new FieldMove(
                        ByteBufCodecs.VAR_INT.decode(buf),
                        buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf)));

        @Override
        public CustomPacketPayload.Type<FieldMove> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound. The attacker is a fixed int, and the whole record goes to FieldView.hit.
     */
    public record FieldHit(int entity, int attacker, int react) implements CustomPacketPayload {

        /**
         * CUT, RECOIL and FAINT each occupy a distinct bit, so they can be combined with |; for
         * example, CUT | FAINT is 5.
         */
        public static final int CUT = 1;
        public static final int RECOIL = 2;

        public static final int FAINT = 4;

        public static final CustomPacketPayload.Type<FieldHit> TYPE = new CustomPacketPayload.Type<>(id("field_hit"));
        public static final StreamCodec<ByteBuf, FieldHit> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FieldHit::entity,
                ByteBufCodecs.INT, FieldHit::attacker,
                ByteBufCodecs.VAR_INT, FieldHit::react,
                FieldHit::new);

        @Override
        public CustomPacketPayload.Type<FieldHit> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound area description. shape takes ROUND or LINE, and the seven floats and the tick
     * count are passed as sent to FieldView.area.
     */
    public record FieldArea(int owner, int shape, float x, float y, float z, float yaw, float size, float width,
            float inner, int ticks)
            implements CustomPacketPayload {

        public static final int ROUND = 0;
        public static final int LINE = 1;

        public static final CustomPacketPayload.Type<FieldArea> TYPE = new CustomPacketPayload.Type<>(id("field_area"));

        /**
         * Hand-written codec with the same field order as the record: two VarInts, seven floats,
         * then a VarInt. Decoding relies on left-to-right argument evaluation, as FieldMove does.
         */
        public static final StreamCodec<ByteBuf, FieldArea> CODEC = StreamCodec.of(
                (buf, msg) -> {
                    ByteBufCodecs.VAR_INT.encode(buf, msg.owner());
                    ByteBufCodecs.VAR_INT.encode(buf, msg.shape());
                    buf.writeFloat(msg.x());
                    buf.writeFloat(msg.y());
                    buf.writeFloat(msg.z());
                    buf.writeFloat(msg.yaw());
                    buf.writeFloat(msg.size());
                    buf.writeFloat(msg.width());
                    buf.writeFloat(msg.inner());
                    ByteBufCodecs.VAR_INT.encode(buf, msg.ticks());
                },
                buf -> new FieldArea(
                        ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                        buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        ByteBufCodecs.VAR_INT.decode(buf)));

        @Override
        public CustomPacketPayload.Type<FieldArea> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound. The flag and the boss VarInt are unpacked and passed to FieldView.state.
     */
    public record FieldState(boolean on, int boss) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<FieldState> TYPE = new CustomPacketPayload.Type<>(
                id("field_state"));
        public static final StreamCodec<ByteBuf, FieldState> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, FieldState::on,
                ByteBufCodecs.VAR_INT, FieldState::boss,
                FieldState::new);

        @Override
        public CustomPacketPayload.Type<FieldState> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound. The single entity id goes to FieldView.partner.
     */
    public record FieldPartner(int entity) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<FieldPartner> TYPE = new CustomPacketPayload.Type<>(
                id("field_partner"));
        public static final StreamCodec<ByteBuf, FieldPartner> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FieldPartner::entity,
                FieldPartner::new);

        @Override
        public CustomPacketPayload.Type<FieldPartner> type() {
            return TYPE;
        }
    }

    public record FieldSay(Component text) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<FieldSay> TYPE = new CustomPacketPayload.Type<>(id("field_say"));
        /**
         * Uses ComponentSerialization.TRUSTED_STREAM_CODEC, which needs a RegistryFriendlyByteBuf,
         * so this codec is typed on that buffer rather than on a plain ByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FieldSay> CODEC = StreamCodec
                .composite(
                        ComponentSerialization.TRUSTED_STREAM_CODEC, FieldSay::text,
                        FieldSay::new);

        @Override
        public CustomPacketPayload.Type<FieldSay> type() {
            return TYPE;
        }
    }

    /**
     * Server-bound. The order value reaches Field.onOrder with the sender, unchecked here.
     */
    public record FieldOrder(int order) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<FieldOrder> TYPE = new CustomPacketPayload.Type<>(
                id("field_order"));
        public static final StreamCodec<ByteBuf, FieldOrder> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FieldOrder::order,
                FieldOrder::new);

        @Override
        public CustomPacketPayload.Type<FieldOrder> type() {
            return TYPE;
        }
    }

    /**
     * Server-bound. The arrow and target ids are VarInts, followed by a position and a velocity as
     * six floats, and the whole record is handed to Field.onShot.
     */
    public record FieldShot(int arrow, int target, float x, float y, float z, float vx, float vy, float vz)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<FieldShot> TYPE = new CustomPacketPayload.Type<>(
                id("field_shot"));

        /**
         * Encoder and decoder must keep the same order: arrow, target, x, y, z, vx, vy, vz.
         */
        public static final StreamCodec<ByteBuf, FieldShot> CODEC = StreamCodec.of(
                (buf, msg) -> {
                    ByteBufCodecs.VAR_INT.encode(buf, msg.arrow());
                    ByteBufCodecs.VAR_INT.encode(buf, msg.target());
                    buf.writeFloat(msg.x());
                    buf.writeFloat(msg.y());
                    buf.writeFloat(msg.z());
                    buf.writeFloat(msg.vx());
                    buf.writeFloat(msg.vy());
                    buf.writeFloat(msg.vz());
                },
                buf -> new FieldShot(
                        ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                        buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat()));

        @Override
        public CustomPacketPayload.Type<FieldShot> type() {
            return TYPE;
        }
    }

    /**
     * Server-bound. Three VarInts, with the record passed whole to Field.onStrike.
     */
    public record FieldStrike(int target, int animation, int phase) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<FieldStrike> TYPE = new CustomPacketPayload.Type<>(
                id("field_strike"));

        public static final StreamCodec<ByteBuf, FieldStrike> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, FieldStrike::target,
                ByteBufCodecs.VAR_INT, FieldStrike::animation,
                ByteBufCodecs.VAR_INT, FieldStrike::phase,
                FieldStrike::new);

        @Override
        public CustomPacketPayload.Type<FieldStrike> type() {
            return TYPE;
        }
    }

    /**
     * Server-bound slot index. It is only acted on when the sender resolves to a ServerPlayer.
     */
    public record TowerCast(int slot) implements CustomPacketPayload {
        public static final Type<TowerCast> TYPE = new Type<>(id("tower_cast"));
        public static final StreamCodec<ByteBuf, TowerCast> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TowerCast::slot,
                TowerCast::new);

        @Override
        public Type<TowerCast> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound tower status: mana and max, up to 8 slots (the list codec rejects more), then
     * two floats.
     */
    public record TowerState(int mana, int max, List<Slot> slots, float jump, float map)
            implements CustomPacketPayload {

        /**
         * One slot entry: a type string followed by three VarInt counters, in this wire order.
         */
        public record Slot(String type, int left, int total, int cost) {

            public static final StreamCodec<ByteBuf, Slot> CODEC = StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, Slot::type,
                    ByteBufCodecs.VAR_INT, Slot::left,
                    ByteBufCodecs.VAR_INT, Slot::total,
                    ByteBufCodecs.VAR_INT, Slot::cost,
                    Slot::new);
        }

        public static final Type<TowerState> TYPE = new Type<>(id("tower_state"));
        public static final StreamCodec<ByteBuf, TowerState> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, TowerState::mana,
                ByteBufCodecs.VAR_INT, TowerState::max,
                Slot.CODEC.apply(ByteBufCodecs.list(8)), TowerState::slots,
                ByteBufCodecs.FLOAT, TowerState::jump,
                ByteBufCodecs.FLOAT, TowerState::map,
                TowerState::new);

        @Override
        public Type<TowerState> type() {
            return TYPE;
        }
    }

    /**
     * Client-bound. There are at most 8 tips, each with at most 16 lines, and both caps are
     * enforced by the list codecs.
     */
    public record TowerBody(float stamina, float max, List<Tip> tips) implements CustomPacketPayload {

        public record Tip(String id, List<String> lines) {
            public static final StreamCodec<ByteBuf, Tip> CODEC = StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, Tip::id,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(16)), Tip::lines,
                    Tip::new);
        }

        public static final Type<TowerBody> TYPE = new Type<>(id("tower_body"));
        public static final StreamCodec<ByteBuf, TowerBody> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, TowerBody::stamina,
                ByteBufCodecs.FLOAT, TowerBody::max,
                Tip.CODEC.apply(ByteBufCodecs.list(8)), TowerBody::tips,
                TowerBody::new);

        @Override
        public Type<TowerBody> type() {
            return TYPE;
        }
    }

    /**
     * Registers every payload under protocol version "7". optional() lets a connection proceed
     * even if the other side lacks these channels, which is why outgoing sends are gated by
     * reaches.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("7").optional();
        registrar.playToServer(
                SetRoam.TYPE, SetRoam.CODEC,
                (msg, ctx) -> Roam.onSetRoam(msg.roam(), msg.serial(), ctx.player()));
        registrar.playToServer(
                Settled.TYPE, Settled.CODEC,
                (msg, ctx) -> Settle.onSettled(ctx.player()));
        registrar.playToServer(
                SkipEvolve.TYPE, SkipEvolve.CODEC,
                (msg, ctx) -> EvolveSkip.onSkip(msg.pokemon(), ctx.player()));
        registrar.playToServer(
                FieldOrder.TYPE, FieldOrder.CODEC,
                (msg, ctx) -> local.irochibattle.field.Field.onOrder(ctx.player(), msg.order()));
        registrar.playToServer(
                FieldShot.TYPE, FieldShot.CODEC,
                (msg, ctx) -> local.irochibattle.field.Field.onShot(ctx.player(), msg));
        registrar.playToServer(
                FieldStrike.TYPE, FieldStrike.CODEC,
                (msg, ctx) -> local.irochibattle.field.Field.onStrike(ctx.player(), msg));
        registrar.playToServer(
                TowerCast.TYPE, TowerCast.CODEC,
                (msg, ctx) -> {
                    // ctx.player() is not typed as ServerPlayer, but Tower.onCast needs one, so
                    // the pattern check narrows it. A sender of any other type is ignored.
                    if (ctx.player() instanceof ServerPlayer p) {
                        Tower.onCast(p, msg.slot());
                    }
                });
        registrar.playToClient(
                RoamState.TYPE, RoamState.CODEC,
                (msg, ctx) -> FreeView.onRoamState(msg.battle(), msg.roam(), msg.serial()));
        registrar.playToClient(
                Recalled.TYPE, Recalled.CODEC,
                (msg, ctx) -> Linger.recalled(msg.entity(), msg.owner()));
        registrar.playToClient(
                Leaving.TYPE, Leaving.CODEC,
                (msg, ctx) -> Linger.leaving(msg.entity(), msg.fainted(), msg.trainer()));
        registrar.playToClient(
                SentOut.TYPE, SentOut.CODEC,
                (msg, ctx) -> Visuals.sentOut(msg.entity(), msg.hand() ? msg.trainer() : -1, msg.delay()));
        registrar.playToClient(
                RankState.TYPE, RankState.CODEC,
                (msg, ctx) -> Ranks.receive(msg));
        registrar.playToClient(
                ViewFx.TYPE, ViewFx.CODEC,
                (msg, ctx) -> Views.start(msg.packet()));
        registrar.playToClient(
                ViewOpen.TYPE, ViewOpen.CODEC,
                (msg, ctx) -> Views.opened(msg.battle(), msg.pokemon()));
        registrar.playToClient(
                ViewEnd.TYPE, ViewEnd.CODEC,
                (msg, ctx) -> Views.ended(msg.battle()));
        registrar.playToClient(
                FieldMove.TYPE, FieldMove.CODEC,
                (msg, ctx) -> FieldView.move(msg));
        registrar.playToClient(
                FieldHit.TYPE, FieldHit.CODEC,
                (msg, ctx) -> FieldView.hit(msg));
        registrar.playToClient(
                FieldArea.TYPE, FieldArea.CODEC,
                (msg, ctx) -> FieldView.area(msg));
        registrar.playToClient(
                FieldState.TYPE, FieldState.CODEC,
                (msg, ctx) -> FieldView.state(msg.on(), msg.boss()));
        registrar.playToClient(
                FieldPartner.TYPE, FieldPartner.CODEC,
                (msg, ctx) -> FieldView.partner(msg.entity()));
        registrar.playToClient(
                FieldSay.TYPE, FieldSay.CODEC,
                (msg, ctx) -> FieldView.say(msg.text()));
        registrar.playToClient(
                TowerState.TYPE, TowerState.CODEC,
                (msg, ctx) -> TowerView.state(msg));
        registrar.playToClient(
                TowerBody.TYPE, TowerBody.CODEC,
                (msg, ctx) -> TowerView.body(msg));
    }

    /**
     * True only when the player has a live connection and that connection negotiated the channel
     * for this payload type. The cast reaches NeoForge's hasChannel extension on the packet
     * listener.
     */
    public static boolean reaches(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && ((ICommonPacketListener) player.connection).hasChannel(type);
    }

    /**
     * Drops the payload without any error when reaches is false, so callers need no channel check
     * of their own.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (reaches(player, payload.type())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Sends to every player whose view includes the entity's chunk, each through send so players
     * without the channel are skipped. On a client-side level nothing is sent.
     */
    public static void near(Entity entity, CustomPacketPayload payload) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(entity.chunkPosition(), false)) {
            send(player, payload);
        }
    }
}

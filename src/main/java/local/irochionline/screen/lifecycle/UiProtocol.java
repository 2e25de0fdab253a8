/*
 * Defines the two custom payloads of the UI session protocol and registers their handlers. Event
 * travels from server to client and wraps a vanilla container packet, a Pixelmon OpenScreenPacket,
 * or a bare acknowledgement. Action travels from client to server and carries a click, a menu
 * request, a command or a cancel. Both tag each message with flow, screen and request numbers so
 * each side can tell which session and which request it belongs to. Received payloads are moved to
 * the game thread: Events go to UiClient.receive, and Actions go to UiSessionServer.accept only
 * when the sender is a ServerPlayer.
 */
package local.irochionline.screen.lifecycle;

import com.pixelmonmod.pixelmon.comm.packetHandlers.OpenScreenPacket;

import local.irochionline.screen.MenuRequest;
import local.irochionline.screen.lifecycle.client.UiClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * UI 会话协议。服务端对每个请求以 ACK 作答，无论成功或失败。
 */
@EventBusSubscriber(modid = "irochionline")
public final class UiProtocol {
    private UiProtocol() {
    }

    /**
     * Event operation codes are written as a VarInt after the header and select the codec that
     * reads the body, so both sides must agree on these values.
     */
    public static final int OPEN = 0;
    public static final int UPDATE = 1;
    public static final int CLOSE = 2;
    public static final int CONTENT = 3;
    public static final int SLOT = 4;
    public static final int DATA = 5;
    public static final int FOREIGN = 6;
    public static final int ACK = 7;

    /**
     * Action operation codes are numbered separately from the Event codes above; CLICK and OPEN
     * can both be 0 because each payload type decodes only its own set.
     */
    public static final int CLICK = 0;
    public static final int REQUEST = 1;
    public static final int COMMAND = 2;
    public static final int CANCEL = 3;

    /**
     * intent is the last record component but is written fourth on the wire, before operation;
     * body's type is implied by operation and is null for ACK.
     */
    public record Event(long flow, long screen, long request, int operation, Object body, long intent) implements CustomPacketPayload {
        /**
         * Messages built without an intent, such as ACKs, get intent 0.
         */
        public Event(long flow, long screen, long request, int operation, Object body) {
            this(flow, screen, request, operation, body, 0L);
        }
        public static final Type<Event> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "ui_event"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Event> CODEC = new StreamCodec<>() {
            @Override
            public Event decode(RegistryFriendlyByteBuf input) {
                long flow = input.readVarLong();
                long screen = input.readVarLong();
                long request = input.readVarLong();
                long intent = input.readVarLong();
                int operation = input.readVarInt();
                // An unknown code throws here rather than guessing how many body bytes follow.
                Object body = switch (operation) {
                    case OPEN, UPDATE -> ClientboundOpenScreenPacket.STREAM_CODEC.decode(input);
                    case CLOSE -> ClientboundContainerClosePacket.STREAM_CODEC.decode(input);
                    case CONTENT -> ClientboundContainerSetContentPacket.STREAM_CODEC.decode(input);
                    case SLOT -> ClientboundContainerSetSlotPacket.STREAM_CODEC.decode(input);
                    case DATA -> ClientboundContainerSetDataPacket.STREAM_CODEC.decode(input);
                    case FOREIGN -> {
                        // The Pixelmon packet fills itself from the buffer instead of exposing a
                        // StreamCodec, so an empty instance is created first.
                        OpenScreenPacket packet = new OpenScreenPacket();
                        packet.decode(input);
                        yield packet;
                    }
                    case ACK -> null;
                    default -> throw new IllegalArgumentException("UI operation");
                };
                return new Event(flow, screen, request, operation, body, intent);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, Event value) {
                output.writeVarLong(value.flow);
                output.writeVarLong(value.screen);
                output.writeVarLong(value.request);
                output.writeVarLong(value.intent);
                output.writeVarInt(value.operation);
                switch (value.operation) {
                    case OPEN, UPDATE -> ClientboundOpenScreenPacket.STREAM_CODEC.encode(output, (ClientboundOpenScreenPacket) value.body);
                    case CLOSE -> ClientboundContainerClosePacket.STREAM_CODEC.encode(output, (ClientboundContainerClosePacket) value.body);
                    case CONTENT -> ClientboundContainerSetContentPacket.STREAM_CODEC.encode(output, (ClientboundContainerSetContentPacket) value.body);
                    case SLOT -> ClientboundContainerSetSlotPacket.STREAM_CODEC.encode(output, (ClientboundContainerSetSlotPacket) value.body);
                    case DATA -> ClientboundContainerSetDataPacket.STREAM_CODEC.encode(output, (ClientboundContainerSetDataPacket) value.body);
                    case FOREIGN -> ((OpenScreenPacket) value.body).encode(output);
                    // An ACK consists of the header alone.
                    case ACK -> {
                    }
                    default -> throw new IllegalArgumentException("UI operation");
                }
            }
        };

        @Override
        public Type<Event> type() {
            return TYPE;
        }
    }

    /**
     * Client-to-server counterpart of Event, without intent; flow, screen and request are the
     * values UiSessionServer.accept checks before acting.
     */
    public record Action(long flow, long screen, long request, int operation, Object body) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "ui_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = new StreamCodec<>() {
            @Override
            public Action decode(RegistryFriendlyByteBuf input) {
                long flow = input.readVarLong();
                long screen = input.readVarLong();
                long request = input.readVarLong();
                int operation = input.readVarInt();
                Object body = switch (operation) {
                    case CLICK -> ServerboundContainerClickPacket.STREAM_CODEC.decode(input);
                    case REQUEST -> MenuRequest.CODEC.decode(input);
                    // Command text is capped at 256 characters on both read and write, so a longer
                    // string fails to encode or decode.
                    case COMMAND -> input.readUtf(256);
                    case CANCEL -> null;
                    default -> throw new IllegalArgumentException("UI action");
                };
                return new Action(flow, screen, request, operation, body);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, Action value) {
                output.writeVarLong(value.flow);
                output.writeVarLong(value.screen);
                output.writeVarLong(value.request);
                output.writeVarInt(value.operation);
                switch (value.operation) {
                    case CLICK -> ServerboundContainerClickPacket.STREAM_CODEC.encode(output, (ServerboundContainerClickPacket) value.body);
                    case REQUEST -> MenuRequest.CODEC.encode(output, (MenuRequest) value.body);
                    case COMMAND -> output.writeUtf((String) value.body, 256);
                    case CANCEL -> {
                    }
                    default -> throw new IllegalArgumentException("UI action");
                }
            }
        };

        @Override
        public Type<Action> type() {
            return TYPE;
        }
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("psc-ui-12");
        registrar.playToClient(Event.TYPE, Event.CODEC,
                (payload, context) -> context.enqueueWork(() -> UiClient.receive(payload, context.connection())));
        registrar.playToServer(Action.TYPE, Action.CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // An Action whose context has no ServerPlayer is dropped.
                    if (context.player() instanceof ServerPlayer player) {
                        UiSessionServer.accept(player, payload);
                    }
                }));
    }
}

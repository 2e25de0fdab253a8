/*
 * Lets the client learn, from the server, which slots of its open container menu carry click
 * actions, and caches that answer. The client sends a Request with the container id and its
 * current screen id. On its main thread, the server checks that both still match the player,
 * inspects the menu and replies with a State. The client keeps that State only if it arrived on
 * the current connection for the same screen, and clickable answers from it. request clears the
 * cache before asking, while refresh keeps the old answer until the new one lands.
 */
package local.irochionline.screen;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import local.irochionline.screen.lifecycle.UiSessionServer;
import local.irochionline.screen.lifecycle.client.UiClient;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Small server-authoritative view of the addon menus' custom click grid. */
@EventBusSubscriber(modid = "irochionline")
public final class AddonMenuProbe {
    /**
     * Last accepted reply, or null when no answer is known; volatile so a read sees the newest
     * write.
     */
    private static volatile State clientState;

    private AddonMenuProbe() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payloads are registered under this version string, so the client and server must
        // register the same one.
        PayloadRegistrar registrar = event.registrar("psc-ui-16");
        // The handler is deferred with enqueueWork so that the checks and the menu inspection run
        // on the main thread.
        registrar.playToServer(Request.TYPE, Request.CODEC, (request, ctx) -> ctx.enqueueWork(() -> {
            // Mismatched requests are dropped without a reply: the player must be alive, still
            // have that container open, and have the same session screen the client reported.
            if (ctx.player() instanceof ServerPlayer player
                    && player.isAlive()
                    && player.containerMenu.containerId == request.containerId()
                    && UiSessionServer.screen(player) == request.screen()) {
                State state = inspect(player.containerMenu);
                // inspect always returns screen 0, so the reply copies the requested screen id to
                // let the client match it.
                PacketDistributor.sendToPlayer(player,
                    new State(state.containerId(), request.screen(), state.authoritative(), state.left(), state.right()));
            }
        }));
        registrar.playToClient(State.TYPE, State.CODEC, (state, ctx) -> {
            // Skips the client-only Minecraft access when this code is running on a dedicated
            // server.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ctx.enqueueWork(() -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    // Discards replies from an earlier connection, or for a screen the client has
                    // since left.
                    if (minecraft.getConnection() != null
                            && minecraft.getConnection().getConnection() == ctx.connection()
                            && UiClient.screenId() == state.screen()) {
                        clientState = state;
                    }
                });
            }
        });
    }

    /**
     * Clears the cached answer first, so clickable returns null until the fresh reply is accepted;
     * does nothing off the client.
     */
    public static void request(int containerId) {
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        clientState = null;
        PacketDistributor.sendToServer(new Request(containerId, UiClient.screenId()));
    }

    /**
     * Unlike request, leaves the previous answer in place while the new one is in flight.
     */
    public static void refresh(int containerId) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            PacketDistributor.sendToServer(new Request(containerId, UiClient.screenId()));
        }
    }

    /**
     * Returns null when the answer is unknown (no reply, another container, another screen, or a
     * non-authoritative scan). Example: a state for container 3 with left {11, 15} gives true for
     * (3, 15), false for (3, 12) and null for (4, 15).
     */
    public static Boolean clickable(int containerId, int slot) {
        State state = clientState;
        if (state == null
                || state.containerId() != containerId
                || state.screen() != UiClient.screenId()
                || !state.authoritative()) {
            return null;
        }
        return contains(state.left(), slot) || contains(state.right(), slot);
    }

    /**
     * Chooses by exact runtime class name: one class gets a fixed list, classes outside the prefix
     * get an empty non-authoritative result, and the rest are scanned.
     */
    private static State inspect(AbstractContainerMenu menu) {
        String type = menu.getClass().getName();
        if (type.equals("dev.iamspin.titans.ui.ShopConfirmationMenu")) {
            return new State(menu.containerId, 0, true, new int[] { 11, 15 }, new int[0]);
        }
        if (!type.startsWith("dev.iamspin.titans.")) {
            return new State(menu.containerId, 0, false, new int[0], new int[0]);
        }
        return inspectActionMaps(menu);
    }

    /**
     * Walks the class and its superclasses up to Object. Collects the Integer keys with Runnable
     * values from every Map field whose lower-cased name contains "action"; names containing
     * "right" fill right, others fill left. TreeSet sorts the keys and drops duplicates.
     */
    private static State inspectActionMaps(AbstractContainerMenu menu) {
        TreeSet<Integer> left = new TreeSet<>();
        TreeSet<Integer> right = new TreeSet<>();
        boolean found = false;
        boolean failed = false;
        for (Class<?> type = menu.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName().toLowerCase(Locale.ROOT);
                if (!Map.class.isAssignableFrom(field.getType()) || !name.contains("action")) continue;
                try {
                    field.setAccessible(true);
                    // A field holding null is skipped and does not set found.
                    if (field.get(menu) instanceof Map<?, ?> map) {
                        found = true;
                        TreeSet<Integer> target = name.contains("right") ? right : left;
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            if (entry.getKey() instanceof Integer slot && entry.getValue() instanceof Runnable) {
                                target.add(slot);
                            }
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    // A failure marks the whole result non-authoritative, but the remaining fields
                    // are still scanned.
                    failed = true;
                }
            }
        }
        // Authoritative only if at least one map was read and none failed; one readable map plus
        // one inaccessible field gives false, though the slots are still sent.
        return new State(menu.containerId, 0, found && !failed, toArray(left), toArray(right));
    }

    private static int[] toArray(Set<Integer> values) {
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    private static boolean contains(int[] values, int wanted) {
        for (int value : values) if (value == wanted) return true;
        return false;
    }

    /**
     * Rejects a negative count or one above 128 before allocating, so a malformed packet fails
     * decoding instead of creating a large array.
     */
    private static int[] readSlots(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count < 0 || count > 128) throw new IllegalArgumentException("slot count");
        int[] result = new int[count];
        for (int i = 0; i < count; i++) result[i] = buf.readVarInt();
        return result;
    }

    /**
     * Writes the length prefix that readSlots expects.
     */
    private static void writeSlots(RegistryFriendlyByteBuf buf, int[] slots) {
        buf.writeVarInt(slots.length);
        for (int slot : slots) buf.writeVarInt(slot);
    }

    public record Request(int containerId, long screen) implements CustomPacketPayload {
        static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "addon_menu_probe"));
        static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = new StreamCodec<>() {
            @Override public Request decode(RegistryFriendlyByteBuf buf) {
                return new Request(buf.readVarInt(), buf.readVarLong());
            }

            @Override public void encode(RegistryFriendlyByteBuf buf, Request request) {
                buf.writeVarInt(request.containerId);
                buf.writeVarLong(request.screen);
            }
        };

        @Override public Type<Request> type() { return TYPE; }
    }

    public record State(int containerId, long screen, boolean authoritative, int[] left, int[] right)
            implements CustomPacketPayload {
        static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "addon_menu_state"));
        static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = new StreamCodec<>() {
            @Override public State decode(RegistryFriendlyByteBuf buf) {
                // Reads in the same order as encode writes: id, screen, flag, left, right.
                return new State(buf.readVarInt(), buf.readVarLong(), buf.readBoolean(), readSlots(buf), readSlots(buf));
            }

            @Override public void encode(RegistryFriendlyByteBuf buf, State state) {
                buf.writeVarInt(state.containerId);
                buf.writeVarLong(state.screen);
                buf.writeBoolean(state.authoritative);
                writeSlots(buf, state.left);
                writeSlots(buf, state.right);
            }
        };

        @Override public Type<State> type() { return TYPE; }
    }
}

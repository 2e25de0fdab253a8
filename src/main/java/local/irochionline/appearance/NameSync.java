/*
 * Defines a server-to-client packet that pairs a player with a display name and a badge string,
 * and registers its handler. The codec writes the three strings in player, name, badge order and
 * rebuilds the record from them. On the client the handler queues a task passing the payload to
 * NameTags.
 */
package local.irochionline.appearance;

import local.irochionline.IrochiOnline;
import local.irochionline.appearance.client.NameTags;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = IrochiOnline.MOD_ID)
public final class NameSync {
    private NameSync() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar(IrochiOnline.NETWORK_VERSION).playToClient(State.TYPE, State.CODEC, (payload, context) -> {
            // Nothing happens unless running on the client dist; there the update is deferred
            // through the context's work queue.
            if (FMLEnvironment.dist == Dist.CLIENT) context.enqueueWork(() -> NameTags.accept(payload));
        });
    }

    /**
     * All three fields are plain UTF-8 strings, each capped at the standard STRING_UTF8 length.
     */
    public record State(String player, String name, String badge) implements CustomPacketPayload {
        public static final Type<NameSync.State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(IrochiOnline.MOD_ID, "name_sync"));
        /**
         * Wire order follows the getter order here, so reordering these lines changes the packet
         * layout for both sides.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, NameSync.State> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, NameSync.State::player,
                ByteBufCodecs.STRING_UTF8, NameSync.State::name,
                ByteBufCodecs.STRING_UTF8, NameSync.State::badge,
                NameSync.State::new);

        @Override
        public Type<NameSync.State> type() {
            return TYPE;
        }
    }
}

/*
 * Defines a server-to-client packet that carries, for one player, whether each of the four armor
 * slots is shown, and registers its handler. The composite codec writes the player string followed
 * by four booleans in head, chest, legs, feet order and rebuilds the record through its
 * constructor. On the client the handler queues a task that hands the payload to ArmorVisibility.
 */
package local.irochionline.appearance;

import local.irochionline.IrochiOnline;
import local.irochionline.appearance.client.ArmorVisibility;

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
public final class ArmorVisibilitySync {
    private ArmorVisibilitySync() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar(IrochiOnline.NETWORK_VERSION).playToClient(State.TYPE, State.CODEC, (payload, context) -> {
            // The client-only work is queued through the context, and on any non-client dist the
            // payload is dropped without effect.
            if (FMLEnvironment.dist == Dist.CLIENT) context.enqueueWork(() -> ArmorVisibility.accept(payload));
        });
    }

    /**
     * One flag per armor slot; the record always carries all four, so a receiver replaces the
     * whole state rather than toggling one slot.
     */
    public record State(String player,
                        boolean head,
                        boolean chest,
                        boolean legs,
                        boolean feet) implements CustomPacketPayload {
        public static final Type<ArmorVisibilitySync.State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(IrochiOnline.MOD_ID, "armor_visibility"));
        /**
         * The getter order in the composite defines the wire order, so adding a slot means
         * inserting both a codec and a getter in matching position and a constructor parameter in
         * the same place.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArmorVisibilitySync.State> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ArmorVisibilitySync.State::player,
                ByteBufCodecs.BOOL, ArmorVisibilitySync.State::head,
                ByteBufCodecs.BOOL, ArmorVisibilitySync.State::chest,
                ByteBufCodecs.BOOL, ArmorVisibilitySync.State::legs,
                ByteBufCodecs.BOOL, ArmorVisibilitySync.State::feet,
                ArmorVisibilitySync.State::new);

        @Override
        public Type<ArmorVisibilitySync.State> type() {
            return TYPE;
        }
    }
}

/*
 * Defines a server-to-client packet describing one player's cosmetic slots as nine strings and
 * registers its handler. The codec writes and reads the fields in one fixed order, with the
 * disguise field using a wider length limit than the rest. On the client each received payload is
 * queued as work that passes it first to Wearables and then to Companions, so both see the same
 * snapshot in that order.
 */
package local.irochionline.appearance;

import io.netty.buffer.ByteBuf;

import local.irochionline.IrochiOnline;
import local.irochionline.appearance.client.Companions;
import local.irochionline.appearance.client.Wearables;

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
public final class AppearanceSync {
    private AppearanceSync() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Registered as play-to-client only, so the server sends this payload and only the client
        // side acts on it.
        event.registrar(IrochiOnline.NETWORK_VERSION).playToClient(Equipment.TYPE, Equipment.CODEC, (payload, context) -> {
            // The dist check means a server receiving the registration never reaches the client
            // classes; the two accept calls run together inside one queued task.
            if (FMLEnvironment.dist == Dist.CLIENT) context.enqueueWork(() -> {
                Wearables.accept(payload);
                Companions.accept(payload);
            });
        });
    }

    /**
     * Each string identifies the player and the content of one cosmetic slot; the record is the
     * whole appearance state sent at once rather than a per-slot change.
     */
    public record Equipment(String player,
                            String head,
                            String back,
                            String hand,
                            String pokemon,
                            String pet,
                            String disguise,
                            String wings,
                            String aura) implements CustomPacketPayload {
        public static final Type<AppearanceSync.Equipment> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(IrochiOnline.MOD_ID, "appearance"));
        /**
         * Plain STRING_UTF8 caps each string at the vanilla default of 32767 characters.
         */
        private static final StreamCodec<ByteBuf, String> TEXT = ByteBufCodecs.STRING_UTF8;
        // The disguise field carries serialized data and needs a larger length limit than plain text.
        private static final StreamCodec<ByteBuf, String> NBT = ByteBufCodecs.stringUtf8(1 << 18);
        public static final StreamCodec<RegistryFriendlyByteBuf, AppearanceSync.Equipment> CODEC = StreamCodec.of(
                (buffer, value) -> {
                    TEXT.encode(buffer, value.player);
                    TEXT.encode(buffer, value.head);
                    TEXT.encode(buffer, value.back);
                    TEXT.encode(buffer, value.hand);
                    TEXT.encode(buffer, value.pokemon);
                    TEXT.encode(buffer, value.pet);
                    NBT.encode(buffer, value.disguise);
                    TEXT.encode(buffer, value.wings);
                    TEXT.encode(buffer, value.aura);
                },
                buffer -> new AppearanceSync.Equipment(
                        TEXT.decode(buffer), TEXT.decode(buffer), TEXT.decode(buffer), TEXT.decode(buffer),
                        TEXT.decode(buffer), TEXT.decode(buffer), NBT.decode(buffer), TEXT.decode(buffer),
                        TEXT.decode(buffer)));

        @Override
        public Type<AppearanceSync.Equipment> type() {
            return TYPE;
        }
    }
}

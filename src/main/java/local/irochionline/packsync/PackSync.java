/*
 * Declares the play-to-client payload that tells a client which UI resource pack to use: its URL,
 * SHA-1 hex string and size in bytes. PackSyncServer sends it on login. On receipt, the handler
 * passes it to PackSyncClient, which downloads the pack and applies it.
 */
package local.irochionline.packsync;

import local.irochionline.packsync.client.PackSyncClient;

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
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "irochionline")
public final class PackSync {
	private PackSync() {
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// NeoForge compares this version string between client and server during channel
		// negotiation, so a change to the codec below should come with a new string.
		PayloadRegistrar r = event.registrar("psc-ui-12");
		r.playToClient(Info.TYPE, Info.CODEC, (payload, context) -> {
			// The dist check keeps a dedicated server from running client-only code if it ever
			// sees this payload.
			if (FMLEnvironment.dist == Dist.CLIENT) PackSyncClient.onInfo(payload, context.connection());
		});
	}

	public record Info(String url, String sha1, long size) implements CustomPacketPayload {
		public static final Type<Info> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "pack_info"));
		/**
		 * The wire order is url, sha1, then size as a variable-length long, and both sides must
		 * agree on it; adding or reordering fields changes the format.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Info> CODEC = StreamCodec.composite(
				ByteBufCodecs.STRING_UTF8, Info::url,
				ByteBufCodecs.STRING_UTF8, Info::sha1,
				ByteBufCodecs.VAR_LONG, Info::size,
				Info::new
		);

		@Override
		public Type<Info> type() {
			return TYPE;
		}
	}
}

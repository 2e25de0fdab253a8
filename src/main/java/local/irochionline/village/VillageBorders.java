/*
 * Carries the village areas of a server to the client as one payload: a list of areas, each with
 * an ownership flag and packed chunk keys. The payload is registered for server-to-client play. On
 * the physical client the handler defers the data to the main thread and hands it to
 * VillageWall.accept.
 */
package local.irochionline.village;

import java.util.List;

import local.irochionline.village.client.VillageWall;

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
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "irochionline")
public final class VillageBorders {
	private VillageBorders() {}

	public record Area(boolean own, long[] chunks) {
		/**
		 * Writes the flag first and the long array second; the decoder must read in that same
		 * order.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Area> CODEC =
				StreamCodec.of(
						(buffer, area) -> {
							buffer.writeBoolean(area.own());
							buffer.writeLongArray(area.chunks());
						},
						buffer -> new Area(buffer.readBoolean(), buffer.readLongArray()));
	}

	/** 이 서버의 동네 구역들(내 것 = 금색, 남의 것 = 붉은색). */
	public record State(List<Area> areas) implements CustomPacketPayload {
		public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline",
				"village_borders"));
		/**
		 * Reuses the Area codec for each element of the list and maps the list to and from State.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC =
				Area.CODEC.apply(ByteBufCodecs.list()).map(State::new, State::areas);

		@Override
		public Type<State> type() {
			return TYPE;
		}
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		event.registrar("psc-ui-16")
				.playToClient(
						State.TYPE,
						State.CODEC,
						(State payload, IPayloadContext context) -> {
							// The check keeps the client-only VillageWall from being touched on a
							// server. enqueueWork moves accept onto the main thread, where the
							// renderer reads the same static state.
							if (FMLEnvironment.dist == Dist.CLIENT) {
								context.enqueueWork(() -> VillageWall.accept(payload));
							}
						});
	}
}

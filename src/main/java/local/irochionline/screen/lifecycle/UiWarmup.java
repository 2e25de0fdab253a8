/*
 * Handles the server side of a screen-warmup handshake and defines the three custom payloads it
 * uses. The client sends an `Open` intent with an id. The server checks that id against a
 * per-player high-water mark in `LAST`, then checks the player's state, and then either replies
 * with `Denied` or registers the intent with `UiSessionServer`. When it registers the intent, it
 * also passes a recheck callback that, when run, cancels the intent and denies it if the player no
 * longer qualifies or `opener` rejects them. `Snapshot` carries a screen-open packet plus an item
 * list to the client, which hands it to `UiPreviewClient`.
 */
package local.irochionline.screen.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import local.irochionline.screen.lifecycle.client.UiPreviewClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/// Warmup of a screen requested by the client: the server accepts an open
/// intent only while the player is alive, not spectating, sneaking and has
/// only the player inventory open, and answers with `Denied` otherwise.
/// Cancelling an intent releases it on the server.
@EventBusSubscriber(modid = "irochionline")
public final class UiWarmup {
	public record Denied(long id) implements CustomPacketPayload {
		public static final Type<Denied> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "ui_open_denied"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Denied> CODEC =
			new StreamCodec<>() {
				@Override
				public Denied decode(RegistryFriendlyByteBuf buffer) {
					return new Denied(buffer.readVarLong());
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buffer, Denied packet) {
					buffer.writeVarLong(packet.id);
				}
			};
		@Override
		public Type<Denied> type() {
			return TYPE;
		}
	}

	public record Open(long id, boolean cancel) implements CustomPacketPayload {
		public static final Type<Open> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "ui_open"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC =
			new StreamCodec<>() {
				@Override
				public Open decode(RegistryFriendlyByteBuf buffer) {
					return new Open(buffer.readVarLong(), buffer.readBoolean());
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buffer, Open packet) {
					buffer.writeVarLong(packet.id);
					buffer.writeBoolean(packet.cancel);
				}
			};

		@Override
		public Type<Open> type() {
			return TYPE;
		}
	}

	public record Snapshot(ClientboundOpenScreenPacket screen, List<ItemStack> items)
		implements CustomPacketPayload {
		public static final Type<Snapshot> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "ui_preview"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC =
			new StreamCodec<>() {
				@Override
				public Snapshot decode(RegistryFriendlyByteBuf buffer) {
					var screen = ClientboundOpenScreenPacket.STREAM_CODEC.decode(buffer);
					int count = buffer.readVarInt();
					// Both negative counts and counts above 54 are rejected before the list is
					// allocated, so a malformed length cannot force a huge allocation.
					if (count < 0 || count > 36 + 6 + 12) throw new IllegalArgumentException("UI preview item count");
					var items = new ArrayList<ItemStack>(count);
					for (int index = 0; index < count; index++)
						items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
					// Wrapping the decoded list with `List.copyOf` makes the item list in every
					// decoded snapshot unmodifiable.
					return new Snapshot(screen, List.copyOf(items));
				}

				@Override
				public void encode(RegistryFriendlyByteBuf buffer, Snapshot packet) {
					// The encoder enforces the same bound of 54 as the decoder, so the sender
					// fails locally instead of producing a payload the receiver would reject.
					if (packet.items.size() > 36 + 6 + 12)
						throw new IllegalArgumentException("UI preview item count");
					ClientboundOpenScreenPacket.STREAM_CODEC.encode(buffer, packet.screen);
					buffer.writeVarInt(packet.items.size());
					for (var item : packet.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, item);
				}
			};

		@Override
		public Type<Snapshot> type() {
			return TYPE;
		}
	}

	/// Whether the player would still open the screen when the intent is
	/// checked again; denies everything by default.
	public static Predicate<ServerPlayer> opener = player -> false;
	/// Highest intent id seen per player; older or repeated ids are ignored.
	private static final Map<ServerPlayer, Long> LAST =
		new WeakHashMap<>();

	/**
	 * The player's entry is removed as soon as they log out, without waiting for the weak key to
	 * be collected.
	 */
	@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) LAST.remove(player);
	}

	@SubscribeEvent public static void register(RegisterPayloadHandlersEvent event) {
		// All three payloads share one versioned registrar. Each handler goes through
		// `enqueueWork`, so `LAST` and player state are only touched on the main thread.
		var registrar = event.registrar("psc-ui-12");
		registrar.playToClient(Snapshot.TYPE, Snapshot.CODEC, (packet, context) ->
			context.enqueueWork(() -> UiPreviewClient.receive(packet, context.connection())));
		registrar.playToClient(Denied.TYPE, Denied.CODEC, (packet, context) ->
			context.enqueueWork(() -> UiPreviewClient.denied(packet, context.connection())));
		registrar.playToServer(Open.TYPE, Open.CODEC, (packet, context) ->
			context.enqueueWork(() -> { if (context.player() instanceof ServerPlayer player) accept(player, packet); }));
	}

	public static void accept(ServerPlayer player, Open packet) {
		// Ids must be positive: `LAST` defaults to 0, so an id of 0 or below could never count as
		// newer.
		if (packet.id <= 0) return;
		long last = LAST.getOrDefault(player, 0L);
		// A cancel is forwarded even for an old id and only ever raises the mark. For example,
		// with `last` at 3, cancelling id 5 stores 5, so a later open of 5 or lower is ignored.
		if (packet.cancel) {
			LAST.put(player, Math.max(last, packet.id));
			UiSessionServer.cancelIntent(player, packet.id);
			return;
		}
		// With `last` at 7, an open of 7 is dropped, while an open of 8 is stored before the state
		// checks. This means an id that ends up denied is still used up.
		if (packet.id <= last) return;
		LAST.put(player, packet.id);
		if (!player.isAlive() || player.isSpectator() || !player.isShiftKeyDown() || player.containerMenu != player.inventoryMenu) {
			PacketDistributor.sendToPlayer(player, new Denied(packet.id));
			return;
		}
		UiSessionServer.openIntent(player, packet.id, () -> {
			// The recheck does not test the open menu again; instead, it also requires `opener` to
			// accept the player, and `opener` rejects everyone unless it has been replaced.
			if (!player.isAlive() || player.isSpectator() || !player.isShiftKeyDown() || !opener.test(player)) {
				UiSessionServer.cancelIntent(player, packet.id);
				PacketDistributor.sendToPlayer(player, new Denied(packet.id));
			}
		});
	}

	private UiWarmup() { }
}

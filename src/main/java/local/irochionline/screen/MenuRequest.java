/*
 * Carries one container click or filter request from client to server and routes it to the
 * player's open menu. The codec writes six fields in a fixed order and reads them back in the same
 * order. The payload is registered as play-to-server on the "psc-ui-16" registrar. Its handler
 * runs on the server thread, drops requests from players UiSessionServer does not authorize, and
 * then calls handle. handle checks that the player is alive and the container id matches before
 * calling the Target hooks.
 */
package local.irochionline.screen;

import local.irochionline.screen.lifecycle.UiSessionServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// Container interaction the client asks for by id: `slot` names the menu slot,
// `button` the click variant, `shift` the modifier, and `query` carries a text
// filter. The server hands the request to the open menu, which decides what
// it means.
@EventBusSubscriber(modid = "irochionline")
public record MenuRequest(
		int containerId, int revision, int slot, int button, boolean shift, String query)
		implements CustomPacketPayload {
	// Longest query string the codec reads or writes.
	public static final int QUERY_MAX = 128;

	/**
	 * The id irochionline:menu_request tags the payload on the wire, so client and server must
	 * both register it.
	 */
	public static final CustomPacketPayload.Type<MenuRequest> TYPE = new CustomPacketPayload.Type<>(
			ResourceLocation.fromNamespaceAndPath("irochionline", "menu_request"));

	public static final StreamCodec<RegistryFriendlyByteBuf, MenuRequest> CODEC = new StreamCodec<>() {
		@Override
		public MenuRequest decode(RegistryFriendlyByteBuf buf) {
			// Java evaluates arguments left to right, so the reads happen in the order
			// containerId, revision, slot, button, shift, query. This must mirror encode exactly.
			// readUtf rejects a string longer than QUERY_MAX.
			return new MenuRequest(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
					buf.readBoolean(), buf.readUtf(QUERY_MAX));
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, MenuRequest p) {
			buf.writeVarInt(p.containerId);
			buf.writeVarInt(p.revision);
			buf.writeVarInt(p.slot);
			buf.writeVarInt(p.button);
			buf.writeBoolean(p.shift);
			// writeUtf fails on a string longer than QUERY_MAX, so a sender has to keep query
			// within 128 characters.
			buf.writeUtf(p.query, QUERY_MAX);
		}
	};

	@Override
	public CustomPacketPayload.Type<MenuRequest> type() {
		return TYPE;
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// enqueueWork defers the check and the dispatch to the main thread, where reading
		// containerMenu and changing the menu is done.
		event.registrar("psc-ui-16").playToServer(TYPE, CODEC, (payload, context) -> context.enqueueWork(() -> {
			// A request from a non-server player or an unauthorized one is dropped with no reply.
			if (context.player() instanceof ServerPlayer player && UiSessionServer.authorized(player)) {
				handle(player, payload);
			}
		}));
	}

	// Dispatch to the open menu. The id must match the player's menu exactly
	// (a stale request from a closed menu no-ops), and only a menu
	// implementing Target reacts.
	public static void handle(ServerPlayer player, MenuRequest payload) {
		// Only the container id is compared here. revision, slot, button, shift and query reach
		// the menu untouched.
		if (!player.isAlive() || player.containerMenu.containerId != payload.containerId) {
			return;
		}
		if (player.containerMenu instanceof Target target && target.acceptsRequest(payload)) {
			// The activity hook runs before request, so a menu can record the activity even if it
			// then ignores the request.
			target.menuRequestActivity();
			target.request(payload);
		}
	}

	// A container menu's opt-in to these requests. The id/live gate is done
	// by the dispatcher (handle) before these run:
	//   request             handles the request.
	//   menuRequestActivity called once per dispatched request, before request.
	//   acceptsRequest      lets the menu refuse a request.
	//   resyncRequest       lets the menu re-send its state.
	public interface Target {
		void request(MenuRequest payload);

		default void menuRequestActivity() {}

		/**
		 * By default every request is accepted.
		 */
		default boolean acceptsRequest(MenuRequest payload) {
			return true;
		}

		default void resyncRequest() {}
	}
}

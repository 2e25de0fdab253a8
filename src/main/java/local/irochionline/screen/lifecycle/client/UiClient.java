package local.irochionline.screen.lifecycle.client;

import com.pixelmonmod.pixelmon.client.ClientProxy;

import local.irochionline.mixin.PixelmonOpenScreenAccess;
import local.irochionline.screen.MenuRequest;
import local.irochionline.screen.TabbedScreen;
import local.irochionline.screen.lifecycle.UiProtocol;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// Client side of server-driven UI flows. While a flow is active, container
/// input is forwarded to the server as flow actions, and the server's flow
/// events are applied here.
public final class UiClient {
	private static final Logger LOGGER = LoggerFactory.getLogger("irochionline/ui");

	/// Connection the state below belongs to; a new connection resets it.
	private static Connection connection;
	/// Active flow and screen, last request id sent, and the highest flow
	/// cancelled locally; events of flows up to that one are ignored.
	private static long flow, screen, request, cancelledThrough;
	/// Set while an event is applied, so its own closes and packets pass through.
	private static boolean applying;
	/// Screen opened by the active flow; other events apply only while it is shown.
	private static Screen owner;

	private UiClient() { }

	public static long screenId() { syncConnection(); return screen; }

	/// Last request id sent on the current connection.
	public static long requestId() { syncConnection(); return request; }

	private static void syncConnection() {
		var current = Minecraft.getInstance().getConnection();
		var next = current == null ? null : current.getConnection();
		if (next == connection) return;
		connection = next;
		cancelledThrough = request = screen = flow = 0L;
		owner = null;
	}

	/// Called when a screen is closed on the client; cancels the active flow
	/// unless the close comes from applying a server event.
	public static void closedLocally() { if (!applying) { UiPreviewClient.closedLocally(); cancel(); } }

	private static void cancel() {
		syncConnection();
		if (flow == 0L) return;
		long canceledFlow = flow, canceledScreen = screen;
		cancelledThrough = Math.max(cancelledThrough, flow);
		screen = flow = 0L;
		owner = null;
		// The server is only told while the connection is still open.
		if (connection != null && connection.isConnected())
			PacketDistributor.sendToServer(new UiProtocol.Action(canceledFlow, canceledScreen, ++request, 3, null));
	}

	/// Returns true when the packet is consumed. While a flow is active, a
	/// container close cancels it, and clicks, menu requests and commands are
	/// sent as actions of the flow instead.
	public static boolean send(Packet<?> packet) {
		syncConnection();
		if (!applying && UiPreviewClient.intercept(packet)) return true;
		if (flow == 0L || applying) return false;
		if (packet instanceof ServerboundContainerClosePacket) { cancel(); return true; }
		int operation;
		Object body;
		if (packet instanceof ServerboundContainerClickPacket click) { operation = 0; body = click; }
		else if (packet instanceof ServerboundCustomPayloadPacket custom
			&& custom.payload() instanceof MenuRequest request) { operation = 1; body = request; }
		else if (packet instanceof ServerboundChatCommandPacket chat) {
			// Commands typed during a flow are sent as part of it.
			operation = 2; body = chat.command();
		} else return false;
		PacketDistributor.sendToServer(new UiProtocol.Action(flow, screen, ++request, operation, body));
		return true;
	}

	public static void receive(UiProtocol.Event event, Connection source) {
		syncConnection();
		var minecraft = Minecraft.getInstance();
		if (source != connection || minecraft.player == null || event.flow() <= cancelledThrough || event.flow() < flow) return;
		boolean open = event.operation() == 0 || event.operation() == 6;
		if (UiPreviewClient.cancelled(event.intent())) {
			cancelledThrough = Math.max(cancelledThrough, event.flow());
			if (open) PacketDistributor.sendToServer(new UiProtocol.Action(event.flow(), event.screen(), ++request, 3, null));
			return;
		}
		if (!open && (event.flow() != flow || event.screen() != screen || minecraft.screen != owner)) return;
		if (open && event.flow() == flow && event.screen() < screen) return;
		Throwable failure = null; long failedFlow = 0L, failedScreen = 0L;
		applying = true;
		try {
			if (open) { flow = event.flow(); screen = event.screen(); }
			switch (event.operation()) {
				case 0 -> UiScreens.show((ClientboundOpenScreenPacket) event.body(), false);
				case 1 -> UiScreens.show((ClientboundOpenScreenPacket) event.body(), true);
				case 2 -> { minecraft.player.clientSideCloseContainer(); screen = flow = 0L; owner = null; }
				case 3 -> ((ClientboundContainerSetContentPacket) event.body()).handle(minecraft.getConnection());
				case 4 -> ((ClientboundContainerSetSlotPacket) event.body()).handle(minecraft.getConnection());
				case 5 -> ((ClientboundContainerSetDataPacket) event.body()).handle(minecraft.getConnection());
				case 6 -> {
					var access = (PixelmonOpenScreenAccess) event.body();
					minecraft.player.containerMenu = minecraft.player.inventoryMenu;
					// Builds the Pixelmon screen directly from the received data.
					minecraft.setScreen(ClientProxy.createScreen(minecraft.player, access.ui$gui(), access.ui$data()));
				}
			}
			// Opening events make the resulting screen the flow's owner.
			if (open) owner = minecraft.screen;
		} catch (RuntimeException caught) {
			if (open) {
			failure = caught; failedFlow = event.flow(); failedScreen = event.screen();
			cancelledThrough = Math.max(cancelledThrough, failedFlow);
			try { minecraft.player.clientSideCloseContainer(); } catch (RuntimeException closeProblem) { caught.addSuppressed(closeProblem); }
			try { if (minecraft.screen != null) minecraft.setScreen(null); }
			catch (RuntimeException closeProblem) { caught.addSuppressed(closeProblem); }
			screen = flow = 0L; owner = null;
			} else throw caught;
		} finally { applying = false; }
		if (failure != null) {
			LOGGER.error("서버 UI 전환 실패: flow={} screen={} operation={}",
				failedFlow, failedScreen, event.operation(), failure);
			if (connection != null && connection.isConnected())
				PacketDistributor.sendToServer(new UiProtocol.Action(failedFlow, failedScreen, ++request, 3, null));
			return;
		}
		// A flow whose screen did not open is cancelled.
		if (event.operation() == 1 && minecraft.screen == null) cancel();
		if (event.operation() == 3 || event.operation() == 1) UiPreviewClient.rememberCurrent();
		if (event.operation() == 7 && minecraft.screen instanceof TabbedScreen tabs) tabs.acknowledge(event.request());
		UiPreviewClient.confirmed(event);
	}
}

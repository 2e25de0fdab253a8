/*
 * Sends every player who logs in the required UI pack description read from
 * config/irochi-online/pack-sync.json. The file is re-read at most once every five seconds, so
 * edits take effect without a restart. If the settings fail validation, the player is disconnected
 * with a message instead of being sent the pack. Missing or unreadable settings produce an empty
 * Info that always fails validation.
 */
package local.irochionline.packsync;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "irochionline")
public final class PackSyncServer {
	private static final Logger LOGGER = LoggerFactory.getLogger("irochionline/packsync");
	/**
	 * Last parsed settings; null until the first login triggers a read.
	 */
	private static Info cached;
	/**
	 * Wall-clock time of the last read, used for the five-second refresh window in info().
	 */
	private static long cachedAt;

	private PackSyncServer() {
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Only server-side players have a connection to send payloads on; any other entity is
		// ignored.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		// Only the checked values are copied into the wire payload. The local Info record type
		// only exists to carry usable().
		Info info = info();
		if (!info.usable()) {
			LOGGER.error("[UI 팩] 설정이 잘못되어 {} 접속을 종료합니다", player.getGameProfile().getName());
			player.connection.disconnect(Component.literal("서버 UI 자료 설정이 올바르지 않습니다. 운영진에게 문의해 주세요."));
			return;
		}
		LOGGER.info("[UI 팩] {}에게 필수 UI 팩 전송 ({} bytes)", player.getGameProfile().getName(), info.size());
		PacketDistributor.sendToPlayer(player, new PackSync.Info(info.url(), info.sha1(), info.size()));
	}

	private static Info info() {
		long now = System.currentTimeMillis();
		// Re-reads once at least 5000 ms have passed. For logins at 0, 3000 and 5000 ms, the file
		// is read at 0 and again at 5000, and the 3000 ms login reuses the first result.
		if (cached == null || now - cachedAt >= 5_000L) {
			cachedAt = now;
			cached = read();
		}
		return cached;
	}

	private static Info read() {
		Path path = FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("pack-sync.json");
		// A missing file yields empty values, so usable() is false and every login is refused
		// until the file exists.
		if (!Files.exists(path)) return new Info("", "", 0L);
		try {
			JsonObject json = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
			// Absent keys default to "" or 0, which also fail usable(). A size that is present but
			// not numeric throws and is handled below.
			return new Info(str(json, "url"), str(json, "sha1"), json.has("size") ? json.get("size").getAsLong() : 0L);
		} catch (Exception e) {
			LOGGER.warn("[UI 팩] pack-sync.json 을 읽지 못했습니다: {}", e.toString());
			return new Info("", "", 0L);
		}
	}

	private static String str(JsonObject json, String key) {
		return json.has(key) ? json.get(key).getAsString() : "";
	}

	public record Info(String url, String sha1, long size) {
		boolean usable() {
			// Accepts only http(s) URLs, exactly 40 hex digits for the SHA-1 (either case), and a
			// positive size.
			return (url.startsWith("https://") || url.startsWith("http://")) && sha1.matches("[0-9a-fA-F]{40}") && size > 0L;
		}
	}
}

/*
 * Fetches, verifies and applies the server's required UI resource pack on the client. onInfo moves
 * to the main thread, start opens PackSyncScreen and spawns a worker thread, and the worker either
 * reuses a cached file named by the SHA-1 or downloads and hashes a new one. apply then sets
 * active and queues a resource reload on reloadTail, and the repository source in Setup offers the
 * file at active as a required top pack. Each attempt is a Job, and login, logout and each new
 * info call invalidate() so stale workers, downloads and reloads stop acting once they notice they
 * are no longer current.
 */
package local.irochionline.packsync.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import local.irochionline.packsync.PackSync;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PackSyncClient {
	static final Logger LOGGER = LoggerFactory.getLogger("irochionline/packsync");
	private static final String PACK_ID = "irochionline_ui";
	/**
	 * File that the repository source offers as the pack; null means no pack should be loaded.
	 */
	private static volatile Path active;
	/**
	 * Bytes downloaded so far for the current job, reset to zero by start.
	 */
	static final AtomicLong PROGRESS = new AtomicLong();
	/**
	 * Expected size, starting from the server's value and replaced by the HTTP Content-Length when
	 * that is positive.
	 */
	static volatile long total;
	static volatile PackSync.Info pending;
	private static volatile Job current;
	/**
	 * Bumped by every invalidate(); logout compares it later to tell whether a newer session
	 * started in the meantime.
	 */
	private static long generation;
	/**
	 * Tail of a chain of reloads, so each reload starts only after the previous one finishes,
	 * whatever its outcome.
	 */
	private static CompletableFuture<Void> reloadTail = CompletableFuture.completedFuture(null);

	private PackSyncClient() {
	}

	@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
	public static final class Setup {
		@SubscribeEvent
		public static void addPackFinders(AddPackFindersEvent event) {
			if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
			event.addRepositorySource(consumer -> {
				Path path = active;
				// Without an active file there is nothing to offer, so the pack is simply absent
				// after a reload.
				if (path == null || !Files.exists(path)) return;
				// The selection config marks the pack required and fixed at the top, so it
				// overrides other client packs and cannot be moved.
				Pack pack = Pack.readMetaAndCreate(
						new PackLocationInfo(PACK_ID, Component.literal("이로치 온라인 UI"), PackSource.SERVER, Optional.empty()),
						new FilePackResources.FileResourcesSupplier(path),
						PackType.CLIENT_RESOURCES,
						new PackSelectionConfig(true, Pack.Position.TOP, true)
				);
				// A null pack means its metadata could not be read; it is then skipped rather than
				// added broken.
				if (pack != null) {
					consumer.accept(pack);
					LOGGER.info("[UI 팩] 적용: {}", path);
				}
			});
		}
	}

	@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
	public static final class Connections {
		@SubscribeEvent
		public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
			// A new connection must not inherit a job tied to an earlier one.
			invalidate();
		}

		@SubscribeEvent
		public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
			// Advancing the generation and cancelling here prevents stale reloads
			// from trampling a newer session.
			invalidate();
			pending = null;
			active = null;
			// Captured so the queued reload below runs only if no login or new info bumped the
			// generation before it executes.
			long stopped = generation;
			Minecraft minecraft = Minecraft.getInstance();
			// During shutdown there is no point reloading just to drop the pack.
			if (!minecraft.isRunning()) return;
			// handle swallows any earlier failure so the chain keeps going. With active now null,
			// the reload unloads the pack.
			reloadTail = reloadTail.handle((ignored, error) -> null)
					.thenComposeAsync(ignored -> generation == stopped
							? minecraft.reloadResourcePacks()
							: CompletableFuture.completedFuture(null), minecraft);
		}
	}

	private static void invalidate() {
		// Detaching current makes valid() false for the old job at once, which every later step of
		// that job checks.
		generation++;
		Job job = current;
		current = null;
		if (job != null) {
			if (job.worker != null) job.worker.interrupt();
			HttpURLConnection connection = job.download;
			// disconnect runs off the calling thread so the main thread does not wait on a stalled
			// network connection.
			if (connection != null) CompletableFuture.runAsync(connection::disconnect);
		}
	}

	public static void onInfo(PackSync.Info info, Connection connection) {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.execute(() -> {
			// Drops info that arrives for a connection that is no longer the client's current one,
			// for example after a quick reconnect.
			if (minecraft.getConnection() == null || minecraft.getConnection().getConnection() != connection) return;
			start(info, connection);
		});
	}

	private static void start(PackSync.Info info, Connection connection) {
		// Invalidating first gives the new job a fresh generation and makes any previous job stop.
		invalidate();
		pending = info;
		Job job = new Job(generation, connection, info);
		current = job;
		// Clears the screen state left by a previous attempt before showing a fresh
		// PackSyncScreen.
		PackSyncScreen.error = null;
		PackSyncScreen.applying = false;
		total = info.size();
		PROGRESS.set(0L);
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setScreen(new PackSyncScreen());
		Thread worker = new Thread(() -> {
			// The hash becomes a file name below, so anything other than 40 hex digits is rejected
			// before touching the disk.
			if (!info.sha1().matches("[0-9a-fA-F]{40}")) {
				fail(job, "리소스팩 해시가 올바르지 않습니다.");
				return;
			}
			// Naming the cache file by the lowercase hash lets the same pack be reused across
			// sessions and servers.
			Path cache = cacheDir(minecraft).resolve(info.sha1().toLowerCase(Locale.ROOT));
			// A cached file is used only if its contents still hash to the expected value;
			// otherwise it is downloaded again and replaced.
			if (Files.isRegularFile(cache) && matches(cache, info.sha1())) {
				minecraft.execute(() -> apply(job, cache));
				return;
			}
			download(job, cache);
		}, "psk-pack-sync-" + job.id);
		job.worker = worker;
		worker.setDaemon(true);
		worker.start();
	}

	static void retry() {
		Job job = current;
		// fail() leaves current in place, so a failed job can be retried while its connection is
		// still open.
		if (job == null || !job.valid()) return;
		// Restarting only when the worker has finished avoids two threads writing the same cache
		// file.
		if (job.worker == null || !job.worker.isAlive()) {
			start(job.info, job.connection);
		}
	}

	private static Path cacheDir(Minecraft minecraft) {
		Path path = minecraft.gameDirectory.toPath().resolve("server-resource-packs");
		try {
			// A failure here is only logged; the later write to this folder will throw and report
			// the error.
			Files.createDirectories(path);
		} catch (Exception e) {
			LOGGER.warn("[UI 팩] 저장 폴더를 만들지 못했습니다: {}", e.toString());
		}
		return path;
	}

	private static void download(Job job, Path destination) {
		// The per-job suffix, for example "<sha1>.7.part", keeps a cancelled download and its
		// replacement from sharing a partial file.
		Path temporary = destination.resolveSibling(destination.getFileName() + "." + job.id + ".part");
		HttpURLConnection connection = null;
		try {
			if (!job.valid()) return;
			connection = (HttpURLConnection)URI.create(job.info.url()).toURL().openConnection();
			// Published so that invalidate() can cut a blocked connect or read from another
			// thread.
			job.download = connection;
			connection.setConnectTimeout(15_000);
			connection.setReadTimeout(60_000);
			connection.setRequestProperty("User-Agent", "IrochiOnline/1.2.109");
			// Checked again because invalidation may have happened while the connection was being
			// prepared.
			if (!job.valid()) return;
			int status = connection.getResponseCode();
			// Any non-200 status, including redirects that were not followed, is reported as a
			// failure with the status code.
			if (status != HttpURLConnection.HTTP_OK) throw new IllegalStateException("서버 응답: " + status);
			long length = connection.getContentLengthLong();
			if (length > 0L && job.valid()) total = length;
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			try (InputStream input = connection.getInputStream(); OutputStream output = Files.newOutputStream(temporary)) {
				byte[] buffer = new byte[65_536];
				int read;
				while ((read = input.read(buffer)) >= 0) {
					// A cancelled job just returns; the finally block removes the partial file.
					if (!job.valid() || Thread.currentThread().isInterrupted()) return;
					if (read == 0) continue;
					output.write(buffer, 0, read);
					digest.update(buffer, 0, read);
					PROGRESS.addAndGet(read);
				}
			}
			// The hash covers exactly the bytes written, so a truncated or altered file never
			// reaches the cache name.
			if (!HexFormat.of().formatHex(digest.digest()).equalsIgnoreCase(job.info.sha1())) {
				throw new IllegalStateException("받은 파일이 서버 것과 다릅니다");
			}
			if (!job.valid()) return;
			// The file is only placed under its final name after verification, so a cached entry
			// is always complete.
			Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
			Minecraft.getInstance().execute(() -> apply(job, destination));
		} catch (Exception e) {
			// Errors from a job that was already cancelled, such as a stream closed by disconnect,
			// are not reported to the screen.
			if (job.valid()) {
				LOGGER.warn("[UI 팩] 내려받기 실패: {}", e.toString());
				fail(job, e.getMessage());
			}
		} finally {
			if (connection != null) connection.disconnect();
			job.download = null;
			try {
				// After a successful move the temporary file is gone and this does nothing;
				// otherwise it discards the partial data.
				Files.deleteIfExists(temporary);
			} catch (Exception e) {
				LOGGER.debug("Temporary pack cleanup: {}", temporary, e);
			}
		}
	}

	/**
	 * Any read failure counts as a mismatch, which leads to a fresh download.
	 */
	private static boolean matches(Path path, String expected) {
		try (InputStream input = Files.newInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[65_536];
			int read;
			while ((read = input.read(buffer)) >= 0) if (read > 0) digest.update(buffer, 0, read);
			return HexFormat.of().formatHex(digest.digest()).equalsIgnoreCase(expected);
		} catch (Exception e) {
			LOGGER.warn("[UI 팩] 저장된 자료 검증 실패: {}", e.toString());
			return false;
		}
	}

	private static void fail(Job job, String message) {
		Minecraft.getInstance().execute(() -> {
			// Runs on the main thread and only for the current job; a null exception message falls
			// back to a generic text.
			if (job.valid()) PackSyncScreen.error = message == null ? "리소스팩을 불러오지 못했습니다." : message;
		});
	}

	/**
	 * Called on the main thread. The reload is queued behind any earlier one, and the job is
	 * checked again when it actually runs.
	 */
	private static void apply(Job job, Path path) {
		Minecraft minecraft = Minecraft.getInstance();
		if (!job.valid()) return;
		PackSyncScreen.applying = true;
		reloadTail = reloadTail.handle((ignored, error) -> null)
				.thenComposeAsync(ignored -> {
					if (!job.valid()) return CompletableFuture.completedFuture(null);
					// Skipping is safe only after active/selection were both set by
					// this path's previous completed reload.
					if (path.equals(active)
							&& minecraft.getResourcePackRepository().getSelectedIds().contains(PACK_ID)) {
						return CompletableFuture.completedFuture(null);
					}
					active = path;
					return minecraft.reloadResourcePacks();
				}, minecraft);
		// Back on the main thread: errors go to the screen, and success closes the screen only if
		// it is still PackSyncScreen, leaving any other screen the player opened.
		reloadTail.whenComplete((ok, e) -> minecraft.execute(() -> {
			if (!job.valid()) return;
			PackSyncScreen.applying = false;
			if (e != null) {
				LOGGER.warn("[UI 팩] 적용 실패", e);
				fail(job, e.getMessage());
				return;
			}
			if (minecraft.screen instanceof PackSyncScreen) minecraft.setScreen(null);
		}));
	}

	/**
	 * One attempt to fetch and apply a pack for one connection; worker and download are filled in
	 * after construction.
	 */
	private static final class Job {
		final long id;
		final Connection connection;
		final PackSync.Info info;
		volatile Thread worker;
		volatile HttpURLConnection download;

		Job(long id, Connection connection, PackSync.Info info) {
			this.id = id;
			this.connection = connection;
			this.info = info;
		}

		/**
		 * A job stays valid only while it is the current one and its connection is open, so both a
		 * newer job and a disconnect cancel it.
		 */
		boolean valid() {
			return current == this && connection.isConnected();
		}
	}
}

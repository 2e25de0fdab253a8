/*
 * The resource pack sync job through the example host: on joining, the server side reads
 * config/irochi-online/pack-sync.json and sends the pack's address and hash; the client takes the
 * shipped setting's pack from its cache, or downloads the pack from a loopback server, checks its
 * SHA-1 and adds it to the client packs.
 */
package local.irochionline.packsync;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import host.Host;
import local.irochionline.packsync.client.PackSyncScreen;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PackSyncTest {
    private static final Host HOST = Host.get();
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("pack-sync.json");
    private static HttpServer web;
    private static byte[] pack;
    private static String sha1, url, shipped;

    @BeforeAll
    static void servePack() throws Exception {
        shipped = Files.readString(CONFIG);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pack.mcmeta"));
            out.write("{\"pack\":{\"pack_format\":34,\"description\":\"test\"}}".getBytes());
        }
        pack = zip.toByteArray();
        sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(pack));
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/pack.zip", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        web.start();
        url = "http://127.0.0.1:" + web.getAddress().getPort() + "/pack.zip";
        Files.deleteIfExists(cached());
    }

    @AfterAll
    static void tidy() throws Exception {
        HOST.minecraft.setScreen(null);
        web.stop(0);
        Files.deleteIfExists(cached());
        // Back to the shipped setting: Dev joins again and stays connected, as the other tests expect.
        joinWith(shipped);
        tickWhile(() -> HOST.minecraft.screen instanceof PackSyncScreen);
    }

    private static Path cached() {
        return HOST.minecraft.gameDirectory.toPath().resolve("server-resource-packs").resolve(sha1);
    }

    /** PackSyncServer reads the file again at most every 5 seconds. */
    private static void joinWith(String config) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, config);
        Thread.sleep(5_000);
        HOST.join();
    }

    /** Ticks while the download runs on its own thread. */
    private static void tickWhile(BooleanSupplier waiting) throws InterruptedException {
        for (int tick = 0; tick < 500 && waiting.getAsBoolean(); tick++) {
            HOST.tick(1);
            Thread.sleep(10);
        }
    }

    @Test
    @Order(0)
    void theShippedSettingKeepsDevConnectedWithItsCachedPack() {
        assertTrue(HOST.minecraft.getConnection().getConnection().isConnected());
        assertTrue(HOST.minecraft.getResourcePackRepository().getSelectedIds().contains("irochionline_ui"));
    }

    @Test
    @Order(1)
    void joiningDownloadsTheCheckedPackAndAddsIt() throws Exception {
        joinWith("{\"url\":\"" + url + "\",\"sha1\":\"" + sha1 + "\",\"size\":" + pack.length + "}");
        assertTrue(HOST.frame().contains("서버 전용 UI 자료를 받는 중입니다"), HOST.frame());

        tickWhile(() -> HOST.minecraft.screen instanceof PackSyncScreen);
        assertFalse(HOST.minecraft.screen instanceof PackSyncScreen, "closes once applied");
        assertTrue(HOST.minecraft.getResourcePackRepository().getSelectedIds().contains("irochionline_ui"));
        assertTrue(Files.isRegularFile(cached()));
    }

    @Test
    @Order(2)
    void wrongHashShowsRetry() throws Exception {
        HOST.send("irochionline:pack_info", "utf:" + url + " utf:" + "0".repeat(40) + " varint:" + pack.length);
        tickWhile(() -> !HOST.frame().contains("다시 시도"));
        String frame = HOST.frame();
        assertTrue(frame.contains("받은 파일이 서버 것과 다릅니다") && frame.contains("다시 시도"), frame);
        HOST.minecraft.setScreen(null);
    }

    @Test
    @Order(3)
    void invalidConfigDisconnectsThePlayer() throws Exception {
        int from = Host.LOG.size();
        joinWith("{\"url\":\"" + url + "\",\"sha1\":\"not-a-hash\",\"size\":" + pack.length + "}");

        assertFalse(HOST.minecraft.getConnection().getConnection().isConnected());
        assertTrue(Host.LOG.subList(from, Host.LOG.size())
                .contains("[host] disconnected: 서버 UI 자료 설정이 올바르지 않습니다. 운영진에게 문의해 주세요."), Host.LOG.toString());
        // A closed connection sends nothing: the inventory's close does not reach the server.
        HOST.key("e");
        HOST.tick(1);
        HOST.key("escape");
        assertFalse(Host.LOG.subList(from, Host.LOG.size()).contains("[server] Dev closed menu 0"), Host.LOG.toString());
        // Nor does the server's: no payload reaches the client after the kick, and at the next tick Dev leaves the server.
        var kicked = Host.LOG.subList(Host.LOG.lastIndexOf("[host] disconnected: 서버 UI 자료 설정이 올바르지 않습니다. 운영진에게 문의해 주세요."), Host.LOG.size());
        assertTrue(kicked.stream().noneMatch(line -> line.startsWith("[net] S->C ") && line.endsWith(" bytes)")), String.join("\n", kicked));
        assertTrue(kicked.contains("[server] Dev left the game"), String.join("\n", kicked));
        assertFalse(HOST.server.getPlayerList().players.contains(HOST.server.player));
    }
}

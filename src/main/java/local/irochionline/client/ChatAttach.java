/*
 * Holds at most one picture to send with a chat message. pick, paste and dropped each start a
 * daemon thread that reads bytes and calls load. load scales, flattens and JPEG-encodes the
 * picture and builds a cropped chip texture, then publishes it as pending on the main thread. The
 * loading flag blocks new reads until that step runs. space, drawChip and overCross lay out and
 * draw the chip, send splits the JPEG into ChatImages.Part packets and clears it, and closed
 * clears it unless keepOnce was called first.
 */
package local.irochionline.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import local.irochionline.screen.ChatImages;
import local.irochionline.screen.UiImages;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 채팅창에 붙여 보낼 사진 한 장. 한 장만 들고, 새로 붙이면 앞의 것을 지운다.
 *
 * <p>탐색기, 붙여넣기, 끌어다 놓기로 받는다. 받은 사진은 긴 변을 {@link #LONGEST} 픽셀 안으로 줄여
 * JPEG 로 구워 두고, 채팅창에는 작은 칩으로 보여 준다. 보낼 때는 {@link ChatImages.Part} 로 잘라 보낸다.
 */
public final class ChatAttach {
    private static final Logger LOG = LoggerFactory.getLogger("irochionline/chat-image");

    // 보낼 사진의 긴 변 한도(픽셀).
    private static final int LONGEST = 1280;
    // JPEG 품질.
    private static final int QUALITY = 88;
    /** 읽어 들일 파일 크기 한도. */
    private static final long MAX_FILE = 40L * 1024 * 1024;
    /** 받는 그림 확장자. */
    private static final List<String> KINDS = List.of("png", "jpg", "jpeg", "gif", "bmp");
    // 칩 너비는 높이의 이 배를 넘지 않는다.
    private static final float CHIP_WIDEST = 2.4f;
    private static final float CHIP_RADIUS = 1.25f;
    // 투명한 곳을 채울 바탕색.
    private static final int MATTE_R = 20, MATTE_G = 16, MATTE_B = 13;

    /**
     * jpeg is the encoded bytes that are sent, width and height are the scaled picture size in
     * pixels, and chip is the texture key registered with UiImages, which clear releases.
     */
    private record Pending(byte[] jpeg, int width, int height, ResourceLocation chip) {}

    /** 사진 바이트를 읽어 온다. 없으면 {@code null}. */
    private interface Source {
        byte[] read() throws Exception;
    }

    /**
     * Set only inside the task that load queues with Minecraft.execute, and reset by clear.
     */
    private static Pending pending;

    // 읽는 중에는 새로 받지 않는다.
    private static boolean loading;

    // 다음 한 번 닫힐 때는 사진을 지우지 않는다.
    private static boolean keepOnce;

    /**
     * Gives each sent picture its own id in ChatImages.Part; it advances even when a picture is
     * refused as too large.
     */
    private static int uploads;

    /**
     * Makes each chip texture key unique, so a new chip never reuses the key that clear has just
     * forgotten.
     */
    private static int serial;

    private ChatAttach() {}

    /** 붙여 둔 사진이 있는가. */
    public static boolean pending() {
        return pending != null;
    }

    /** 칩이 입력 줄에서 차지하는 너비. 사진이 없으면 0. */
    public static float space() {
        // With ChatStyle.size() 1 and a 1280x720 picture, this is about 21.3 + 3 = 24.3.
        return pending == null ? 0 : chipWidth() + 3 * ChatStyle.size();
    }

    private static float chip() {
        return 12 * ChatStyle.size();
    }

    private static float cross() {
        return 5 * ChatStyle.size();
    }

    private static float chipWidth() {
        return pending == null ? 0 : chipWidth(pending.width(), pending.height());
    }

    /** 높이는 {@link #chip()} 로 고정하고, 너비는 사진 비율을 따르되 {@link #CHIP_WIDEST} 배까지로 묶는다. */
    private static float chipWidth(final int width, final int height) {
        final float chip = chip();
        // With size 1 the chip is 12 high. A 1280x720 picture gives 12*1280/720 = 21.3, which lies
        // inside 12..28.8. A very wide picture is capped at 28.8, and a portrait picture is held
        // at 12, so the chip is never narrower than it is tall.
        return Math.max(chip, Math.min(chip * CHIP_WIDEST, chip * width / height));
    }

    /** 탐색기를 열어 사진을 고른다. */
    public static void pick() {
        // loading is set before the thread starts and is only cleared by the task that load
        // queues, so calls made while a file is being read are ignored.
        if (loading) return;
        loading = true;
        final Thread thread = new Thread(() -> {
            // If the dialog throws or is cancelled, chosen stays null and load still runs, which
            // resets loading without attaching anything.
            String path = null;
            try {
                path = UiImages.openPicture("보낼 사진 고르기", "사진 (PNG, JPG, GIF, BMP)",
                        KINDS.stream().map(k -> "*." + k).toArray(String[]::new));
            } catch (final Throwable t) {
                LOG.warn("파일 고르기 창을 띄우지 못했습니다: {}", t.toString());
            }
            final String chosen = path;
            load(() -> chosen == null ? null : readFile(Path.of(chosen)));
        }, "irochi-chat-pick");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 클립보드의 그림을 붙인다. 클립보드에 글이 있으면 {@code false} 를 돌려 글 붙여넣기에 맡긴다.
     */
    public static boolean paste() {
        final String text = Minecraft.getInstance().keyboardHandler.getClipboard();
        // Any non-empty clipboard text wins, so a picture is only pasted when the clipboard holds
        // no text.
        if (text != null && !text.isEmpty()) return false;

        // Returning true while a read is running still stops the text paste from happening.
        if (loading) return true;
        loading = true;
        final Thread thread = new Thread(() -> load(ChatClipboard::read), "irochi-chat-paste");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    /** 끌어다 놓은 파일 가운데 첫 그림 파일을 붙인다. */
    public static void dropped(final List<Path> paths) {
        if (loading) return;
        // Only the first path whose name has an accepted extension is used; if none matches,
        // loading is left unchanged.
        final Path chosen = paths.stream()
                .filter(p -> pictureName(p.getFileName().toString()))
                .findFirst().orElse(null);
        if (chosen == null) return;
        loading = true;
        final Thread thread = new Thread(() -> load(() -> readFile(chosen)), "irochi-chat-drop");
        thread.setDaemon(true);
        thread.start();
    }

    /** 이름이 받는 그림 확장자로 끝나는가. */
    static boolean pictureName(final String name) {
        final String lower = name.toLowerCase(Locale.ROOT);
        return KINDS.stream().anyMatch(k -> lower.endsWith("." + k));
    }

    /**
     * @return 파일 내용. 보통 파일이 아니거나 {@link #MAX_FILE} 보다 크면 {@code null}.
     */
    static byte[] readFile(final Path path) throws IOException {
        // Non-regular paths and files over 40 MiB give null, which load treats as nothing to
        // attach.
        if (!Files.isRegularFile(path) || Files.size(path) > MAX_FILE) return null;
        return Files.readAllBytes(path);
    }

    /** 사진을 읽어 JPEG 와 칩 그림을 만들고, 메인 스레드에서 붙인다. */
    private static void load(final Source source) {
        byte[] jpeg = null;
        int[] chipPixels = null;
        int chipSize = 0, chipWide = 0, jw = 0, jh = 0;
        try {
            final byte[] raw = source.read();
            final UiImages.Decoded decoded = raw == null ? null : UiImages.decode(raw);
            if (decoded != null) {
                // scale never exceeds 1, so pictures are only shrunk: 4000x3000 gives 0.32 and
                // becomes 1280x960, while 800x600 keeps scale 1 and is not resampled.
                final double scale = Math.min(1, (double) LONGEST / Math.max(decoded.w(), decoded.h()));
                jw = Math.max(1, (int) Math.round(decoded.w() * scale));
                jh = Math.max(1, (int) Math.round(decoded.h() * scale));

                int[] buffer = UiImages.premultiply(decoded.pixels());
                if (jw != decoded.w() || jh != decoded.h()) {
                    buffer = UiImages.resample(buffer, decoded.w(), decoded.h(), jw, jh);
                }
                // flatten expects premultiplied pixels, so it must run after premultiply and after
                // any resample.
                flatten(buffer);
                jpeg = UiImages.jpeg(buffer, jw, jh, QUALITY);

                // 칩 비율에 맞게 가운데를 잘라 화면 배율에 맞춰 줄인다.
                final double gui = Minecraft.getInstance().getWindow().getGuiScale();
                final float wide = chipWidth(jw, jh);
                final float size = chip();
                // For a 1280x213 picture the chip ratio is 28.8/12. That gives chipW = min(1280,
                // round(213*2.4)) = 511 and chipH = min(213, round(1280/2.4)) = 213. The crop is a
                // centred 511x213 slice that starts 384 pixels in.
                final int chipW = Math.min(jw, Math.round(jh * wide / size));
                final int chipH = Math.min(jh, Math.round(jw * size / wide));
                final int[] crop = new int[chipW * chipH];
                for (int row = 0; row < chipH; row++) {
                    System.arraycopy(buffer, (row + (jh - chipH) / 2) * jw + (jw - chipW) / 2,
                            crop, row * chipW, chipW);
                }
                // The chip texture is sized in real pixels, which is its GUI size times the window
                // scale, with at least 1 pixel each way.
                chipWide = Math.max(1, (int) Math.round(wide * gui));
                chipSize = Math.max(1, (int) Math.round(size * gui));
                chipPixels = UiImages.resample(crop, chipW, chipH, chipWide, chipSize);
            }
        } catch (final Exception | LinkageError | OutOfMemoryError t) {
            LOG.warn("붙일 사진을 읽지 못했습니다: {}", t.toString());
            jpeg = null;
        }
        final byte[] done = jpeg;
        final int[] chipFinal = chipPixels;
        final int chipSizeFinal = chipSize;
        final int chipWideFinal = chipWide;
        final int jwFinal = jw;
        final int jhFinal = jh;
        Minecraft.getInstance().execute(() -> {
            loading = false;
            // 읽는 사이 채팅창이 닫혔으면 버린다.
            if (done == null || !(Minecraft.getInstance().screen instanceof ChatScreen)) return;
            // Any earlier picture is cleared first, so its texture is forgotten before the new key
            // is registered.
            clear();
            final ResourceLocation key = ResourceLocation.fromNamespaceAndPath(
                    "irochionline", "chat_attach/" + (++serial));
            UiImages.put(key, chipFinal, chipWideFinal, chipSizeFinal);
            pending = new Pending(done, jwFinal, jhFinal, key);
            relayout();
        });
    }

    /** 미리 곱한 알파의 투명한 부분을 바탕색 위에 얹어 불투명하게 만든다. */
    private static void flatten(final int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            final int px = argb[i];
            // a is the uncovered share of the pixel, and fully opaque pixels are skipped. A fully
            // transparent pixel with zero channels becomes opaque 20,16,13 from the matte. Red is
            // in the low byte and blue in bits 16-23, and the output keeps that order.
            final int a = 255 - (px >>> 24);
            if (a == 0) continue;
            final int r = Math.min(255, (px & 0xFF) + (MATTE_R * a + 127) / 255);
            final int g = Math.min(255, (px >>> 8 & 0xFF) + (MATTE_G * a + 127) / 255);
            final int b = Math.min(255, (px >>> 16 & 0xFF) + (MATTE_B * a + 127) / 255);
            argb[i] = 0xFF000000 | b << 16 | g << 8 | r;
        }
    }

    /** 붙여 둔 사진을 지운다. */
    public static void clear() {
        // Does nothing when no picture is attached, so closed and send may call it either way.
        if (pending == null) return;
        UiImages.forget(pending.chip());
        pending = null;
        relayout();
    }

    /** 다음 한 번 채팅창이 닫힐 때 사진을 지우지 않게 한다. */
    public static void keepOnce() {
        keepOnce = true;
    }

    /** @see #keepOnce() */
    public static void closed() {
        // keepOnce is used up by a single close, so only the next close is skipped.
        if (keepOnce) {
            keepOnce = false;
            return;
        }
        clear();
    }

    private static void relayout() {
        final Screen screen = Minecraft.getInstance().screen;
        // Screens that implement ChatWindow.Host are told to lay out again, so the input line
        // gains or gives back the chip's space.
        if (screen instanceof ChatWindow.Host host) host.irochi$chatWindowMoved();
    }

    /** 붙여 둔 사진을 글과 함께 조각내어 서버로 보낸다. 글은 첫 조각에만 싣는다. */
    public static void send(final String text) {
        final Pending pending = ChatAttach.pending;
        if (pending == null || Minecraft.getInstance().getConnection() == null) return;

        // The count is ceil(length / 30000): 65000 bytes give three slices of 30000, 30000 and
        // 5000. Over 64 chunks, which means more than 1,920,000 bytes, nothing is sent and the
        // picture stays attached.
        final int chunks = (pending.jpeg().length + 30000 - 1) / 30000;
        final int image = ++uploads;
        if (chunks > 64) {
            LOG.warn("사진이 너무 커서 보내지 않았습니다: {} 바이트", pending.jpeg().length);
            return;
        }
        for (int seq = 0; seq < chunks; seq++) {
            final byte[] slice = Arrays.copyOfRange(pending.jpeg(),
                    seq * 30000,
                    Math.min(pending.jpeg().length, (seq + 1) * 30000));
            // Every part carries the same image id, its own index and the total count.
            PacketDistributor.sendToServer(
                    new ChatImages.Part(image, seq, chunks, seq == 0 ? text : "", slice));
        }
        clear();
    }

    /** 사진 칩과 지우기 × 를 그린다. */
    public static void drawChip(final GuiGraphics gg, final float x, final float cy, final double mx, final double my) {
        if (pending == null) return;
        final float s = chip(), w = cross(), sc = ChatStyle.size(), width = chipWidth();
        final float top = cy - s / 2;
        ChatImageRows.paint(gg, pending.chip(), x, top, width, s, CHIP_RADIUS, top, top + s, 0xFF);

        // The cross sits one size unit in from the chip's right and top edges; overCross repeats
        // this arithmetic, so the two must change together.
        final float xLeft = x + width - sc - w;
        final float yTop = cy - s / 2 + sc;
        ChatStyle.cross(gg, xLeft, yTop, w, overCross(x, cy, mx, my));
        gg.flush();
    }

    /** 마우스가 칩의 × 위에 있는가. */
    public static boolean overCross(final float x, final float cy, final double mx, final double my) {
        if (pending == null) return false;
        final float w = cross(), sc = ChatStyle.size(), width = chipWidth();
        final float left = x + width - sc - w;
        final float top = cy - chip() / 2 + sc;
        // The hit box is the cross square widened by one unit on every side.
        return mx >= left - 1 && mx < left + w + 1 && my >= top - 1 && my < top + w + 1;
    }
}

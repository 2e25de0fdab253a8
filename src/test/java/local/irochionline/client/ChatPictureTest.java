/*
 * Chat pictures through the example host: a picture dropped onto the chat goes to the server with
 * the next line in chat_image_part payloads, the line comes back with the picture's tag, and
 * drawing it fetches the picture (chat_image_fetch → chat_image) and shows it. Then the tag rules
 * and the pictures refused.
 */
package local.irochionline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import example.Main;
import host.Host;
import local.irochionline.screen.ChatImages;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests share the example host. Each test opens the chat, drops files and sends lines, and tidy
 * clears the attachment, closes any screen and empties the chat.
 */
class ChatPictureTest {
    private static final Host HOST = Main.start();
    /**
     * 32 lowercase hex characters, the id form a well-formed picture tag carries.
     */
    private static final String ID = "0123456789abcdef0123456789abcdef";

    /**
     * JUnit gives each test a fresh temporary directory for its picture files.
     */
    @TempDir
    Path dir;

    @AfterEach
    void tidy() {
        ChatAttach.clear();
        if (HOST.minecraft.screen != null) HOST.key("escape");
        // The true argument also clears the sent-message history, not only the shown lines.
        HOST.minecraft.gui.getChat().clearMessages(true);
    }

    private Path picture(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Each pixel depends on x and y, so the PNG is not one flat colour.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, x * 0x10305 ^ y * 0x70301);
        Path file = dir.resolve(name);
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    /** Ticks (and waits for the picture threads) until the condition holds, at most the given number of ticks, 10 ms apart. */
    private static boolean until(BooleanSupplier condition, int ticks) throws InterruptedException {
        // Stops early as soon as the condition holds; it checks once more after the last tick, so
        // that the result reflects the final state.
        for (int i = 0; i < ticks && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            HOST.tick(1);
        }
        return condition.getAsBoolean();
    }

    /** Whether the frame draws a texture twice as wide as high, bigger than the 1-pixel waiting swatch. */
    private static boolean showsPicture() {
        Matcher mesh = Pattern.compile("mesh 4 vertices, texture \\d+ (\\d+)x(\\d+)").matcher(HOST.frame());
        while (mesh.find()) {
            int width = Integer.parseInt(mesh.group(1)), height = Integer.parseInt(mesh.group(2));
            // A 64x32 picture passes: 64 = 2 × 32 and its height is over 1, while the 1-pixel
            // waiting swatch is excluded.
            if (height > 1 && width == 2 * height) return true;
        }
        return false;
    }

    @Test
    void aDroppedPictureGoesWithTheLineAndShowsInTheChat() throws Exception {
        // Enter opens the chat screen so that the drop below lands on it.
        HOST.key("enter");
        HOST.tick(1);
        HOST.drop(picture("사진.png", 64, 32));
        // The picture is read on another thread, so the test ticks for up to 200 ticks until it is
        // attached.
        assertTrue(until(ChatAttach::pending, 200));
        HOST.type("안녕");
        HOST.key("enter");
        // Sending the line uses up the attachment.
        assertFalse(ChatAttach.pending());
        assertTrue(Host.LOG.stream().anyMatch(l -> l.startsWith("[server] Dev sent picture ")));
        assertTrue(until(ChatPictureTest::showsPicture, 200));
        // The fetch must name a 32-hex id and report more than 0 bytes.
        assertTrue(Host.LOG.stream().anyMatch(l -> l.matches("\\[server] Dev fetches picture [0-9a-f]{32} \\(\\d+ bytes\\)") && !l.endsWith("(0 bytes)")));
        assertTrue(HOST.frame().contains("\"<Dev> 안녕\""));
    }

    private static Component tag(String text) {
        return Component.literal(text).withStyle(style -> style.withFont(ChatImages.IMAGE_FONT));
    }

    @Test
    void onlyAWellFormedTagInThePictureFontIsRead() {
        ChatImages.Ref ref = new ChatImages.Ref(ID, 64, 32);
        assertEquals(ref, ChatImages.find(Component.literal("<Dev> 안녕").append(ChatImages.marker(ref))));
        // Refused forms: a missing height, a zero width, a negative height, a missing colon,
        // uppercase hex, and an id of only 31 characters.
        for (String bad : new String[] {ID + ":64x", ID + ":0x5", ID + ":64x-2", ID + "64x32", ID.toUpperCase() + ":64x32", ID.substring(1) + ":64x32"}) {
            assertNull(ChatImages.find(tag(bad)), bad);
        }
        assertNull(ChatImages.find(Component.literal(ID + ":64x32")), "a tag outside the picture font");
        // The broken tag comes first, and the well-formed 8x4 tag after it must still be found.
        assertEquals(new ChatImages.Ref(ID, 8, 4), ChatImages.find(Component.literal("").append(tag("broken")).append(tag(ID + ":8x4"))),
                "a broken tag does not hide a later one");
    }

    @Test
    void noPictureFileAndOneOverFortyMegabytesAreNotAttached() throws Exception {
        HOST.key("enter");
        HOST.tick(1);
        Path big = dir.resolve("big.png");
        try (RandomAccessFile file = new RandomAccessFile(big.toFile(), "rw")) {
            // The file is 40 × 1024 × 1024 + 1 = 41,943,041 bytes, one byte over the limit.
            file.setLength(40L * 1024 * 1024 + 1);
        }
        // The refused files are a text file, a PNG name holding no picture, and the oversized
        // file.
        for (Path refused : new Path[] {Files.writeString(dir.resolve("notes.txt"), "x"), Files.writeString(dir.resolve("broken.png"), "no picture"), big}) {
            HOST.drop(refused);
            // Each refused file is given 30 ticks, and no attachment may appear in that time.
            assertFalse(until(ChatAttach::pending, 30), refused.getFileName().toString());
        }
        Path good = picture("good.png", 40, 20);
        // The good picture is dropped again on each attempt until it is attached, showing that an
        // earlier refusal does not block a later drop.
        assertTrue(until(() -> {
            HOST.drop(good);
            return ChatAttach.pending();
        }, 200), "a refused file does not keep the next one out");
    }
}

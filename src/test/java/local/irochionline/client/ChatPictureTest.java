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
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatPictureTest {
    private static final Host HOST = Main.start();
    private static final String ID = "0123456789abcdef0123456789abcdef";

    @TempDir
    Path dir;

    @AfterEach
    void tidy() {
        ChatAttach.clear();
        if (HOST.minecraft.screen != null) HOST.key("escape");
        HOST.minecraft.gui.getChat().clearMessages(true);
    }

    private Path picture(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, x * 0x10305 ^ y * 0x70301);
        Path file = dir.resolve(name);
        ImageIO.write(image, "png", file.toFile());
        return file;
    }

    /** Ticks (and waits for the picture threads) until the condition holds, at most about two seconds. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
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
            if (height > 1 && width == 2 * height) return true;
        }
        return false;
    }

    @Test
    void aDroppedPictureGoesWithTheLineAndShowsInTheChat() throws Exception {
        HOST.key("t");
        HOST.tick(1);
        HOST.drop(picture("사진.png", 64, 32));
        assertTrue(until(ChatAttach::pending));
        HOST.type("안녕");
        HOST.key("enter");
        assertFalse(ChatAttach.pending());
        assertTrue(Host.LOG.stream().anyMatch(l -> l.startsWith("[server] Dev sent picture ")));
        assertTrue(until(ChatPictureTest::showsPicture));
        assertTrue(Host.LOG.stream().anyMatch(l -> l.matches("\\[server] Dev fetches picture [0-9a-f]{32} \\(\\d+ bytes\\)") && !l.endsWith("(0 bytes)")));
        assertTrue(HOST.frame().contains("\"<Dev> 안녕\""));
    }
}

/* Stand-in for Minecraft's Util: the clock, the platform (which opens addresses) and the background executor. */
package net.minecraft;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

public final class Util {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // Solaris never gives SOLARIS here but UNKNOWN, unlike Minecraft, which maps it to
        // SOLARIS.
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** Opens the address in the desktop's browser; with no desktop it is only logged. */
        public void openUri(URI uri) {
            try {
                // Minecraft opens addresses by running a platform command, not through the desktop
                // browse action.
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(uri);
                    return;
                }
            } catch (IOException | RuntimeException error) {
                LOGGER.warn("Couldn't open {}: {}", uri, error.toString());
                return;
            }
            LOGGER.info("Open {}", uri);
        }
    }
}

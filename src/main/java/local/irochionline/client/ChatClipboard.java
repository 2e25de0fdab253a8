/*
 * Returns PNG bytes from the system clipboard, or null, by choosing a platform path and running
 * external tools. macOS tries PNG, then TIFF converted with sips, then a copied file's path.
 * Windows goes through WindowsClipboard, and other systems try wl-paste and then xclip. A copied
 * file counts only when ChatAttach accepts its name as a picture. Callers block for up to
 * WAIT_SECONDS on each tool.
 */
package local.irochionline.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.Util;

/** Reads an image from the system clipboard through each platform's own tools. */
final class ChatClipboard {
    /** How long each clipboard tool may run. */
    private static final long WAIT_SECONDS = 8;

    private ChatClipboard() {}

    /**
     * The clipboard's PNG, or the picture behind a copied file; null when there
     * is none. Blocks on external tools.
     */
    static byte[] read() throws IOException, InterruptedException {
        // Every platform other than macOS and Windows, Linux included, takes the Linux path.
        return switch (Util.getPlatform()) {
            case OSX -> mac();
            case WINDOWS -> windows();
            default -> linux();
        };
    }

    private static byte[] mac() throws IOException, InterruptedException {
        // The tools write into this private directory; the finally block removes it whichever path
        // returns.
        Path work = Files.createTempDirectory("irochi-paste");
        try {
            Path png = work.resolve("clip.png");
            Path tiff = work.resolve("clip.tiff");
            // AppleScript writes the clipboard straight to a file, which is then read here.
            if (run(List.of("osascript", "-e", save(png, "«class PNGf»"))).ok() && Files.size(png) > 0)
                return Files.readAllBytes(png);

            // Fall back to TIFF, converted to PNG with sips.
            if (run(List.of("osascript", "-e", save(tiff, "«class TIFF»"))).ok() && Files.size(tiff) > 0
                    && run(List.of("sips", "-s", "format", "png", tiff.toString(), "--out", png.toString())).ok()
                    && Files.size(png) > 0) return Files.readAllBytes(png);

            // A copied file lands in the clipboard as a file URL; read the picture behind it.
            Result file = run(List.of("osascript", "-e", "POSIX path of (the clipboard as «class furl»)"));
            // osascript ends its output with a newline, which picture strips before using the
            // path.
            return file.ok() ? picture(file.out()) : null;
        } finally {
            // Deletes each file first, because deleteIfExists fails on a directory that is not
            // empty.
            try (Stream<Path> files = Files.list(work)) {
                for (Path path : files.toList()) Files.deleteIfExists(path);
            }
            Files.deleteIfExists(work);
        }
    }

    /**
     * AppleScript that writes the clipboard as the given class into the file at
     * `path`. The file is cut to zero length first.
     */
    private static String save(Path path, String type) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled.
        String escaped = path.toString().replace("\\", "\\\\").replace("\"", "\\\"");
        // The error branch closes the file and rethrows, so osascript exits non-zero and ok() is
        // false.
        return "set f to (open for access (POSIX file \"" + escaped + "\") with write permission)\n"
                + "try\n"
                + "set eof f to 0\n"
                + "write (the clipboard as " + type + ") to f\n"
                + "close access f\n"
                + "on error m\n"
                + "close access f\n"
                + "error m\n"
                + "end try";
    }

    private static byte[] windows() throws IOException, InterruptedException {
        WindowsClipboard.Content content = WindowsClipboard.read();
        if (content == null) return null;
        // An image in the clipboard takes priority over a copied file.
        return content.picture() != null ? content.picture() : picture(content.file());
    }

    /** Wayland's tool first, X11's second; whichever the session speaks answers. */
    private static byte[] linux() throws InterruptedException {
        for (List<String> command : List.of(
                List.of("wl-paste", "--type", "image/png"),
                List.of("xclip", "-selection", "clipboard", "-t", "image/png", "-o")
        )) try {
            // Standard error stays separate so only image bytes are read.
            Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
            // Output is read to the end before waiting, so a large image cannot fill the pipe and
            // stall the tool.
            byte[] png = process.getInputStream().readAllBytes();
            // A timeout, a non-zero exit or empty output moves on to the next tool.
            if (process.waitFor(WAIT_SECONDS, TimeUnit.SECONDS)
                    && process.exitValue() == 0 && png.length > 0) return png;
        } catch (IOException ignored) {
            // Not installed here; the next tool may be.
        }
        return null;
    }

    /** The bytes behind a copied file path, or nothing when that is not a picture. */
    private static byte[] picture(String path) throws IOException {
        String trimmed = path.strip();
        // A blank path means no file was copied.
        if (trimmed.isEmpty()) return null;
        if (!ChatAttach.pictureName(trimmed)) return null;
        return ChatAttach.readFile(Path.of(trimmed));
    }

    private record Result(int code, String out) {
        /**
         * A timed-out tool reports -1, so it is never ok.
         */
        boolean ok() { return code == 0; }
    }

    /** Runs a tool with no input; one that overruns the wait is killed and fails. */
    private static Result run(List<String> command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
        // Closing standard input means a tool that reads input gets end-of-file at once.
        process.getOutputStream().close();
        if (!process.waitFor(WAIT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            // The tool's output is discarded after a timeout.
            return new Result(-1, "");
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(process.exitValue(), out);
    }
}

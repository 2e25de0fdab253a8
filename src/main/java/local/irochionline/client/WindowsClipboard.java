/*
 * Reads an image or a file path from the Windows clipboard through JNA. It prefers bytes in the
 * registered "PNG" format, then a device-independent bitmap turned into BMP file bytes, then the
 * first path of a file-drop list. It returns null when none of these yields data or the clipboard
 * cannot be opened. The clipboard is opened with retries and always closed after a successful
 * open.
 */
package local.irochionline.client;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class WindowsClipboard {
    /**
     * Exactly one component is set: picture for PNG or BMP bytes, file for a dropped path.
     */
    static record Content(byte[] picture, String file) {}

    private static final int CF_DIB = 8;
    private static final int CF_HDROP = 15;
    private static final int BI_BITFIELDS = 3;
    private static final int BI_ALPHABITFIELDS = 6;
    private static final int OPEN_TRIES = 10;
    private static final int OPEN_PAUSE_MILLIS = 20;
    /**
     * Upper bound of 200,000,000 bytes on a copied clipboard block, which also keeps the int cast
     * in copy() positive.
     */
    private static final long MOST = 200_000_000L;

    interface User32 extends Library {
        boolean OpenClipboard(Pointer owner);
        boolean CloseClipboard();
        boolean IsClipboardFormatAvailable(int format);
        Pointer GetClipboardData(int format);
        int RegisterClipboardFormatW(WString name);
    }

    interface Kernel32 extends Library {
        Pointer GlobalLock(Pointer handle);
        boolean GlobalUnlock(Pointer handle);
        long GlobalSize(Pointer handle);
    }

    /**
     * The holder idiom defers loading both native libraries until read() first touches Api.
     */
    private static final class Api {
        static final User32 USER = Native.load("user32", User32.class);
        static final Kernel32 KERNEL = Native.load("kernel32", Kernel32.class);
    }

    private WindowsClipboard() {
    }

    static Content read() throws InterruptedException {
        User32 user32 = Api.USER;
        int png = user32.RegisterClipboardFormatW(new WString("PNG"));
        boolean hasPng = png != 0 && user32.IsClipboardFormatAvailable(png);
        boolean hasDib = user32.IsClipboardFormatAvailable(CF_DIB);
        boolean hasFiles = user32.IsClipboardFormatAvailable(CF_HDROP);
        // Formats are checked before opening, so the clipboard is not held when nothing usable is
        // there.
        if (!hasPng && !hasDib && !hasFiles) return null;
        if (!open(user32)) return null;
        try {
            if (hasPng) {
                byte[] bytes = copy(user32.GetClipboardData(png));
                // If the PNG block cannot be copied, reading falls through to the bitmap and then
                // the file list.
                if (bytes != null) return new Content(bytes, null);
            }
            if (hasDib) {
                byte[] bytes = copy(user32.GetClipboardData(CF_DIB));
                byte[] converted = bytes == null ? null : bmp(bytes);
                if (converted != null) return new Content(converted, null);
            }
            if (hasFiles) {
                String path = firstFile(user32.GetClipboardData(CF_HDROP));
                if (path != null) return new Content(null, path);
            }
            return null;
        } finally {
            user32.CloseClipboard();
        }
    }

    private static boolean open(User32 user32) throws InterruptedException {
        // Up to 10 attempts, each failure followed by a 20 ms sleep, so a clipboard held elsewhere
        // costs at most 200 ms. An interrupt propagates to the caller.
        for (int attempt = 0; attempt < OPEN_TRIES; attempt++) {
            if (user32.OpenClipboard(null)) return true;
            Thread.sleep(OPEN_PAUSE_MILLIS);
        }
        return false;
    }

    private static byte[] copy(Pointer handle) {
        if (handle == null) return null;
        Kernel32 kernel32 = Api.KERNEL;
        long size = kernel32.GlobalSize(handle);
        // Empty or oversized blocks are rejected before locking.
        if (size <= 0L || size > MOST) return null;
        Pointer data = kernel32.GlobalLock(handle);
        if (data == null) return null;
        try {
            return data.getByteArray(0L, (int) size);
        } finally {
            kernel32.GlobalUnlock(handle);
        }
    }

    // Turns a clipboard DIB into a BMP file by prepending a file header.
    static byte[] bmp(byte[] dib) {
        // The 40-byte info header must fit, because fields are read at offsets 14, 16 and 32.
        if (dib.length < 40) return null;
        ByteBuffer header = ByteBuffer.wrap(dib).order(ByteOrder.LITTLE_ENDIAN);
        int size = header.getInt(0);
        int bits = header.getShort(14) & 0xFFFF;
        int compression = header.getInt(16);
        int colors = header.getInt(32);
        if (size < 40 || size > dib.length) return null;
        // Only a plain 40-byte header is followed by separate color masks: three (12 bytes) for
        // BI_BITFIELDS and four (16 bytes) for BI_ALPHABITFIELDS. Larger headers hold the masks
        // inside themselves.
        long mask = size == 40 ? switch (compression) {
            case BI_BITFIELDS -> 12L;
            case BI_ALPHABITFIELDS -> 16L;
            default -> 0L;
        } : 0L;
        // Palette entries come from the color count when it is set, otherwise 2^bits for depths up
        // to 8.
        int used = colors > 0 ? colors : bits <= 8 ? 1 << bits : 0;
        // Offset of the pixel data in the finished file. For example, a 40-byte header at 8 bits
        // with no color count gives 14 + 40 + 0 + 4 * 256 = 1078.
        long data = 14L + size + mask + 4L * used;
        // Rejects a header whose palette or masks would run past the end of the data.
        if (data > 14L + dib.length) return null;
        ByteBuffer bmp = ByteBuffer.allocate(14 + dib.length).order(ByteOrder.LITTLE_ENDIAN);
        // File header: the "BM" signature, total file size, two zero reserved shorts written as
        // one int, then the pixel offset.
        bmp.put((byte) 'B').put((byte) 'M').putInt(14 + dib.length).putInt(0).putInt((int) data).put(dib);
        return bmp.array();
    }

    // Reads the first path from a DROPFILES block (offset at 0, wide flag at 16).
    private static String firstFile(Pointer handle) {
        if (handle == null) return null;
        Kernel32 kernel32 = Api.KERNEL;
        Pointer data = kernel32.GlobalLock(handle);
        if (data == null) return null;
        try {
            int offset = data.getInt(0L);
            boolean wide = data.getInt(16L) != 0;
            // Reads only up to the first NUL, which is the first entry of the list.
            String path = wide ? data.getWideString(offset) : data.getString(offset);
            return path == null || path.isEmpty() ? null : path;
        } finally {
            kernel32.GlobalUnlock(handle);
        }
    }
}

/*
 * Holds the pixels of the client paint canvas, one byte per pixel in rows, and runs the drawing
 * tools on them. The tools record the area they touch in two boxes: stroke, which becomes an undo
 * patch at the next checkpoint or commit, and changed, which takeChanged hands out for upload to
 * the screen. Undo and redo swap rectangular patches of earlier pixels between two stacks, with
 * limits on count and on bytes. The saved copy lets dirty() find unsaved edits.
 */
package local.irochionline.paint.client;

import java.util.ArrayDeque;
import java.util.Arrays;

// 클라이언트 · 그림판 픽셀 · 획 기록 · 되돌리기 · 도구 동작.
final class PaintCanvas {
  /**
   * The undo stack holds at most this many entries.
   */
  static final int HISTORY = 30;
  /**
   * Byte limit for the undo stack; commit always keeps at least the newest entry, even one larger
   * than this.
   */
  private static final long HISTORY_BYTES = 24L * 1024 * 1024;

  final int width;
  final int height;
  final byte[] pixels;
  // 획 시작 때의 픽셀 · 획 되돌리기의 바탕.
  private final byte[] before;
  // 저장한 픽셀 · 저장 안 한 고침을 가리는 대조 바탕.
  private final byte[] saved;
  /**
   * Each patch holds the pixels to write back. A newly committed stroke clears the redo stack.
   */
  private final ArrayDeque<Patch> undo = new ArrayDeque<>();
  private final ArrayDeque<Patch> redo = new ArrayDeque<>();
  /**
   * Counts only the bytes in the undo stack: commit and redo add to it, and undo takes away the
   * patch it pops.
   */
  private long undoBytes;
  private final Box stroke = new Box();
  private final Box changed = new Box();

  // 되돌리기 한 단계 · 상자 안의 픽셀값.
  private record Patch(int x, int y, int w, int h, byte[] data) {}

  private static final class Box {
    /**
     * Starts empty because x0 > x1; clear() moves x0 and y0 to MAX_VALUE so the first add sets all
     * four bounds.
     */
    int x0, y0, x1 = -1, y1 = -1;

    boolean empty() {
      return x0 > x1;
    }

    void clear() {
      x0 = y0 = Integer.MAX_VALUE;
      x1 = y1 = -1;
    }

    void add(int x, int y) {
      x0 = Math.min(x0, x);
      y0 = Math.min(y0, y);
      x1 = Math.max(x1, x);
      y1 = Math.max(y1, y);
    }

    void add(Box box) {
      if (!box.empty()) {
        add(box.x0, box.y0);
        add(box.x1, box.y1);
      }
    }

    /**
     * The corners are inclusive: x=2 and w=3 covers columns 2 to 4.
     */
    void add(Patch patch) {
      add(patch.x, patch.y);
      add(patch.x + patch.w - 1, patch.y + patch.h - 1);
    }
  }

  PaintCanvas(int width, int height, byte[] colors) {
    this.width = width;
    this.height = height;
    // Colors of the wrong length give a blank canvas; the clone keeps the caller's array apart
    // from the canvas.
    this.pixels = colors.length == width * height ? colors.clone() : new byte[width * height];
    this.before = pixels.clone();
    this.saved = pixels.clone();
    stroke.clear();
    changed.clear();
    // Marks the whole canvas changed, so the first takeChanged uploads every pixel.
    changed.add(0, 0);
    changed.add(width - 1, height - 1);
  }

  boolean inside(int x, int y) {
    return x >= 0 && y >= 0 && x < width && y < height;
  }

  byte at(int x, int y) {
    // Coordinates outside the canvas read as 0.
    return inside(x, y) ? pixels[y * width + x] : 0;
  }

  // 획 시작 · 지난 획을 되돌리기 목록에 넣고 바탕을 새로 잡는다.
  void checkpoint() {
    // Commits first; copying into before first would lose the earlier stroke's old pixels before
    // they were saved as a patch.
    commit();
    System.arraycopy(pixels, 0, before, 0, pixels.length);
  }

  // 그린 획을 되돌리기 목록에 담는다 · 개수나 바이트 한도를 넘으면 오래된 것부터 버린다.
  void commit() {
    if (stroke.empty()) return;
    Patch patch = copy(before, stroke.x0, stroke.y0, stroke.x1 - stroke.x0 + 1, stroke.y1 - stroke.y0 + 1);
    stroke.clear();
    // A stroke that left its area unchanged, such as painting a pixel with its own color, adds no
    // entry and keeps redo.
    if (Arrays.equals(patch.data, copy(pixels, patch.x, patch.y, patch.w, patch.h).data)) return;
    undo.push(patch);
    undoBytes += patch.data.length;
    // Example: a 31st entry drops the oldest one; over the byte limit, old entries are dropped
    // until one is left.
    while (undo.size() > HISTORY || (undo.size() > 1 && undoBytes > HISTORY_BYTES)) {
      undoBytes -= undo.removeLast().data.length;
    }
    redo.clear();
  }

  // 아직 담지 않은 획을 바탕 픽셀로 바로 되돌린다.
  void revert() {
    // Leaves the stroke box as it is; a later commit finds the pixels equal to before and records
    // nothing.
    if (stroke.empty()) return;
    for (int y = stroke.y0; y <= stroke.y1; y++)
      System.arraycopy(before, y * width + stroke.x0, pixels, y * width + stroke.x0,
          stroke.x1 - stroke.x0 + 1);
    changed.add(stroke);
  }

  boolean undo() {
    // Commits the pending stroke first, so it becomes the entry that is undone.
    commit();
    return swap(undo, redo, true);
  }

  boolean redo() {
    commit();
    return swap(redo, undo, false);
  }

  // 되돌릴 수 있는 횟수 · 아직 담지 않은 획까지 센다.
  int history() {
    return undo.size() + (stroke.empty() ? 0 : 1);
  }

  private boolean swap(ArrayDeque<Patch> from, ArrayDeque<Patch> to, boolean isUndo) {
    if (from.isEmpty()) return false;
    Patch patch = from.pop();
    // Copies the current pixels before overwriting them, so the other stack can restore them.
    Patch reverse = copy(pixels, patch.x, patch.y, patch.w, patch.h);
    for (int i = 0; i < patch.h; i++) {
      System.arraycopy(patch.data, i * patch.w, pixels, (patch.y + i) * width + patch.x, patch.w);
    }
    to.push(reverse);
    undoBytes += isUndo ? -patch.data.length : reverse.data.length;
    changed.add(patch);
    return true;
  }

  private Patch copy(byte[] source, int x, int y, int w, int h) {
    byte[] data = new byte[w * h];
    for (int i = 0; i < h; i++)
      System.arraycopy(source, (y + i) * width + x, data, i * w, w);
    return new Patch(x, y, w, h, data);
  }

  // 화면에 올릴 바뀐 영역 {x, y, w, h} · 모은 영역을 비운다.
  int[] takeChanged() {
    if (changed.empty()) return null;
    // Example: a changed box from 3 to 5 gives x=3 and w=3.
    int[] box = {changed.x0, changed.y0, changed.x1 - changed.x0 + 1, changed.y1 - changed.y0 + 1};
    changed.clear();
    return box;
  }

  // 저장 안 한 고침이 있나.
  boolean dirty() {
    // Compares the whole canvas; redrawing the original pixels counts as clean again.
    return !Arrays.equals(pixels, saved);
  }

  void markSaved() {
    System.arraycopy(pixels, 0, saved, 0, pixels.length);
  }

  // ==== 도구 동작 ====

  void dab(int x, int y, int width, byte color) {
    // Draws a square brush clipped to the canvas. Width 3 gives start -1 and covers x-1 to x+1.
    // Width 4 also gives start -1 and covers x-1 to x+2. The width parameter hides the field, so
    // the canvas size is read as this.width.
    int start = -(width - 1) / 2;
    int minX = Math.max(0, x + start);
    int minY = Math.max(0, y + start);
    int maxX = Math.min(this.width - 1, x + start + width - 1);
    int maxY = Math.min(this.height - 1, y + start + width - 1);
    // A dab that lies wholly off the canvas touches nothing.
    if (minX > maxX || minY > maxY) return;
    for (int py = minY; py <= maxY; py++)
      java.util.Arrays.fill(pixels, py * this.width + minX, py * this.width + maxX + 1, color);
    touch(minX, minY);
    touch(maxX, maxY);
  }

  private void touch(int x, int y) {
    stroke.add(x, y);
    changed.add(x, y);
  }

  /**
   * Bresenham's line algorithm with a dab at every step, including both endpoints.
   */
  void line(int x0, int y0, int x1, int y1, int width, byte color) {
    int dx = Math.abs(x1 - x0);
    // dy is negative, so err starts at dx - |dy|.
    int dy = -Math.abs(y1 - y0);
    int sx = x0 < x1 ? 1 : -1;
    int sy = y0 < y1 ? 1 : -1;
    int err = dx + dy;
    while (true) {
      dab(x0, y0, width, color);
      if (x0 == x1 && y0 == y1) break;
      int e2 = 2 * err;
      if (e2 >= dy) { err += dy; x0 += sx; }
      if (e2 <= dx) { err += dx; y0 += sy; }
    }
  }

  void rect(int x0, int y0, int x1, int y1, int width, boolean fill, byte color) {
    int minX = Math.min(x0, x1), maxX = Math.max(x0, x1);
    int minY = Math.min(y0, y1), maxY = Math.max(y0, y1);
    if (fill) {
      int fx0 = Math.max(0, minX), fy0 = Math.max(0, minY);
      int fx1 = Math.min(this.width - 1, maxX), fy1 = Math.min(this.height - 1, maxY);
      if (fx0 > fx1 || fy0 > fy1) return;
      for (int y = fy0; y <= fy1; y++)
        java.util.Arrays.fill(pixels, y * this.width + fx0, y * this.width + fx1 + 1, color);
      touch(fx0, fy0);
      touch(fx1, fy1);
      return;
    }
    // The outline is drawn as four brush lines; each corner gets dabbed twice.
    line(minX, minY, maxX, minY, width, color);
    line(maxX, minY, maxX, maxY, width, color);
    line(maxX, maxY, minX, maxY, width, color);
    line(minX, maxY, minX, minY, width, color);
  }

  void fill(int x, int y, byte color) {
    if (!inside(x, y)) return;
    byte target = at(x, y);
    // Needed for termination: recolored pixels would still match the target and be pushed again
    // without end.
    if (target == color) return;
    // Each pixel is pushed at most once, because it is recolored when pushed, so width*height
    // slots are enough.
    int[] stack = new int[width * height];
    int top = 0;
    stack[top++] = y * width + x;
    pixels[y * width + x] = color;
    int minX = x, minY = y, maxX = x, maxY = y;
    while (top > 0) {
      int i = stack[--top];
      int px = i % width;
      int py = i / width;
      minX = Math.min(minX, px); maxX = Math.max(maxX, px);
      minY = Math.min(minY, py); maxY = Math.max(maxY, py);
      if (px > 0 && pixels[i - 1] == target) { pixels[i - 1] = color; stack[top++] = i - 1; }
      if (px < width - 1 && pixels[i + 1] == target) { pixels[i + 1] = color; stack[top++] = i + 1; }
      if (py > 0 && pixels[i - width] == target) { pixels[i - width] = color; stack[top++] = i - width; }
      if (py < height - 1 && pixels[i + width] == target) { pixels[i + width] = color; stack[top++] = i + width; }
    }
    // Only the bounding box of the filled area goes into stroke and changed.
    touch(minX, minY);
    touch(maxX, maxY);
  }

  int painted() {
    int count = 0;
    // Counts pixels whose byte is not 0.
    for (byte p : pixels) if (p != 0) count++;
    return count;
  }
}

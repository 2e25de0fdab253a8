/*
 * Opens the paint screen and passes server results only to the screen of the matching session.
 */
package local.irochionline.paint.client;

import local.irochionline.paint.PaintNet;

import net.minecraft.client.Minecraft;

// 그림판 열기와 응답 전달 · 한 판만 연다.
public final class PaintClient {
  private static PaintScreen current;

  private PaintClient() {}

  public static void open(PaintNet.Open open) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.player == null) return;
    current = new PaintScreen(open);
    minecraft.setScreen(current);
  }

  public static void result(PaintNet.Result result) {
    // A result for another session, such as a late reply to a screen already replaced, is dropped.
    if (current != null && current.session() == result.session()) current.result(result);
  }

  static void closed(PaintScreen screen) {
    // A screen that closes after a newer one has opened does not clear the newer one.
    if (current == screen) current = null;
  }
}

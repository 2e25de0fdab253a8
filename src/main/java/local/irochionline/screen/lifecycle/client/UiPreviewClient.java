/*
 * Keeps the client-side state that lets a tabbed menu reappear instantly from cache while the
 * server reopens it. Tabbed screens are snapshotted into a small per-tab cache that expires, and
 * closing such a screen to the game world records a resume snapshot. intercept turns a shift +
 * swap-hands press into a UiPreviewScreen plus an Open request carrying a fresh id. confirmed,
 * denied and closedLocally then settle that id. Most entry points call sync first, which wipes all
 * state whenever the client's connection object changes, so nothing carries over between servers.
 */
package local.irochionline.screen.lifecycle.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.irochionline.screen.Glass;
import local.irochionline.screen.TabbedScreen;
import local.irochionline.screen.TabsView;
import local.irochionline.screen.lifecycle.UiProtocol;
import local.irochionline.screen.lifecycle.UiWarmup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class UiPreviewClient {
  /**
   * until is a System.nanoTime deadline; the resume snapshot uses Long.MAX_VALUE so it never
   * expires by time.
   */
  public record Cached(TabsView view, List<ItemStack> items, long until) {
  }

  /**
   * Insertion order makes the first key the oldest entry. Re-putting an existing tab keeps its
   * original position, so a refreshed tab can still be evicted first.
   */
  private static final Map<String, Cached> CACHE = new LinkedHashMap<>();
  private static Connection connection;
  /**
   * next counts request ids, pending is the id awaiting the server (0 means none), and cancelled
   * is the highest abandoned id.
   */
  private static long next;
  private static long pending;
  private static long cancelled;
  private static String desiredTab;
  private static Cached resume;
  private static long pressedAt;
  private static long firstFrameNanos;
  private static long confirmedNanos;
  private UiPreviewClient() {
  }

  private static void sync() {
    ClientPacketListener listener = Minecraft.getInstance().getConnection();
    Connection current = listener == null ? null : listener.getConnection();
    // Connections are compared by identity; both sides are null while disconnected, so nothing is
    // cleared then.
    if (current == connection) return;
    connection = current;
    CACHE.clear();
    next = pending = cancelled = 0;
    resume = null;
    desiredTab = null;
    pressedAt = firstFrameNanos = confirmedNanos = 0;
  }

  public static void receive(UiWarmup.Snapshot snapshot, Connection source) {
    sync();
    // Snapshots from a connection other than the current one are dropped.
    if (source != connection) return;
    TabsView view = TabsView.read(snapshot.screen().getTitle());
    if (view != null) remember(view, snapshot.items());
    Glass.prepare();
  }

  private static boolean cacheable(TabsView v) {
    // Only plain top-level tab views are cached: not storage, no mode, no breadcrumbs, first
    // segment, at least one tab.
    return !v.storage()
      && v.mode().isEmpty()
      && v.crumbs().isEmpty()
      && v.segment() == 0
      && !v.tabs().isEmpty();
  }

  public static void remember(TabsView view, List<ItemStack> items) {
    sync();
    if (connection == null || !cacheable(view)) return;
    // At most 54 copied stacks (six rows of nine) are kept, valid for 60 s (60_000_000_000 ns);
    // past 12 entries the oldest is evicted.
    CACHE.put(view.tab(), new Cached(
      view,
      items.stream().limit(54).map(ItemStack::copy).toList(),
      System.nanoTime() + 60_000_000_000L
    ));
    while (CACHE.size() > 12) CACHE.remove(CACHE.keySet().iterator().next());
  }

  public static Cached cached(String tab) {
    sync();
    Cached cached = CACHE.get(tab);
    if (cached == null) return null;
    // Expired entries are removed lazily, only when looked up.
    if (System.nanoTime() >= cached.until()) {
      CACHE.remove(tab);
      return null;
    }
    return cached;
  }

  public static void rememberCurrent() {
    sync();
    Minecraft mc = Minecraft.getInstance();
    if (!(mc.screen instanceof TabbedScreen screen)
      || mc.player == null
      || mc.player.containerMenu != screen.getMenu()) {
      return;
    }
    remember(screen.state(), items(screen));
  }

  private static List<ItemStack> items(TabbedScreen screen) {
    return ((ChestMenu) screen.getMenu()).slots.stream()
      .limit(54)
      .map(slot -> slot.getItem().copy())
      .toList();
  }

  /**
   * Moving to another tabbed or preview screen leaves resume untouched. Any other change sets
   * resume only when closing to no screen from a settled plain tab view, and clears it otherwise.
   */
  public static void leaving(Screen next) {
    if (!(Minecraft.getInstance().screen instanceof TabbedScreen screen)
      || next instanceof TabbedScreen
      || next instanceof UiPreviewScreen) {
      return;
    }
    sync();
    TabsView view = screen.state();
    resume = next == null
      && screen.settled()
      && !view.sheet()
      && !view.storage()
      && view.mode().isEmpty()
      && view.crumbs().isEmpty()
      && !view.tabs().isEmpty()
      && connection != null
      ? new Cached(view, items(screen), Long.MAX_VALUE)
      : null;
  }

  // Shift + swap-hands with no screen open shows the last menu from cache while the server reopens it.
  public static boolean intercept(Packet<?> packet) {
    if (!(packet instanceof ServerboundPlayerActionPacket action)
      || action.getAction() != ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
      return false;
    }
    Minecraft mc = Minecraft.getInstance();
    sync();
    if (connection == null
      || mc.player == null
      || mc.screen != null
      || !mc.player.isShiftKeyDown()
      || !mc.player.isAlive()
      || mc.player.isSpectator()) {
      return false;
    }
    Cached cached = resume;
    if (cached == null) return false;
    pressedAt = System.nanoTime();
    confirmedNanos = firstFrameNanos = 0;
    // Right after a sync next is 0, so the first press gets id 1 and later presses 2, 3, and so
    // on.
    pending = ++next;
    desiredTab = null;
    mc.setScreen(new UiPreviewScreen(cached));
    PacketDistributor.sendToServer(new UiWarmup.Open(pending, false));
    return true;
  }

  public static boolean cancelled(long id) {
    sync();
    // With cancelled = 3, ids 1 to 3 report true, while 0 and 4 report false.
    return id > 0 && id <= cancelled;
  }

  public static void closedLocally() {
    sync();
    // The open screen is snapshotted before the pending request is abandoned. The false/true flag
    // on UiWarmup.Open distinguishes the open request from this cancellation.
    rememberCurrent();
    if (pending == 0) return;
    long id = pending;
    pending = 0;
    cancelled = Math.max(cancelled, id);
    desiredTab = null;
    if (connection != null && connection.isConnected()) {
      PacketDistributor.sendToServer(new UiWarmup.Open(id, true));
    }
  }

  public static void denied(UiWarmup.Denied denied, Connection source) {
    sync();
    // A denial for an older id or from another connection is ignored, and the preview is closed
    // only if it is still showing.
    if (source != connection || denied.id() != pending) return;
    cancelled = Math.max(cancelled, pending);
    pending = 0;
    desiredTab = null;
    Minecraft mc = Minecraft.getInstance();
    if (mc.screen instanceof UiPreviewScreen) mc.setScreen(null);
  }

  public static void confirmed(UiProtocol.Event event) {
    // No sync here. The event must match the nonzero pending id and carry operation 0 or 6.
    if (event.intent() == 0 || event.intent() != pending) return;
    if (event.operation() != 0 && event.operation() != 6) return;
    confirmedNanos = System.nanoTime() - pressedAt;
    pending = 0;
    String tab = desiredTab;
    desiredTab = null;
    // A tab picked in the preview through choose is applied once the real screen is open.
    if (tab != null && Minecraft.getInstance().screen instanceof TabbedScreen screen) {
      screen.selectTab(tab);
    }
  }

  static void choose(String tab) {
    desiredTab = tab;
  }

  static void firstFrame() {
    // Only the first frame after each press is timed.
    if (pending != 0 && firstFrameNanos == 0) {
      firstFrameNanos = System.nanoTime() - pressedAt;
    }
  }

  public static long pending() {
    sync();
    return pending;
  }

  public static Map<String, Object> metrics() {
    sync();
    // Nanoseconds are converted to milliseconds, e.g. 2_500_000 ns becomes 2.5.
    return Map.of(
      "pending", pending,
      "cached", List.copyOf(CACHE.keySet()),
      "firstFrameMs", firstFrameNanos / 1_000_000.0,
      "confirmedMs", confirmedNanos / 1_000_000.0
    );
  }
}

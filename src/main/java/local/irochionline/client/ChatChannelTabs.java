/*
 * Keeps the client's view of chat channels and draws the channel tabs in the chat window header.
 * Server state arrives through update and channel lines through line, while the chat window calls
 * shows and bucket to filter messages, and tabs, draw and press to render and click the header.
 * The selected tab (view) is shared static state. A tab picked by click is held for SETTLE
 * milliseconds against server updates, and after that tick switches it to the server's channel.
 * Unread marks build up for channels other than the view and are cleared when that tab is shown.
 * Logout resets everything, which makes active() false and hides the header.
 */
package local.irochionline.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import local.irochionline.screen.ChatChannelState;
import local.irochionline.screen.GoUi;

import net.minecraft.Util;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Chat channel tabs in the chat window header. */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class ChatChannelTabs {
    /**
     * The order sets both the tab order and what each index means: index 1 is the town tab, which
     * label and the enabled check in tabs rely on.
     */
    private static final String[] CHANNELS = {"global", "town", "world"};
    /**
     * Only the first two tabs have fixed names; label builds the third tab's text from the world
     * name.
     */
    private static final String[] NAMES = {"전체", "마을"};
    /**
     * Tags are compared by identity in channel and bucket, so messages must carry these exact
     * instances for filtering to work.
     */
    public static final GuiMessageTag GLOBAL = tag("전체");
    public static final GuiMessageTag TOWN = tag("마을");
    public static final GuiMessageTag WORLD = tag("서버");
    public static final GuiMessageTag WHISPER = tag("귓속말");
    public static final GuiMessageTag MEGAPHONE = tag("확성기");
    public static final int KEEP = 100;
    /**
     * Hold time in milliseconds, measured against Util.getMillis().
     */
    private static final long SETTLE = 4000L;
    private static final float LABEL = 5.25F;
    private static final float TAB_GAP = 8.5F;
    private static final float DOT = 2.25F;
    private static final float DOT_GAP = 2.0F;

    /**
     * Null until the first update and again after logout; while it is null, active() is false and
     * selected() falls back to "global".
     */
    private static ChatChannelState.State state;
    private static String view = "global";
    /**
     * Zero means no hand-picked tab is being held; tick checks this to skip its work.
     */
    private static long chosenAt;
    /**
     * World of the last world-channel line seen; worldLine compares against it to detect a change.
     */
    private static String spokenIn;
    private static final Set<String> unread = new HashSet<>();

    private ChatChannelTabs() {}

    private static GuiMessageTag tag(String label) {
        return new GuiMessageTag(0xD0D0D0, null, null, label);
    }

    public static boolean active() {
        // The header exists only with server state, styled chat and a live connection, so callers
        // that check this may use state and the connection without a null check.
        return state != null && ChatStyle.active() && Minecraft.getInstance().getConnection() != null;
    }

    public static int headerHeight() {
        return active() ? ChatStyle.header() : 0;
    }

    public static String selected() {
        // While active, this is the locally viewed tab; otherwise it is the server's channel, or
        // "global" before any state has arrived.
        return active() ? view : state == null ? "global" : state.channel();
    }

    /** The world the server reported. */
    public static String world() {
        return state == null ? "" : state.world();
    }

    public static boolean unread(String channel) {
        return unread.contains(channel);
    }

    public static boolean gradient() {
        // Defaults to true until the server has sent state.
        return state == null || state.gradient();
    }

    public static String whisperPartner() {
        return state == null ? "" : state.whisper();
    }

    public static void update(ChatChannelState.State next) {
        ChatChannelState.State previous = state;
        state = next;
        // The town tab is disabled without a town, so its unread dot could never be cleared by a
        // click.
        if (!next.town()) {
            unread.remove("town");
        }
        // A tab picked by hand is held for SETTLE before the server's channel may replace it.
        boolean pending = Util.getMillis() - chosenAt < SETTLE;
        // Example: town is clicked at 1000 ms and the server reports global at 3000 ms; 2000 <
        // 4000, so the view stays on town and tick switches it once the hold expires. On the very
        // first state the chat is still rescaled, so the header and filtering take effect.
        if (next.channel().equals(view) || pending) {
            if (previous == null) refresh();
        } else {
            show(next.channel());
        }
    }

    /** Prints a header line whenever the world of the world channel changes. */
    private static void worldLine(Minecraft minecraft) {
        String current = world();
        // Without a known world there is nothing to announce.
        if (current.isBlank()) return;
        // The first world line after connect or clear sets spokenIn without printing a header, so
        // a header appears only when the world changes.
        if (ChatStyle.active() && spokenIn != null && !current.equals(spokenIn)) {
            minecraft.gui.getChat().addMessage(Component.literal("· " + current + " ·")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xB9B0A6))), null, WORLD);
        }
        spokenIn = current;
    }

    public static void line(ChatChannelState.Line line) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui == null) return;
        // An unknown channel gives a null tag, and the line is then added as a plain untagged
        // message.
        GuiMessageTag tag = switch (line.channel()) {
            case "global" -> GLOBAL;
            case "town" -> TOWN;
            case "world" -> WORLD;
            case "whisper" -> WHISPER;
            case "megaphone" -> MEGAPHONE;
            default -> null;
        };
        // The line passes through NeoForge's client system-chat hook; a null result means a
        // listener cancelled it, and the line is dropped.
        Component body = ClientHooks.onClientSystemChat(line.line(), false);
        if (body == null) return;
        if (tag == null) {
            minecraft.gui.getChat().addMessage(body);
            minecraft.getNarrator().say(body);
            return;
        }
        // The world header is added before the line itself so it appears above it.
        if (tag == WORLD) worldLine(minecraft);
        // Whispers and megaphone lines have no tab (channel returns null), so they never set an
        // unread mark.
        if (active() && channel(tag) != null && !line.channel().equals(view)) unread.add(line.channel());
        // Without the styled tabs, channel lines carry their channel as a prefix.
        Component shown = !ChatStyle.active() && channel(tag) != null
                ? Component.literal("[" + tag.logTag() + "] ").append(body) : body;
        minecraft.gui.getChat().addMessage(shown, null, tag);
        // The narrator reads the body without the bracket prefix.
        minecraft.getNarrator().say(body);
    }

    /**
     * The tag a message arriving in the chat is kept under. While the tabs show, an untagged line
     * that starts with a tab channel's prefix ("[마을] …", as channel lines read without the tabs)
     * joins that tab; any other message keeps the tag it came with, so a second call gives the
     * same tag back.
     */
    public static GuiMessageTag arrived(Component content, GuiMessageTag given) {
        if (given != null || !active()) return given;
        String text = content.getString();
        for (GuiMessageTag tag : new GuiMessageTag[] {GLOBAL, TOWN, WORLD}) {
            if (text.startsWith("[" + tag.logTag() + "] ")) return tag;
        }
        return given;
    }

    private static String channel(GuiMessageTag tag) {
        return tag == GLOBAL ? "global" : tag == TOWN ? "town" : tag == WORLD ? "world" : null;
    }

    /** Lines outside the three tab channels always show; channel lines follow the tab. */
    public static boolean shows(GuiMessageTag tag) {
        // Without the header every line shows, because no tab can be selected.
        if (!active()) return true;
        String channel = channel(tag);
        return channel == null || channel.equals(view);
    }

    /** Class of a line by its tag; lines outside the three tab channels are 0. */
    public static int bucket(GuiMessageTag tag) {
        // Tab channels map to 1 to 3 in tab order; whispers, megaphone and untagged lines fall
        // into 0.
        return tag == GLOBAL ? 1 : tag == TOWN ? 2 : tag == WORLD ? 3 : 0;
    }

    /**
     * Resetting spokenIn means the next world line after a chat clear prints no header.
     */
    public static void cleared() {
        unread.clear();
        spokenIn = null;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Runs every client tick but acts only once, after a hold has expired.
        if (state == null || chosenAt == 0L || Util.getMillis() - chosenAt < SETTLE) return;
        // Cleared before show so the expired hold is not handled again on the next tick.
        chosenAt = 0L;
        // Once the hold runs out, the server's channel wins.
        if (!state.channel().equals(view)) show(state.channel());
    }

    private static void show(String channel) {
        view = channel;
        unread.remove(channel);
        // Rescaling rebuilds the visible lines, so shows() is applied again for the new view.
        refresh();
    }

    private static void refresh() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui != null) minecraft.gui.getChat().rescaleChat();
    }

    /**
     * One tab in the header strip. `left/right` are the whole hit area (content
     * plus half the gap each side) and abut the neighbours' edges.
     */
    public record Tab(String channel, String label, float left, float right,
                      float textLeft, float textWidth, boolean on, boolean enabled, boolean dot) {}

    /** The world tab shows the world's name. */
    private static String label(int channel) {
        // Reads state without a null check, so callers reach this only after active() has passed.
        if (channel < 2) return NAMES[channel];
        String world = state.world().isBlank() ? "서버" : state.world();
        // A world named the same as the town tab gets a longer label so the two tabs stay
        // distinct.
        return world.equals(NAMES[1]) ? "마을 월드" : world;
    }

    /** Laid out the same way for `draw` and `press`, so the hit areas and glyphs agree. */
    public static List<Tab> tabs(GuiGraphics graphics, ChatWindow.Layout layout) {
        List<Tab> tabs = new ArrayList<>(3);
        if (!active()) return tabs;
        float x = layout.left() + 4.5F;
        // Content runs from a 4.5 inset on the left to 4.5 plus another 6 units short of the right
        // edge.
        float rightEdge = layout.right() - 4.5F - 6.0F;
        for (int index = 0; index < 3; index++) {
            boolean on = CHANNELS[index].equals(view);
            // The town tab only works with a town.
            boolean enabled = index != 1 || state.town();
            boolean dot = !on && unread.contains(CHANNELS[index]);
            // Room for the unread dot comes out of the label's width.
            float reserved = dot ? DOT + DOT_GAP : 0;
            // The width passed to fit never drops below LABEL, even when x has already passed
            // rightEdge.
            String label = ChatStyle.fit(graphics, label(index),
                    Math.max(LABEL, rightEdge - x - reserved), LABEL, on);
            float textWidth = ChatStyle.width(graphics, label, LABEL, on);
            // Example: x=10, textWidth=20, no dot gives left 5.75 and right 34.25; the next tab
            // starts at x=38.5 with left 34.25, so hit areas touch with no gap.
            tabs.add(new Tab(CHANNELS[index], label, x - TAB_GAP / 2, x + textWidth + reserved + TAB_GAP / 2,
                    x, textWidth, on, enabled, dot));
            x += textWidth + reserved + TAB_GAP;
        }
        return tabs;
    }

    /** The selected tab's label, as a hint for the input. */
    public static String hint() {
        if (!active()) return "";
        // Only a view that matches a tab channel produces a hint.
        for (int index = 0; index < 3; index++) if (CHANNELS[index].equals(view)) return label(index) + " 채팅";
        return "";
    }

    public static void draw(GuiGraphics graphics, ChatWindow.Layout layout, int mouseX, int mouseY) {
        if (!active() || !layout.styled()) return;
        float top = layout.headerTop();
        float bottom = top + 12.75F;
        float centerY = top + 6.375F;
        // Hover applies only inside the header band and where the layout reports the move-grab
        // region, which is the same test press uses.
        boolean hinted = mouseY >= top && mouseY < bottom && layout.grab(mouseX, mouseY) == ChatWindow.Grab.MOVE;
        ChatStyle.hairline(graphics, layout.left() + 4.5F, layout.right(), bottom - 0.33333334F,
                872415231, 16777215);
        for (Tab tab : tabs(graphics, layout)) {
            boolean hover = hinted && tab.enabled() && !tab.on() && mouseX >= tab.left() && mouseX < tab.right();
            // Disabled tabs, the selected or hovered tab, and idle tabs each get their own colour.
            int argb = !tab.enabled() ? 1726932185
                    : tab.on() || hover ? -461329 : -1460738855;
            if (tab.dot()) {
                // The dot starts DOT_GAP units after the text and is DOT wide, which fills exactly
                // the width reserved in tabs.
                GoUi.roundRaw(graphics, tab.textLeft() + tab.textWidth() + 2, centerY - DOT / 2, DOT, DOT, DOT / 2, -1125210);
            }
            // A one-unit bar along the bottom of the strip underlines the selected tab's text.
            if (tab.on()) GoUi.roundRaw(graphics, tab.textLeft(), bottom - 1, tab.textWidth(), 1, 0.6666667F, -461329);
            ChatStyle.word(graphics, tab.label(), tab.textLeft(), centerY, LABEL, argb, tab.on());
        }
        graphics.flush();
    }

    // A click switches the view at once and tells the server: by payload when
    // the server takes it, else by the channel command.
    public static boolean press(ChatWindow.Layout layout, double mouseX, double mouseY) {
        if (!active() || !layout.styled()) return false;
        if (mouseY < layout.headerTop() || mouseY >= layout.headerTop() + 12.75F
                || layout.grab(mouseX, mouseY) != ChatWindow.Grab.MOVE) return false;
        // A GuiGraphics is built only to measure text, so the hit areas come from the same layout
        // as draw.
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource());
        for (Tab tab : tabs(graphics, layout)) {
            // Hit tests are half-open, so a point on a shared edge belongs to the right-hand tab.
            if (mouseX < tab.left() || mouseX >= tab.right()) continue;
            if (tab.enabled() && !tab.on()) {
                // The click time is set before show, so a server update that arrives next is held
                // off by SETTLE.
                chosenAt = Util.getMillis();
                show(tab.channel());
                ClientPacketListener connection = Minecraft.getInstance().getConnection();
                // The connection is non-null here because active() was checked above.
                if (connection.hasChannel(ChatChannelState.Select.TYPE)) {
                    PacketDistributor.sendToServer(new ChatChannelState.Select(tab.channel()));
                } else {
                    connection.sendCommand("채팅채널 " + tab.channel());
                }
            }
            // A click on a disabled or already selected tab is still consumed, so it does not
            // start a window move.
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Back to the defaults; a null state makes active() false until the next update.
        state = null;
        view = "global";
        chosenAt = 0L;
        spokenIn = null;
        unread.clear();
    }
}

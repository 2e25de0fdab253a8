/*
 * Shows NPC dialogue as a bottom-of-screen panel that types each page out character by character
 * and then waits for a tap, a held key, auto-advance or a choice. Text comes from a swappable
 * Source: server pages keyed by a token, a Pixelmon input prompt with no text field, or the shared
 * Pixelmon dialogue queue. The screen owns pacing, paging, the history log and the top button bar,
 * and it passes page-end and choice events back to the Source. Sources that send a packet set busy
 * and then wait; restart() clears busy when the next text arrives. Drawing happens on a stage
 * centered at (960, 540), whose visible extent is the window size divided by k.
 */
package local.irochionline.dialogue.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.api.dialogue.Choice;
import com.pixelmonmod.pixelmon.api.dialogue.Dialogue;
import com.pixelmonmod.pixelmon.api.dialogue.DialogueButton;
import com.pixelmonmod.pixelmon.api.dialogue.InputSettings;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueInputScreen;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueScreen;
import com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue.DialogueChoiceMadePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue.DialogueClosurePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue.DialogueInputActionPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue.DialogueNextActionPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import local.irochionline.NpcDialogueKoreanText;
import local.irochionline.dialogue.NpcDialogue;
import local.irochionline.mixin.DialogueInputScreenAccess;
import local.irochionline.mixin.DialogueScreenAccess;
import local.irochionline.screen.GoUi;
import local.irochionline.screen.RefKit;
import local.irochionline.screen.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

public final class NpcDialogueScreen extends Screen {
    /**
     * At this rate 15 characters are visible 0.45 s into a page (450 ms / 30 ms).
     */
    private static final long CHAR_NS = 30_000_000L; // 초당 ~33자

    /**
     * Time for the veil alpha to ramp from zero to full, measured from opened.
     */
    private static final long VEIL_IN_NS = 150_000_000L;

    /**
     * Body lines per page: chunks() groups wrapped lines in threes, and layout() reserves this
     * many PITCH rows.
     */
    private static final int LINES = 3;
    private static final float MARGIN = 56f; // 텍스트 여백
    private static final float TEXT_W = 1100f; // 최대 본문 너비
    private static final float NAME = 27f;
    private static final float BODY = 25f;
    private static final float PITCH = 40f; // 본문 줄 간격
    private static final float CHOICE = 24f;
    private static final float CHOICE_PITCH = 46f;
    private static final float MARK = 18f; // ▶/▼
    private static final float ARROW = 40f;
    private static final float RULE_GAP = 26f; // 가운데선 — 본문 위
    private static final float NAME_GAP = 24f; // 이름 아래 → 가운데선
    /**
     * Half length of the center rule, passed to fadeLine as the outer extent measured from the
     * center.
     */
    private static final float RULE_HALF = 330f;
    private static final float BALL = 18f; // ⊙ 지름
    private static final float VEIL_ABOVE = 150f; // 상단이 이름표 위로
    /**
     * Vertical center of the top button bar, measured down from the visible top edge of the stage.
     */
    private static final float BAR_Y = 46f; // 상단 버튼 줄
    private static final float BAR_SIDE = 64f;
    private static final float BAR_GAP = 56f;
    private static final float BTN_H = 44f;
    private static final float LABEL = 24f;
    private static final float ICON = 26f;
    private static final float ICON_GAP = 12f;
    private static final int RULE_INK = 0xF8F5EF; // 가운데선 — cream
    /**
     * Height of the dark strip behind the button bar, which fades from the bar tint to
     * transparent.
     */
    private static final float TOP_VEIL = 150f;
    private static final float LOG_TOP = 110f; // 기록 상단 여백 — 버튼 줄은 비움
    private static final float LOG_ENTRY_GAP = 34f;
    private static final float LOG_NAME_GAP = 8f;

    private static final long SKIP_NS = 500_000_000L; // 꾹 누르면 건너뛰기까지
    private static final long TAP_NS = 200_000_000L; // 이보다 짧으면 탭 = 다음으로
    /**
     * A hold must last this long before the skip gauge is drawn, so a quick tap never flashes it.
     */
    private static final long GAUGE_NS = 100_000_000L;
    private static final long AUTO_NS = 1_000_000_000L;
    private static final long AUTO_CHAR_NS = 30_000_000L; // 자동 넘김: 글자당 추가 대기

    /**
     * Indices into LABELS and into the rows returned by buttons(); press() switches on the same
     * numbers.
     */
    private static final int HIDE = 0;
    private static final int LOG = 1;
    private static final int AUTO = 2;
    private static final int SKIP = 3;

    private static final String[] LABELS = { "숨기기", "이전 기록", "자동", "건너뛰기" };

    /**
     * Per-user preference file that holds only the auto flag, kept under the config directory.
     */
    private static final Path PREFS = FMLPaths.CONFIGDIR.get().resolve("irochi-online").resolve("dialogue.json");

    /**
     * Cached auto-advance flag shared by every instance; it stays null until auto() first reads
     * PREFS.
     */
    private static Boolean auto;

    /**
     * The veil tints share one base color and differ only in alpha; fade() scales that alpha
     * during the opening ramp.
     */
    private static final int VEIL_TOP = 0x002E2621;
    private static final int VEIL_MID = 0x9A2E2621;
    private static final int VEIL_BOTTOM = 0xD22E2621;
    private static final int VEIL_BAR = 0x8C2E2621;
    private static final int VEIL_LOG = 0xC22E2621;

    /**
     * Supplies text, speaker and choices; show() may replace it while the screen stays open.
     */
    private Source source;
    /**
     * Creation time, used only by veil() for the fade-in.
     */
    private final long opened = System.nanoTime();
    /**
     * Start of typing for the current chunk; visibleCharacters() counts from here.
     */
    private long pageStarted;
    /**
     * Zero until body() first draws the current chunk fully revealed, then the time that happened.
     * The auto timer and the ▼ pulse both use it.
     */
    private long completeAt;
    /**
     * Set by a tap or by skipping to show the whole chunk at once, bypassing the typing clock.
     */
    private boolean revealAll;
    private boolean busy; // 응답 패킷 회신 대기 중
    private boolean left; // 소스에 퇴장/종료를 보냈는가 (Esc와 removed()가 겹쳐 한 번만)

    /**
     * Index of the three-line chunk shown from the current source text.
     */
    private int chunk;
    /**
     * Highlighted choice. Hover and the arrow keys move it, and choices() clamps it when the list
     * gets shorter.
     */
    private int selected;
    private GoUi ui;
    /**
     * Stage scale factor. Render and the hit tests both refresh it, so mouse mapping uses the
     * current window size.
     */
    private float k = 1f;
    /**
     * Cache for chunks(), valid while both the text and the width match chunkedText and
     * chunkedWidth.
     */
    private List<List<String>> chunks = List.of();
    private String chunkedText;
    private float chunkedWidth;

    /**
     * One history line; choice entries have an empty speaker and are drawn with a ▶ prefix.
     */
    private record Entry(String speaker, String text, boolean choice) {
    }

    /**
     * History shown by the log view, appended by remember() and choose() in reading order.
     */
    private final List<Entry> log = new ArrayList<>();

    /**
     * hidden stops all drawing until any click or key; logOpen swaps the body for the history
     * view.
     */
    private boolean hidden;
    private boolean logOpen;
    /**
     * Skip mode, set after a long hold; tick() keeps calling skip() until a choice appears or the
     * source is busy.
     */
    private boolean skipping;
    private boolean holdByMouse;
    /**
     * Held flags that ignore key repeat, so holding space starts one hold instead of many presses.
     */
    private boolean spaceDown;
    private boolean enterDown;
    /**
     * Nonzero while a skip hold is in progress; tick() turns it into skipping once SKIP_NS has
     * passed.
     */
    private long holdStart;
    /**
     * Distance the history is pushed down to reveal older rows; log() clamps it each frame.
     */
    private float logScroll;

    /**
     * The title comes from the first source's speaker; sources swapped in later keep it.
     */
    private NpcDialogueScreen(Source source) {
        super(Component.literal(source.speaker()));
        this.source = source;
        this.pageStarted = System.nanoTime();
    }

    /**
     * Entry point for server pages. If the UI kit cannot render with the current font, the screen
     * sends at once the same completion a finished dialogue would send.
     */
    public static void open(long token, String speaker, List<String> pages) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || pages == null || pages.isEmpty())
            return;
        if (!RefKit.ready(mc.font)) {
            PacketDistributor.sendToServer(new NpcDialogue.Complete(token), new CustomPacketPayload[0]);
            return;
        }
        show(new Pages(token, speaker, pages));
    }

    /**
     * Decides whether this screen replaces a Pixelmon dialogue screen. Input screens are taken
     * only when showInput() is false; list screens are taken only when the shared queue has
     * entries. Returning false leaves the raw screen to the caller.
     */
    public static boolean adopt(Screen raw) {
        if (!(raw instanceof DialogueInputScreen) && !(raw instanceof DialogueScreen))
            return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !RefKit.ready(mc.font))
            return false;
        if (raw instanceof DialogueInputScreen d) {
            InputSettings s = ((DialogueInputScreenAccess) d).irochi$settings();
            if (s != null && !s.showInput()) {
                show(new PixelmonInput(s));
                return true;
            }
            return false;
        }
        List<Dialogue> dialogues = DialogueScreenAccess.irochi$dialogues();
        if (dialogues == null || dialogues.isEmpty())
            return false;
        show(new PixelmonList());
        return true;
    }

    /**
     * Applies a server next-action to the Pixelmon queue. Returns false when this screen is not
     * open with a list source, so the caller can handle the action itself.
     */
    public static boolean pixelmonNext(DialogueNextActionPacket.DialogueGuiAction action, List<Dialogue> dialogues) {
        if (!(Minecraft.getInstance().screen instanceof NpcDialogueScreen s)
                || !(s.source instanceof PixelmonList))
            return false;
        PixelmonList.next(s, action, dialogues);
        return true;
    }

    // 이미 열린 화면이면 소스만 교체하고, 아니면 새로 연다.
    private static void show(Source source) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof NpcDialogueScreen s) {
            // The old source is left first, and left is then reset so the new source can be left
            // exactly once later.
            s.leaveSource();
            s.source = source;
            s.left = false;
            s.restart();
        } else {
            mc.setScreen(new NpcDialogueScreen(source));
        }
    }

    /**
     * Link between the screen and a text provider. advance() runs after the last chunk is read and
     * choose() runs with a choice index. closed() comes from onClose(), and leave() runs once when
     * the source is dropped or the screen removed.
     */
    private interface Source {
        String speaker();

        String text();

        default List<String> choices() {
            return List.of();
        }

        void advance(NpcDialogueScreen s);

        default void choose(NpcDialogueScreen s, int index) {
        }

        default void closed() {
        }

        default void leave() {
        }
    }

    // 마지막 페이지를 넘기면 서버에 완료를 보낸다.
    private static final class Pages implements Source {
        private final long token;
        private final String speaker;
        private final List<String> pages;
        /**
         * Current page index; the screen splits each page into chunks again.
         */
        private int index;

        Pages(long token, String speaker, List<String> pages) {
            this.token = token;
            this.speaker = speaker;
            this.pages = pages;
        }

        public String speaker() {
            return this.speaker;
        }

        public String text() {
            return this.pages.get(this.index);
        }

        public void advance(NpcDialogueScreen s) {
            if (this.index < this.pages.size() - 1) {
                this.index++;
                s.restart();
                return;
            }
            s.busy = true; // 닫힐 때까지 입력 차단
            PacketDistributor.sendToServer(new NpcDialogue.Complete(this.token), new CustomPacketPayload[0]);
            s.close();
        }
    }

    // closed() 가 입력 없는 창의 끝 응답을 보낸다.
    private static final class PixelmonInput implements Source {
        private final InputSettings settings;

        PixelmonInput(InputSettings s) {
            this.settings = s;
        }

        /**
         * A null buttons array is treated as an empty one.
         */
        private DialogueButton[] buttons() {
            return this.settings.buttons() == null ? new DialogueButton[0] : this.settings.buttons();
        }

        public String speaker() {
            return NpcDialogueKoreanText.translateTitle(this.settings.title()).getString();
        }

        public String text() {
            return NpcDialogueKoreanText.translateMessage(this.settings.description()).getString();
        }

        public List<String> choices() {
            DialogueButton[] b = buttons();
            if (b.length < 2)
                return List.of(); // 0/1버튼은 다음으로 진행

            List<String> labels = new ArrayList<>();
            DialogueButton[] arr = b;
            int n = arr.length;
            for (int i = 0; i < n; i++) {
                DialogueButton x = arr[i];
                labels.add(x.text().getString());
            }
            return labels;
        }

        /**
         * With zero buttons the screen closes, and onClose() then sends the empty input response
         * through closed(). With one button that button is pressed. With two or more nothing
         * happens, because one of the choices must be picked.
         */
        public void advance(NpcDialogueScreen s) {
            DialogueButton[] b = buttons();
            if (b.length == 0) {
                s.onClose();
                return;
            }
            if (b.length == 1)
                press(s, b[0]);
        }

        public void choose(NpcDialogueScreen s, int index) {
            DialogueButton[] b = buttons();
            if (index < 0 || index >= b.length)
                return;
            press(s, b[index]);
        }

        /**
         * Sets busy so further input waits until the server replies and the next source arrives.
         */
        private void press(NpcDialogueScreen s, DialogueButton button) {
            s.busy = true;
            NetworkHelper.sendToServer(new DialogueInputActionPacket(button, null));
        }

        public void closed() {
            NetworkHelper.sendToServer(new DialogueInputActionPacket(null, null)); // 입력 없는 창의 끝 응답
        }
    }

    private static final class PixelmonList implements Source {
        /**
         * Head of the shared Pixelmon dialogue queue, or null when the queue is empty; every
         * getter reads through this instead of storing a dialogue.
         */
        private static Dialogue current() {
            List<Dialogue> q = DialogueScreenAccess.irochi$dialogues();
            return q == null || q.isEmpty() ? null : q.get(0);
        }

        public String speaker() {
            Dialogue d = current();
            return d == null ? "" : NpcDialogueKoreanText.translateTitle(d.name);
        }

        public String text() {
            Dialogue d = current();
            return d == null ? "" : NpcDialogueKoreanText.translateMessage(d.getText());
        }

        public List<String> choices() {
            Dialogue d = current();
            if (d == null || d.choices.isEmpty())
                return List.of();

            List<String> labels = new ArrayList<>();
            // Choices arrive as an untyped list, so each element is cast to Choice.
            for (Object o : d.choices) {
                Choice c = (Choice) o;
                labels.add(c.text);
            }

            return labels;
        }

        /**
         * Drops the head dialogue locally. If the queue is now empty the container closes;
         * otherwise typing restarts on the new head.
         */
        public void advance(NpcDialogueScreen s) {
            DialogueScreen.removeImmediateDialogue();
            if (current() == null)
                finish();
            else
                s.restart();
        }

        /**
         * An out-of-range index is ignored. Otherwise busy is set, and input waits until next()
         * applies the server's response.
         */
        public void choose(NpcDialogueScreen s, int index) {
            Dialogue d = current();
            if (d == null || index < 0 || index >= d.choices.size())
                return;
            s.busy = true;
            NetworkHelper.sendToServer(new DialogueChoiceMadePacket((Choice) d.choices.get(index)));
        }

        public void leave() {
            NetworkHelper.sendToServer(new DialogueClosurePacket()); // 서버에 대화 종료를 알림
        }

        /**
         * Closes through the local player's closeContainer(); nothing happens when there is no
         * player.
         */
        private static void finish() {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null)
                player.closeContainer();
        }

        static void next(NpcDialogueScreen s, DialogueNextActionPacket.DialogueGuiAction action,
                List<Dialogue> dialogues) {
            // CLOSE ends the conversation; any other action first drops the head dialogue that was
            // just answered.
            if (action == DialogueNextActionPacket.DialogueGuiAction.CLOSE) {
                finish();
                return;
            }

            DialogueScreen.removeImmediateDialogue();
            // CONTINUE keeps the remaining queue. NEW_DIALOGUES replaces the queue and
            // INSERT_DIALOGUES adds to it, both using a copy of the packet's list.
            if (action != DialogueNextActionPacket.DialogueGuiAction.CONTINUE && dialogues != null) {
                ArrayList<Dialogue> queue = new ArrayList<>(dialogues);
                if (action == DialogueNextActionPacket.DialogueGuiAction.NEW_DIALOGUES) {
                    DialogueScreen.setDialogues(queue);
                } else if (action == DialogueNextActionPacket.DialogueGuiAction.INSERT_DIALOGUES) {
                    DialogueScreen.insertDialogues(queue);
                }
            }

            // restart() also clears busy, which releases the input lock set in choose().
            if (current() == null)
                finish();
            else
                s.restart();
        }
    }

    /**
     * Resets per-text state for a new page or source. Clearing chunkedText invalidates the cache,
     * so the new text is wrapped on next use.
     */
    private void restart() {
        this.chunk = 0;
        this.selected = 0;
        this.revealAll = false;
        this.busy = false;
        this.completeAt = 0L;
        this.chunkedText = null;
        this.pageStarted = System.nanoTime();
    }

    /**
     * Clearing the screen directly skips onClose(), so Source.closed() is not sent on this path.
     */
    private void close() {
        if (this.minecraft != null)
            this.minecraft.setScreen((Screen) null);
    }

    /**
     * Limits leave() to one call per source, because both show() and removed() reach it.
     */
    private void leaveSource() {
        if (this.left)
            return;
        this.left = true;
        this.source.leave();
    }

    public void removed() {
        this.leaveSource();
    }

    /**
     * closed() runs before the screen is cleared, so the source reports closure while it is still
     * current.
     */
    public void onClose() {
        this.source.closed();
        super.onClose();
    }

    protected void init() {
        this.ui = RefKit.ui(this.font);
    }

    /**
     * Reads the flag lazily, once. A missing file, malformed JSON or a non-boolean value all leave
     * it false.
     */
    private static boolean auto() {
        if (auto == null) {
            auto = false;

            try {
                if (Files.isRegularFile(PREFS)) {
                    JsonObject o = JsonParser.parseString(Files.readString(PREFS)).getAsJsonObject();
                    auto = o.has("auto") && o.get("auto").getAsBoolean();
                }
            } catch (Exception e) {
                auto = false;
            }
        }

        return auto.booleanValue();
    }

    /**
     * Updates the cache first, so the toggle takes effect even when writing the file fails.
     */
    private static void setAuto(boolean v) {
        auto = v;

        try {
            JsonObject o = new JsonObject();
            o.addProperty("auto", v);
            Files.createDirectories(PREFS.getParent());
            Files.writeString(PREFS, o.toString());
        } catch (Exception e) {
            // 설정 저장 실패는 무시
        }
    }

    /**
     * Runs every client tick: it promotes a long hold to skip mode, drives skipping, or counts
     * down auto-advance.
     */
    public void tick() {
        if (this.ui == null)
            return;
        long now = System.nanoTime();
        if (this.holdStart > 0L && now - this.holdStart >= SKIP_NS) { // 탭(200ms 미만)으로는 절대 발동 안 함
            this.holdStart = 0L;
            this.holdByMouse = false;
            this.skipping = true;
            this.logOpen = false;
        }
        if (this.skipping) {
            skip();
        } else {
            // Auto-advance pauses while hidden, while the log is open, while waiting on the server
            // and during a hold.
            if (auto() && !this.hidden && !this.logOpen && !this.busy && this.holdStart == 0L) {
                // body() sets completeAt, so the countdown starts only once the chunk has been
                // drawn complete; chunks that end in choices never auto-advance.
                if (this.completeAt > 0L && pageComplete() && this.visibleChoices().isEmpty()) {
                    // Example: a 40-character chunk waits 1 s + 40 × 30 ms = 2.2 s after
                    // completeAt.
                    long readNs = 1_000_000_000L + (long) this.pageLength() * AUTO_CHAR_NS;
                    if (now - this.completeAt >= readNs)
                        advance();
                }
            }

        }
    }

    /**
     * Takes up to 400 steps per tick and reveals each chunk at once. It stops at choices, on a
     * busy source, or when this screen is no longer the current one.
     */
    private void skip() {
        for (int steps = 0; steps < 400 && this.skipping; steps++) {
            if (this.busy || this.minecraft == null || this.minecraft.screen != this)
                return;

            this.revealAll = true;
            if (!this.visibleChoices().isEmpty()) {
                this.skipping = false;
                return;
            }
            this.advance();
        }
    }

    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Escape is refused while a packet reply is pending.
     */
    public boolean shouldCloseOnEsc() {
        return !this.busy;
    }

    /**
     * Left empty so the world stays visible; veil() draws the backdrop instead.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
    }

    /**
     * Wraps the source text at width w into three-line chunks. Each newline-separated paragraph is
     * stripped and wrapped, and a blank paragraph becomes one empty line unless it comes first.
     * Trailing blanks are removed and chunks made only of blanks are dropped. Example: seven
     * wrapped lines give chunks of 3, 3 and 1. The result always holds at least one chunk.
     */
    private List<List<String>> chunks(float w) {
        String text = this.source.text();
        if (text.equals(this.chunkedText) && this.chunkedWidth == w)
            return this.chunks;
        List<String> wrapped = new ArrayList<>();

        for (String paragraph : text.split("\n", -1)) {
            String p = paragraph.strip();
            if (p.isEmpty()) {
                if (!wrapped.isEmpty())
                    wrapped.add("");
            } else {
                wrapped.addAll(this.ui.wrap(p, w, 25.0F, false));
            }
        }

        while (!wrapped.isEmpty() && ((String) wrapped.get(wrapped.size() - 1)).isEmpty())
            wrapped.remove(wrapped.size() - 1);

        List<List<String>> result = new ArrayList<>();

        for (int i = 0; i < wrapped.size(); i += 3) {
            List<String> page = wrapped.subList(i, Math.min(wrapped.size(), i + 3));
            if (page.stream().anyMatch((x) -> !x.isEmpty()))
                result.add(List.copyOf(page));
        }

        if (result.isEmpty())
            result.add(List.of(""));

        this.chunks = result;
        this.chunkedText = text;
        this.chunkedWidth = w;
        // Clamps the chunk index when a width change leaves fewer chunks.
        if (this.chunk >= result.size())
            this.chunk = result.size() - 1;

        return result;
    }

    private List<String> page() {
        List<List<String>> c = this.chunks(this.textWidth());
        return (List) c.get(Math.min(this.chunk, c.size() - 1));
    }

    private boolean lastPage() {
        return this.chunk >= this.chunks(this.textWidth()).size() - 1;
    }

    private int pageLength() {
        int chars = 0;
        List<String> p = this.page();

        for (String line : p)
            chars += line.length();

        return chars;
    }

    /**
     * Typed characters so far, capped at the page length; for example, 100 ms in shows 3
     * characters.
     */
    private int visibleCharacters() {
        int total = this.pageLength();
        if (this.revealAll)
            return total;

        long elapsed = System.nanoTime() - this.pageStarted;
        return (int) Math.min(total, elapsed / CHAR_NS);
    }

    private boolean pageComplete() {
        return this.visibleCharacters() >= this.pageLength();
    }

    /**
     * Choices appear only on the final chunk once it is fully typed, and their presence makes
     * advance() do nothing.
     */
    private List<String> visibleChoices() {
        return this.lastPage() && this.pageComplete() ? this.source.choices() : List.of();
    }

    /**
     * Body width in stage units: the visible stage width minus both margins, clamped to 200..1100.
     * At width 854 and k = 1 this gives 742.
     */
    private float textWidth() {
        return Math.max(200.0F, Math.min(1100.0F, (float) this.width / this.k - 112.0F));
    }

    /**
     * On a chunk still typing, the first call reveals the chunk. Once it is complete, the call
     * logs the chunk and then either moves to the next chunk or lets the source advance. With
     * choices showing it does nothing.
     */
    private void advance() {
        if (this.busy)
            return;
        if (!this.pageComplete()) {
            this.revealAll = true;
            return;
        }
        if (!this.visibleChoices().isEmpty())
            return;
        this.remember();
        if (!this.lastPage()) {
            this.chunk++;
            this.revealAll = false;
            this.completeAt = 0L;
            this.pageStarted = System.nanoTime();
        } else {
            this.source.advance(this);
        }
    }

    /**
     * Logs the current chunk and the picked label before passing the index to the source.
     */
    private void choose(int index) {
        List<String> choices = this.visibleChoices();
        if (this.busy || index < 0 || index >= choices.size())
            return;
        this.remember();
        this.log.add(new Entry("", (String) choices.get(index), true));
        this.source.choose(this, index);
    }

    /**
     * Joins the chunk's non-empty lines with spaces into one history entry; a chunk with only
     * blank lines adds nothing.
     */
    private void remember() {
        List<String> lines = this.page();
        String body = String.join(" ", lines.stream().filter((x) -> !x.isEmpty()).toList()).strip();
        if (!body.isEmpty())
            this.log.add(new Entry(this.source.speaker(), body, false));
    }

    /**
     * Order matters: unhiding, the button bar and closing the log each consume the click before
     * dialogue handling. A right click advances but never picks a choice.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.hidden) {
            this.hidden = false;
            this.completeAt = 0L;
            return true;
        }
        int hit = this.buttonAt(mouseX, mouseY);
        if (hit >= 0) {
            if (button == 0)
                this.press(hit);
            return true;
        }
        if (this.logOpen) {
            this.logOpen = false;
            return true;
        }
        // Other mouse buttons are swallowed without effect.
        if (button != 0 && button != 1)
            return true;
        int choice = this.choiceAt(mouseX, mouseY);
        if (choice >= 0) {
            if (button == 0)
                this.choose(choice);
            return true;
        }
        if (!this.skipping)
            this.advance();
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Mouse release ends only a hold started from the skip button; a space hold ends on key
        // release.
        if (button == 0 && this.holdByMouse) {
            this.holdStart = 0L;
            this.holdByMouse = false;
        }
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.logOpen && !this.hidden)
            this.logScroll += (float) scrollY * 40.0F * 2.0F;
        return true;
    }

    public void mouseMoved(double mouseX, double mouseY) {
        int choice = this.choiceAt(mouseX, mouseY);
        if (choice >= 0)
            this.selected = choice;
    }

    /**
     * Handles a bar button by index. Skip only starts a hold, and tick() turns it into skipping
     * after SKIP_NS.
     */
    private void press(int index) {
        switch (index) {
        case 0:
            this.hidden = true;
            this.holdStart = 0L;
            break;
        case 1:
            this.logOpen = !this.logOpen;
            this.logScroll = 0.0F;
            break;
        case 2:
            setAuto(!auto());
            // Restamping completeAt makes the auto timer count from the toggle instead of from
            // when the chunk finished.
            if (this.completeAt > 0L)
                this.completeAt = System.nanoTime();
            break;
        case 3:
            if (!this.skipping && this.holdStart == 0L) {
                this.holdStart = System.nanoTime();
                this.holdByMouse = true;
            }
        }
    }

    /**
     * The spaceDown and enterDown guards swallow repeat events from a held space or enter. Enter
     * advances on press. Space starts a hold, and its length decides between a tap and a skip in
     * keyReleased() and tick().
     */
    public boolean keyPressed(int key, int scanCode, int mods) {
        boolean space = key == 32;
        boolean enter = key == 257 || key == 335;
        if ((!space || !this.spaceDown) && (!enter || !this.enterDown)) {
            if (space)
                this.spaceDown = true;

            if (enter)
                this.enterDown = true;

            // Key 256 closes the log first; otherwise it goes to the default handling, which
            // shouldCloseOnEsc() gates.
            if (key == 256) {
                if (this.logOpen) {
                    this.logOpen = false;
                    return true;
                }
                return super.keyPressed(key, scanCode, mods);
            }
            if (this.hidden) {
                this.hidden = false;
                this.completeAt = 0L;
                return true;
            }
            if (this.logOpen) {
                if (space || enter)
                    this.logOpen = false;
                return true;
            }
            List<String> choices = this.visibleChoices();
            // Keys 264 and 265 move the selection by one and wrap around; for example, from 0 with
            // three choices, 265 selects 2.
            if (!choices.isEmpty() && (key == 265 || key == 264)) {
                this.selected = Math.floorMod(this.selected + (key == 264 ? 1 : -1), choices.size());
                return true;
            }
            // Other keys are consumed without action.
            if (!space && !enter)
                return true;
            if (!choices.isEmpty()) {
                this.choose(this.selected);
                return true;
            }
            if (this.skipping)
                return true;
            if (enter) {
                this.advance();
            } else if (this.holdStart == 0L) {
                this.holdStart = System.nanoTime();
                this.holdByMouse = false;
            }
            return true;
        } else {
            return true;
        }
    }

    public boolean keyReleased(int key, int scanCode, int mods) {
        if (key == 257 || key == 335)
            this.enterDown = false;

        if (key != 32)
            return true;
        else {
            this.spaceDown = false;
            // A space hold shorter than TAP_NS advances. A release between TAP_NS and SKIP_NS does
            // nothing, and past SKIP_NS tick() has already cleared holdStart.
            if (this.holdStart > 0L && !this.holdByMouse) {
                long held = System.nanoTime() - this.holdStart;
                this.holdStart = 0L;
                if (held < TAP_NS)
                    this.advance();
            }

            return true;
        }
    }

    /**
     * Vertical positions for one frame in stage units, worked out bottom-up from the visible
     * bottom edge.
     */
    private record Layout(float bottom, float base, float bodyTop, float ruleY, float nameY,
            float veilTop, float choiceTop) {
    }

    /**
     * With height 1080, k = 1 and no choices: bottom 1080, base 1024, bodyTop 864, ruleY 838,
     * nameY 787, veilTop 637. Two choices reserve 2 × 46 + 8 instead of one PITCH, so bodyTop
     * becomes 804 and choiceTop 932.
     */
    private Layout layout(int choiceRows) {
        float bottom = 540f + (float) this.height / (2f * this.k);
        // 하단 여백
        float base = bottom - Math.max(MARGIN, 28f / this.k);
        float bodyTop = base - (choiceRows > 0 ? choiceRows * CHOICE_PITCH + 8f : PITCH) - LINES * PITCH;
        float ruleY = bodyTop - RULE_GAP;
        float nameY = ruleY - NAME_GAP - NAME;
        return new Layout(bottom, base, bodyTop, ruleY, nameY, nameY - VEIL_ABOVE, bodyTop + LINES * PITCH + 8f);
    }

    /**
     * Recomputes k because mouse events can arrive before a render. Each hit box is the label
     * width plus 120, centered on x 960, one CHOICE_PITCH tall and starting 10 above the row.
     */
    private int choiceAt(double mouseX, double mouseY) {
        List<String> choices = this.visibleChoices();
        if (choices.isEmpty() || this.ui == null)
            return -1;

        this.k = RefKit.scale(this.width, this.height);
        double cx = RefKit.stageX(mouseX, this.width, this.k);
        double cy = RefKit.stageY(mouseY, this.height, this.k);
        Layout layout = this.layout(choices.size());

        for (int i = 0; i < choices.size(); i++) {
            String line = (String) choices.get(i);
            float w = this.ui.width(line, 24.0F, false) + 120.0F;
            float y = layout.choiceTop() + i * 46.0F;
            if (RefKit.over(cx, cy, 960.0F - w / 2.0F, y - 10.0F, w, 46.0F))
                return i;
        }

        return -1;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Theme.begin();
        try {
            renderThemed(graphics, mouseX, mouseY);
        } finally {
            Theme.end();
        }
    }

    /**
     * The pose pop in finally runs even on the hidden early return, so every frame ends with
     * exactly one pop.
     */
    private void renderThemed(GuiGraphics graphics, int mouseX, int mouseY) {
        this.ui.beginFrame();
        this.k = RefKit.stage(graphics, this.width, this.height);

        try {
            if (this.hidden)
                return;
            List<String> choices = this.visibleChoices();
            Layout layout = this.layout(choices.size());
            // left and right are the visible stage edges; for example, 960 ± 427 at width 854 and
            // k = 1.
            float left = 960.0F - (float) this.width / (2.0F * this.k);
            float right = 960.0F + (float) this.width / (2.0F * this.k);
            if (this.logOpen)
                this.log(graphics, left, right);
            else {
                this.veil(graphics, left, right, layout);
                this.body(graphics, choices, layout);
            }

            this.bar(graphics, RefKit.stageX(mouseX, this.width, this.k),
                    RefKit.stageY(mouseY, this.height, this.k));
        } finally {
            graphics.pose().popPose();
        }
    }

    private void body(GuiGraphics graphics, List<String> choices, Layout layout) {
        float w = this.textWidth();
        float cx = 960.0F;
        // The speaker name is shortened to fit the body width before it is drawn.
        String fitted = this.ui.fit(this.source.speaker(), w, 27.0F, true);
        this.ui.center(graphics, fitted, cx, layout.nameY(), 27.0F, -1324662, true);
        this.rule(graphics, layout.ruleY(), cx, 330.0F);

        List<String> p = this.page();
        int reveal = this.visibleCharacters();
        int consumed = 0;

        // consumed counts the characters of earlier lines, so visible is what remains for this
        // line; the loop stops at the first line with nothing left.
        for (int i = 0; i < p.size(); i++) {
            String line = (String) p.get(i);
            int visible = reveal - consumed;
            consumed += line.length();
            if (visible <= 0)
                break;
            float y = layout.bodyTop() + i * 40.0F;
            float x = cx - this.ui.width(line, 25.0F, false) / 2.0F;
            if (visible >= line.length()) {
                this.ui.text(graphics, line, x, y, 25.0F, -461329, false);
            } else {
                // A partly typed line is drawn in full under a clip that ends at the width of its
                // typed prefix. The start x is mapped to screen units and snapped to the GUI pixel
                // grid, so the clip edge lines up with the glyphs.
                float guiScale = (float) Minecraft.getInstance().getWindow().getGuiScale();
                float localX = this.width / 2.0F + (x - 960.0F) * this.k;
                float pixels = Math.round(localX * guiScale) / guiScale;
                float revealRight = pixels + this.ui.width(head(line, visible), 25.0F, false) * this.k;
                RefKit.clip(graphics, this.ui, 0.0F, 0.0F, revealRight, (float) this.height);

                try {
                    this.ui.text(graphics, line, x, y, 25.0F, -461329, false);
                } finally {
                    RefKit.unclip(graphics, this.ui);
                }
            }
        }
        // Everything below waits for full reveal, and completeAt is stamped on the first such
        // frame.
        if (!this.pageComplete())
            return;

        long now = System.nanoTime();
        if (this.completeAt == 0L)
            this.completeAt = now;
        if (!choices.isEmpty()) {
            choices(graphics, choices, layout, cx);
        } else if (!this.busy) {
            double t = (double) (now - this.completeAt) / 1.0E9;
            // The ▼ bobs by up to 7 units with a 0.6 s period.
            float pulse = (float) Math.abs(Math.sin(t * Math.PI / 0.6)) * 7f;
            this.ui.center(graphics, "▼", cx, layout.base() - 40f + 8f + pulse, MARK, -1324662, false);
        }
    }

    /**
     * Bar button rectangles as {x, y, w, h} by index. HIDE then LOG run rightwards from the left
     * edge, and SKIP then AUTO run leftwards from the right edge, so SKIP is rightmost.
     */
    private float[][] buttons() {
        float top = 540f - (float) this.height / (2f * this.k);
        float left = 960f - (float) this.width / (2f * this.k);
        float right = 960f + (float) this.width / (2f * this.k);

        float y = top + BAR_Y - BTN_H / 2f;
        float[][] r = new float[4][];
        float x = left + BAR_SIDE;
        for (int i : new int[] { HIDE, LOG }) {
            float w = buttonWidth(i);
            r[i] = new float[] { x, y, w, BTN_H };
            x += w + BAR_GAP;
        }
        x = right - BAR_SIDE;
        for (int i : new int[] { SKIP, AUTO }) {
            float w = buttonWidth(i);
            x -= w;
            r[i] = new float[] { x, y, w, BTN_H };
            x -= BAR_GAP;
        }
        return r;
    }

    /**
     * Label width plus gap plus icon; the icon sits at the right end.
     */
    private float buttonWidth(int i) {
        return this.ui.width(LABELS[i], 24.0f, true) + ICON_GAP + ICON;
    }

    private int buttonAt(double mouseX, double mouseY) {
        if (this.ui == null)
            return -1;
        this.k = RefKit.scale(this.width, this.height);
        double cx = RefKit.stageX(mouseX, this.width, this.k);
        double cy = RefKit.stageY(mouseY, this.height, this.k);
        float[][] r = this.buttons();

        for (int i = 0; i < r.length; i++) {
            float[] b = r[i];
            // The hit area extends 12 units past each side and 6 above and below.
            if (RefKit.over(cx, cy, b[0] - 12f, b[1] - 6f, b[2] + 24f, b[3] + 12f))
                return i;
        }
        return -1;
    }

    private void bar(GuiGraphics graphics, double mouseX, double mouseY) {
        float[][] r = this.buttons();
        long now = System.nanoTime();
        // Hold progress as a fraction of SKIP_NS; 250 ms into a hold gives 0.5.
        float held = this.holdStart > 0L ? (float) (now - this.holdStart) / (float) SKIP_NS : 0f;
        for (int i = 0; i < r.length; i++) {
            float[] b = r[i];
            boolean over = RefKit.over(mouseX, mouseY, b[0] - 12f, b[1] - 6f, b[2] + 24f, b[3] + 12f)
                    || (i == AUTO && auto())
                    || (i == SKIP && (this.skipping || this.holdStart > 0L))
                    || (i == LOG && this.logOpen);
            // 호버 또는 켜진 상태는 강조색
            int color = over ? -1324662 : -461329;
            float ty = b[1] + (b[3] / 2f);
            this.ui.text(graphics, LABELS[i], b[0], ty - LABEL / 2f, LABEL, color, true);
            float ix = b[0] + b[2] - ICON / 2f;
            icon(graphics, i, ix, ty, color);
            // The gauge appears after GAUGE_NS of holding and stays full while skipping.
            if (i == SKIP && (this.skipping || (this.holdStart > 0L && now - this.holdStart >= GAUGE_NS)))
                gauge(graphics, ix, ty, this.skipping ? 1 : Math.min(1, held));
        }

    }

    /**
     * AUTO is text only and returns early. SKIP draws its triangle and then falls into the switch
     * for its bar. HIDE and LOG are drawn entirely from primitives.
     */
    private void icon(GuiGraphics graphics, int kind, float cx, float cy, int argb) {
        if (kind == AUTO) {
            this.ui.center(graphics, "▶▶", cx, cy - MARK / 2, MARK, argb, false);
            return;
        }
        if (kind == SKIP) {
            this.ui.center(graphics, "▶", cx - 3, cy - MARK / 2, MARK, argb, false); // 삼각형은 좌측으로, 막대는 우측
        }
        int c = Theme.ink(argb);
        try (Theme.Direct d = Theme.direct()) {
            switch (kind) {
                case HIDE -> {
                    // 눈 모양: 바깥 타원 + 안쪽 동공
                    GoUi.ringRaw(graphics, cx - 12f, cy - 7.5f, 24f, 15f, 7.5f, 2.2f, c);
                    GoUi.roundRaw(graphics, cx - 3.5f, cy - 3.5f, 7f, 7f, 3.5f, c);
                }
                case LOG -> {
                    // 목록 모양: 짧은 점 + 긴 줄 세 행
                    for (int i = 0; i < 3; i++) {
                        float y = cy - 7f + i * 6.5f;
                        GoUi.rectRaw(graphics, cx - 11f, y - 1.1f, 3f, 2.2f, c);
                        GoUi.rectRaw(graphics, cx - 5f, y - 1.1f, 16f, 2.2f, c);
                    }
                }
                case SKIP -> {
                    // 삼각형 오른쪽의 정지 막대
                    GoUi.rectRaw(graphics, cx + 6f, cy - 7f, 2.4f, 14f, c);
                }
                default -> {
                }
            }
        }

    }

    // 건너뛰기 대기 링: 트랙 위에 진행률만큼 부채꼴을 채운다.
    private void gauge(GuiGraphics graphics, float cx, float cy, float pct) {
        int c = Theme.ink(-1324662);
        // The track uses the normal ink with its alpha replaced by a fixed low value.
        int track = Theme.ink(-461329) & 0xFFFFFF | 0x40000000;
        try (Theme.Direct d = Theme.direct()) {
            GoUi.sector(graphics, cx, cy, 17, 19.5, 0.0, Math.PI * 2, track);
            if (pct > 0) {
                // The fill starts at angle -π/2; pct 0.5 fills half the ring.
                double start = -Math.PI / 2;
                GoUi.sector(graphics, cx, cy, 17, 19.5, start, start + Math.PI * 2 * pct, c);
            }
        }
    }

    /**
     * Draws the history bottom-anchored with the newest entry last, between LOG_TOP below the top
     * edge and the bottom margin.
     */
    private void log(GuiGraphics graphics, float left, float right) {
        float top = 540f - (float) this.height / (2f * this.k);
        float bottom = 540f + (float) this.height / (2f * this.k);
        GoUi.roundGradient(graphics, left, top, right - left, bottom - top + 1, 0, VEIL_LOG, VEIL_BOTTOM);
        float a = top + LOG_TOP;
        float b = bottom - Math.max(MARGIN, 28f / this.k); // 하단 여유
        float viewport = b - a;
        float w = Math.max(200.0F, Math.min(1100.0F, (float) this.width / this.k - 112.0F));
        if (this.log.isEmpty()) {
            this.ui.center(graphics, "기록 없음", 960f, b - 40f, BODY, -1494293287, false);
            return;
        }
        List<Row> rows = new ArrayList<>();
        String lastSpeaker = null;
        for (Entry e : this.log) {
            // Entries are separated by LOG_ENTRY_GAP. A follow-on entry from the same speaker
            // skips the name row and uses a gap of 14 instead.
            float spaceBefore = rows.isEmpty() ? 0f : LOG_ENTRY_GAP;
            if (e.choice()) {
                for (String line : ui.wrap("▶ " + e.text(), w, CHOICE, true)) {
                    rows.add(new Row(line, CHOICE, -1324662, true, CHOICE_PITCH, spaceBefore));
                    spaceBefore = 0f;
                }
                // A choice breaks speaker grouping, so the next spoken line prints the name again.
                lastSpeaker = null;
                continue;
            }
            if (!e.speaker().isEmpty() && !e.speaker().equals(lastSpeaker)) {
                rows.add(new Row(ui.fit(e.speaker(), w, NAME, true), NAME, -1324662, true, PITCH * 1.125F,
                        spaceBefore));
                spaceBefore = 0f;
            } else if (spaceBefore > 0f) {
                spaceBefore = 14f;
            }
            for (String line : ui.wrap(e.text(), w, BODY, false)) {
                rows.add(new Row(line, BODY, -461329, false, PITCH, spaceBefore));
                spaceBefore = 0f;
            }
            lastSpeaker = e.speaker();
        }

        float total = 0f;
        for (Row r : rows)
            total += r.gap() + r.pitch();
        // Scroll is clamped here every frame, so mouseScrolled can overshoot freely.
        float maxScroll = Math.max(0f, total - viewport);
        this.logScroll = Math.max(0f, Math.min(maxScroll, this.logScroll));

        // 뷰포트 클립 — 본문이 LOG_TOP 위나 하단 여유 아래로 새지 않게
        float cl = 0f;
        float cr = this.width;
        // Clip bounds are converted from stage y to screen y and span the full width.
        float ct = this.height / 2f + (a - 540f) * this.k;
        float cb = this.height / 2f + (b - 540f) * this.k;
        RefKit.clip(graphics, this.ui, cl, ct, cr, cb);
        float center = 960f;
        try {
            // With logScroll at 0 the last row ends at b; larger values shift every row down.
            float y = b - total + this.logScroll;

            for (Row r : rows) {
                y += r.gap();
                // Rows wholly outside the viewport are skipped, and the clip cuts off partly
                // visible ones.
                if (y + r.pitch() >= a && y <= b) {
                    this.ui.center(graphics, r.text(), center, y + (r.pitch() - r.size()) / 2f, r.size(), r.ink(),
                            r.bold());
                }
                y += r.pitch();
            }
        } finally {
            RefKit.unclip(graphics, this.ui);
        }

    }

    private void veil(GuiGraphics graphics, float left, float right, Layout layout) {
        float progress = Math.min(1.0F, (float) (System.nanoTime() - this.opened) / (float) VEIL_IN_NS);
        // The split sits 45% of the way down from veilTop. The upper gradient starts transparent,
        // and the lower one deepens to VEIL_BOTTOM.
        float split = layout.veilTop() + (layout.bottom() - layout.veilTop()) * 0.45F;
        GoUi.roundGradient(graphics, left, layout.veilTop(), right - left, split - layout.veilTop(),
                0f, VEIL_TOP, fade(VEIL_MID, progress));
        GoUi.roundGradient(graphics, left, split, right - left, layout.bottom() - split + 1.0F, 0f,
                fade(VEIL_MID, progress), fade(VEIL_BOTTOM, progress));
        float topLeft = 540f - (float) this.height / (2f * this.k);
        GoUi.roundGradient(graphics, left, topLeft, right - left, TOP_VEIL, 0f,
                fade(VEIL_BAR, progress), VEIL_TOP);
    }

    /**
     * Scales only the alpha byte; VEIL_MID at progress 0.5 gives alpha round(154 × 0.5) = 77.
     */
    private static int fade(int rgb, float progress) {
        int alpha = Math.round((rgb >>> 24) * progress);
        return alpha << 24 | rgb & 0xFFFFFF;
    }

    private void rule(GuiGraphics graphics, float y, float cx, float half) {
        // 양쪽으로 흐려지는 선 + 가운데 ⊙
        fadeLine(graphics, cx, y, 19f, half);
        int ink = Theme.ink(-1324662);
        float r = BALL / 2f;
        float ccy = y + 1f;
        try (Theme.Direct d = Theme.direct()) {
            GoUi.ringRaw(graphics, cx - r, ccy - r, 2 * r, 2 * r, r, 2.2f, ink);
            GoUi.rectRaw(graphics, cx - r, ccy - 1f, r - 3.5f, 2f, ink); // ⊙ 가로 살
            GoUi.rectRaw(graphics, cx + 3.5f, ccy - 1f, r - 3.5f, 2f, ink);
            GoUi.ringRaw(graphics, cx - 3.5f, ccy - 3.5f, 7f, 7f, 3.5f, 2f, ink);
        }

    }

    /**
     * Draws 18 segments on each side, from the outer end inward. Alpha rises from about 6 at the
     * outside to 112 next to the gap. With half 330 and gap 19, each segment is about 17.3 units
     * long.
     */
    private static void fadeLine(GuiGraphics graphics, float cx, float y, float gap, float half) {
        int segments = 18;
        float step = (half - gap) / segments;
        for (int i = 0; i < segments; i++) {
            int alpha = Math.round(112f * (i + 1f) / segments);
            int seg = (alpha << 24) | RULE_INK;
            float outer = gap + (segments - 1 - i) * step;
            // The extra 0.2 width makes neighboring segments overlap.
            GoUi.rectRaw(graphics, cx + outer, y, step + 0.2f, 2, seg);
            GoUi.rectRaw(graphics, cx - outer - step, y, step + 0.2f, 2, seg);
        }
    }

    /**
     * Draws the choices from choiceTop at CHOICE_PITCH spacing; while busy, all of them are dimmed
     * and the ▶ marker is hidden.
     */
    private void choices(GuiGraphics graphics, List<String> choices, Layout layout, float cx) {
        // The clamp covers a choice list that is shorter than the last selection.
        this.selected = Math.clamp(this.selected, 0, choices.size() - 1);
        for (int i = 0; i < choices.size(); i++) {
            String line = this.ui.fit((String) choices.get(i), this.textWidth(), 24.0F, false);
            float y = layout.choiceTop() + i * 46.0F;

            boolean selected = i == this.selected;
            int ink = this.busy ? -1494293287 : (selected ? -1324662 : -461329);
            this.ui.center(graphics, line, cx, y, 24.0F, ink, selected);
            if (selected && !this.busy)
                this.ui.right(graphics, "▶", cx - this.ui.width(line, 24.0F, true) / 2.0F - 14.0F, y + 2.0F,
                        18.0F, -1324662, false);
        }
    }

    /**
     * Returns the first n chars without splitting a surrogate pair. If char n-1 is a high
     * surrogate it is dropped, so the reveal lags one char behind briefly.
     */
    private static String head(String s, int n) {
        if (n >= s.length())
            return s;
        if (n > 0 && Character.isHighSurrogate(s.charAt(n - 1)))
            n--;
        return s.substring(0, n);
    }
}

/*
 * The Pixelmon dialogue takeover through the example host: Pixelmon's dialogue and input screens
 * open as NpcDialogueScreen (PixelmonDialogueOpenMixin), the server's next action reaches its
 * queue (PixelmonDialogueNextMixin), and an NPC's chat messages become a named dialogue
 * (PixelmonNpcMessagePopupMixin).
 */
package local.irochionline.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.api.dialogue.Choice;
import com.pixelmonmod.pixelmon.api.dialogue.Dialogue;
import com.pixelmonmod.pixelmon.api.dialogue.DialogueButton;
import com.pixelmonmod.pixelmon.api.dialogue.InputSettings;
import com.pixelmonmod.pixelmon.api.ui.type.BooleanInputType;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueInputScreen;
import com.pixelmonmod.pixelmon.client.gui.custom.dialogue.DialogueScreen;
import com.pixelmonmod.pixelmon.comm.packetHandlers.dialogue.DialogueNextActionPacket.DialogueGuiAction;
import com.pixelmonmod.pixelmon.init.registry.InteractionResults;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.Main;
import host.Host;
import local.irochionline.dialogue.client.NpcDialogueScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * host is an instance field, so Main.start() is called for each test instance JUnit creates.
 */
class PixelmonDialogueTest {
    private final Host host = Main.start();

    /**
     * Clears the screen so the next test does not start inside a dialogue.
     */
    @AfterEach
    void close() {
        host.minecraft.setScreen(null);
    }

    @Test
    void pixelmonDialogueRunsInTheNpcScreen() throws InterruptedException {
        // One dialogue with two choices.
        host.dialogue(List.of(new Dialogue("오박사", "어느 쪽?", List.of(new Choice("불꽃"), new Choice("물")))));
        // Drawing a frame first lays out the screen before the click.
        host.frame();
        host.click(480, 300, 0); // 타이핑을 끝까지 보인다
        Thread.sleep(200); // 장막이 다 올라올 때까지
        String frame = host.frame();
        assertTrue(frame.contains("screen " + NpcDialogueScreen.class.getName()), frame);
        assertTrue(frame.contains("\"오박사\"") && frame.contains("\"물\""), frame);

        // Finds where the first choice's text was drawn in the frame string, which has the form
        // text x,y size colour "text", and captures x and y.
        Matcher fire = Pattern.compile("text (\\d+),(\\d+) \\S+ \\S+ \"불꽃\"").matcher(frame);
        assertTrue(fire.find(), frame);
        // Clicks 4 pixels inside the text's top-left corner to hit that choice.
        host.click(Integer.parseInt(fire.group(1)) + 4, Integer.parseInt(fire.group(2)) + 4, 0);
        // The choice packet must be the last log line, so it was sent by this click.
        assertTrue(Host.LOG.getLast().contains("DialogueChoiceMadePacket"), Host.LOG.getLast());
        // New dialogues from the server continue in the same screen; the click then finishes the
        // typing so the whole line is drawn.
        host.dialogueNext(DialogueGuiAction.NEW_DIALOGUES, List.of(new Dialogue("오박사", "좋은 선택이야", List.of())));
        host.click(480, 300, 0);
        assertTrue(host.frame().contains("좋은 선택이야"));

        // A CLOSE action closes the screen and sends the closure packet.
        host.dialogueNext(DialogueGuiAction.CLOSE, List.of());
        assertNull(host.minecraft.screen);
        assertTrue(Host.LOG.getLast().contains("DialogueClosurePacket"), Host.LOG.getLast());
    }

    @Test
    void onlyScreensItCanShowAreTaken() {
        // 입력칸이 보이는 창과 빈 대화 목록은 픽셀몬 화면 그대로 둔다.
        host.dialogueInput(new InputSettings(Component.literal("이름"), Component.literal("입력"), true, new DialogueButton[0]));
        // A dialogue with a visible input field is left as Pixelmon's own input screen.
        assertInstanceOf(DialogueInputScreen.class, host.minecraft.screen);
        host.dialogue(List.of());
        // An empty dialogue list is also left to Pixelmon's screen.
        assertInstanceOf(DialogueScreen.class, host.minecraft.screen);
    }

    @Test
    void npcMessagesBecomeANamedDialogue() {
        // The name becomes the screen's title, and each line is a page that a click advances.
        host.npcMessage("철수", List.of("첫 줄", "둘째 줄"));
        assertInstanceOf(NpcDialogueScreen.class, host.minecraft.screen);
        assertEquals("철수", host.minecraft.screen.getTitle().getString());
        host.click(480, 300, 0);
        host.click(480, 300, 0);
        // 입력 없는 창을 넘기면 닫히며 끝 응답을 보낸다.
        assertNull(host.minecraft.screen);
        assertTrue(Host.LOG.getLast().contains("DialogueInputActionPacket"), Host.LOG.getLast());

        // An empty name falls back to the default title.
        host.npcMessage("", List.of("안녕"));
        assertEquals("주민", host.minecraft.screen.getTitle().getString());
        host.minecraft.setScreen(null);

        // With no lines, no screen is opened at all.
        host.npcMessage("철수", List.of());
        assertNull(host.minecraft.screen);
    }

    @Test
    void pixelmonLabelsReadKorean() {
        // Pixelmon's default yes/no input is expected to carry the Korean labels.
        assertEquals(new BooleanInputType("예", "아니요"), BooleanInputType.of());
        assertEquals("포켓몬 선택", InteractionResults.SELECT_POKEMON_TITLE.getString());
        assertEquals("계속하려면 포켓몬을 선택해 주세요.", InteractionResults.SELECT_POKEMON_DESCRIPTION.getString());
    }
}

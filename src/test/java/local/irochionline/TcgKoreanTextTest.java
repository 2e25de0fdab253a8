/*
 * Korean text for Pixelmon's TCG and PC summary through the example host: the Tcg* mixins hand the
 * TCG's English texts to TcgKoreanText (its own tcg_hardcoded_ko_kr.json and the TCG's ko_kr.json),
 * PixelmonPcSummaryMixin and TcgScreenHelperMixin hand Pixelmon's to PixelmonKoreanText.
 */
package local.irochionline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.battles.api.rules.BattleRules;
import com.pixelmonmod.pixelmon.client.gui.ScreenHelper;
import com.pixelmonmod.pixelmon.client.gui.pc.PokemonSummaryPCScreen;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.tcg.api.card.ImmutableCard;
import com.pixelmonmod.tcg.api.card.personalization.CardBack;
import com.pixelmonmod.tcg.client.gui.abilities.GuiOptional;
import com.pixelmonmod.tcg.client.gui.duel.CardSelector;
import com.pixelmonmod.tcg.client.gui.enums.CardSelectorDisplay;
import com.pixelmonmod.tcg.client.helper.CardRenderingHelper;
import com.pixelmonmod.tcg.commands.TCGGiveCommand;
import com.pixelmonmod.tcg.duel.RenderDuel;
import com.pixelmonmod.tcg.duel.attack.effects.ProphecyEffect;
import com.pixelmonmod.tcg.duel.attack.effects.WildfireEffect;
import com.pixelmonmod.tcg.duel.state.PlayerServerState;
import com.pixelmonmod.tcg.init.registry.TCGRegistry;
import com.pixelmonmod.tcg.item.CardItem;
import com.pixelmonmod.tcg.network.packets.OpenPackPacket;
import com.pixelmonmod.tcg.network.packets.enums.BoardLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import host.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The host comes from Host.get() instead of Main.start(). Every test draws through it, and the
 * screen it opens is cleared afterwards.
 */
class TcgKoreanTextTest {
    private static final Host HOST = Host.get();

    @AfterEach
    void close() {
        HOST.minecraft.setScreen(null);
    }

    @Test
    void duelTextsAreDrawnInKorean() {
        // A throwaway screen calls the TCG's and Pixelmon's draw helpers straight from render, so
        // one frame holds all their texts, each quoted as the frame writes drawn strings.
        HOST.minecraft.setScreen(new Screen(Component.literal("duel")) {
            @Override
            public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                // 60 is drawn as "체력 60", the same form PixelmonKoreanText gives for "60HP".
                CardRenderingHelper.drawHP(graphics, 60, 100, 100);
                RenderDuel.drawBoardOutline(graphics);
                new CardSelector(CardSelectorDisplay.SELECT, BoardLocation.BENCH).render(graphics, mouseX, mouseY, partialTick);
                new GuiOptional().render(graphics, mouseX, mouseY, partialTick);
                ScreenHelper.drawCenteredStringWithoutShadow(graphics, "Multi-Select Mode", 200, 200, 0xFFFFFF);
            }
        });
        String frame = HOST.frame();
        // The "§l" before the optional-effect question stays in the drawn text, so formatting
        // codes at the front survive translation.
        for (String text : List.of("체력 60", "배틀필드", "벤치", "카드를 선택하세요", "§l추가 효과를 사용하시겠습니까?", "여러 마리 선택")) {
            assertTrue(frame.contains("\"" + text + "\""), text + "\n" + frame);
        }
    }

    @Test
    void pcSummaryIsDrawnInKorean() {
        PixelmonEntity pikachu = HOST.wild("Pikachu", 5, 0.5, 65, 9.5);
        HOST.minecraft.setScreen(new PokemonSummaryPCScreen(pikachu.getPokemon()));
        String frame = HOST.frame();
        assertTrue(frame.contains("\"레벨 5\"") && frame.contains("\"체력\""), frame);
        pikachu.discard();
    }

    @Test
    void partyBattleErrorsAreToldInKorean() {
        // The rival has no party. The first battle fails on Dev's empty party. Once a Pikachu is
        // added, it fails on the rival's side, so the two messages arrive in that order.
        ServerPlayer rival = new ServerPlayer(HOST.server.level, UUID.randomUUID(), "Rival");
        PlayerPartyStorage party = PlayerPartyStorage.of(HOST.server.player);
        int from = Host.LOG.size();
        assertNull(party.battle(rival, BattleType.SINGLE, new BattleRules()));
        PixelmonEntity pikachu = HOST.wild("Pikachu", 5, 0.5, 65, 9.5);
        party.party.add(pikachu.getPokemon());
        assertNull(party.battle(rival, BattleType.SINGLE, new BattleRules()));
        assertEquals(List.of("[server] tells Dev: 대전에 참가할 수 있는 포켓몬이 없습니다.",
                "[server] tells Dev: 상대에게 대전에 참가할 수 있는 포켓몬이 없습니다."), Host.LOG.subList(from, Host.LOG.size()).stream()
                .filter(line -> line.startsWith("[server] tells")).toList());
        String frame = HOST.frame();
        assertTrue(frame.contains("\"대전에 참가할 수 있는 포켓몬이 없습니다.\""), "the lines reach Dev's chat: " + frame);
        // Empties the party and removes the Pikachu so later tests don't find them.
        party.party.clear();
        pikachu.discard();
    }

    @Test
    void cardNamesComeFromTheTcgLanguage() {
        var base = ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.parse("tcg:card_set")), ResourceLocation.parse("tcg:base"));
        ImmutableCard pikachu = new ImmutableCard("Pikachu", true, false);
        ResourceKey<ImmutableCard> key = ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.parse("tcg:card")),
                ResourceLocation.parse("tcg:pikachu"));
        // The card's key is put into the registry's key map by hand so name lookups find
        // tcg:pikachu. The finally block takes it out again.
        TCGRegistry.CARD_REGISTRY.keys.put(pikachu, key);
        try {
            List<Component> tooltip = new ArrayList<>();
            new CardItem(new Holder.Reference<>(key, pikachu), base).appendHoverText(ItemStack.EMPTY, tooltip);
            // The set name and the card kind both come out in Korean, in that order.
            assertEquals(List.of("기본 세트", "포켓몬 카드"), tooltip.stream().map(Component::getString).toList());

            var give = new TCGGiveCommand();
            var source = new CommandSourceStack(HOST.server.player);
            give.card(source, "Dev", new Holder.Reference<>(key, pikachu));
            // A card's name is translated. The "Classic" card back is kept as given. "light_blue"
            // becomes "Light blue" with a Korean suffix, since it has no name of its own.
            assertEquals("[server] tells Dev: tcg.give.card[피카츄, Dev]", Host.LOG.getLast());
            give.cardback(source, "Dev", new CardBack("Classic"));
            assertEquals("[server] tells Dev: tcg.give.card[Classic, Dev]", Host.LOG.getLast());
            give.jar(source, "Dev", "light_blue", null);
            assertEquals("[server] tells Dev: tcg.give.card[Light blue 이름 없음, Dev]", Host.LOG.getLast());
        } finally {
            TCGRegistry.CARD_REGISTRY.keys.remove(pikachu);
        }
    }

    @Test
    void duelServerTextsInKorean() {
        new OpenPackPacket(10).handlePacket(HOST.server.player, 7);
        // The full-inventory message leaves the server as a key with its argument, to be
        // translated where it is shown.
        assertEquals("[server] tells Dev: pixelmonserver.tcg.fullinventory[3]", Host.LOG.getLast());
        var me = new PlayerServerState();
        assertEquals("카드를 선택하세요", new ProphecyEffect().getSelectorState(me, me).title());
        assertEquals("버릴 에너지를 선택하세요", new WildfireEffect().getSelectorState(me, me).title());
    }

    @Test
    void translationRules() {
        // Names and numbers ("Ash", 60) are carried into the Korean sentence. The line break and
        // the leading colour code are kept.
        assertEquals("§cAsh님이 프라이즈 카드를 모두 가져갔습니다.\n덱 크기: 60",
                TcgKoreanText.translate("§cAsh has won all prize cards!\nDeck size: 60"));
        assertEquals("§e§l벤치", TcgKoreanText.translate("§e§lBench"));
        // A formatting code inside a known word is dropped and the word is translated. Unknown
        // text and unknown keys come back unchanged.
        assertEquals("벤치", TcgKoreanText.translate("B§oench"));
        assertEquals("Retreat", TcgKoreanText.translate("Retreat"));
        assertEquals("tcg.unknown", TcgKoreanText.translateKey("tcg.unknown"));
        // The two arguments fill their positional slots and the unfilled %3$s stays as it is. A
        // key with no Korean template is returned as the key.
        assertEquals("기본 세트의 피카츄 %3$s", TcgKoreanText.stringify(Component.translatable("tcg.card.inset", "피카츄", "기본 세트")));
        assertEquals("tcg.other", TcgKoreanText.stringify(Component.translatable("tcg.other", "피카츄")));
    }

    @Test
    void pixelmonRulesTryTheTcgFirst() {
        // PixelmonKoreanText handles the HP, Pokémon-count and UUID patterns. A name it doesn't
        // know, such as "Pikachu", passes through unchanged.
        assertEquals("체력 60", PixelmonKoreanText.translate("60HP"));
        assertEquals("체력", PixelmonKoreanText.translate("HP"));
        assertEquals("포켓몬 30마리", PixelmonKoreanText.translate("30 Pokémon"));
        assertEquals("고유 번호: 1234", PixelmonKoreanText.translate("UUID: 1234"));
        assertEquals("Pikachu", PixelmonKoreanText.translate("Pikachu"));
    }
}

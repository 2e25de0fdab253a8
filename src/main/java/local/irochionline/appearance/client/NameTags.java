package local.irochionline.appearance.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import local.irochionline.appearance.NameSync;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 서버가 보내는 표시(이름 + 칭호 뱃지)를 클라이언트 쪽 이름표에 얹는다.
 *
 * <p>VIP 뱃지는 노란색, 다른 뱃지는 보라색으로 이름 앞에 붙인다.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class NameTags {
    /** 표시 이름과 공백으로 나뉜 뱃지 목록. */
    private record Tag(String name, String badge) {}

    private static final Map<UUID, Tag> TAGS = new ConcurrentHashMap<>();

    private NameTags() {}

    /** 받은 표시를 저장한다. 이름과 뱃지가 모두 비어 있으면 지운다. */
    public static void accept(NameSync.State state) {
        UUID id;
        try {
            id = UUID.fromString(state.player());
        } catch (IllegalArgumentException e) {
            return;
        }
        String name = state.name() == null ? "" : state.name();
        String badge = state.badge() == null ? "" : state.badge();
        if (name.isBlank() && badge.isBlank()) {
            TAGS.remove(id);
        } else {
            TAGS.put(id, new Tag(name, badge));
        }
        // 이미 화면에 있는 플레이어라면 이름을 다시 붙인다.
        ClientLevel level = Minecraft.getInstance().level;
        Player player = level == null ? null : level.getPlayerByUUID(id);
        if (player != null) player.refreshDisplayName();
    }

    @SubscribeEvent
    public static void name(PlayerEvent.NameFormat event) {
        Player player = event.getEntity();
        if (!player.level().isClientSide()) return;
        Tag tag = TAGS.get(player.getUUID());
        if (tag == null) return;
        Component name = tag.name().isBlank() ? event.getDisplayname() : Component.literal(tag.name());
        if (tag.badge().isBlank()) {
            event.setDisplayname(name);
            return;
        }
        // 공백으로 나눈 뱃지 조각마다 색을 준다 — VIP 는 노란색, 나머지는 보라색.
        MutableComponent head = Component.empty();
        for (String chunk : tag.badge().split(" ")) {
            if (chunk.isBlank()) continue;
            head.append(Component.literal(chunk + " ").withStyle("VIP".equals(chunk) ? ChatFormatting.YELLOW : ChatFormatting.LIGHT_PURPLE));
        }
        event.setDisplayname(head.append(name));
    }

    /** 서버를 떠나면 캐시도 비운다 (옛 서버의 계정 표시가 남지 않게). */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        TAGS.clear();
    }
}

package local.irochionline.hud;

import com.pixelmonmod.pixelmon.storage.ClientData;

import java.math.BigDecimal;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * 레벨 비용을 원으로 표시하는 클라이언트 측 도우미.
 * 잔액은 {@code ClientData.playerMoney}에서 읽는다. 음수 {@link #money} = 잔액 모름.
 */
public final class LevelCost {
    private LevelCost() {}

    /** 레벨 1당 원(없으면 0). */
    public static volatile long won;

    /** 청구 대상일 때만 true(배율이 있고, 창조 모드가 아닐 때). */
    public static boolean on(Player player) {
        return won > 0 && player != null && !player.hasInfiniteMaterials();
    }

    /** 보유 원. 모름은 음수. */
    public static long money() {
        try {
            BigDecimal money = ClientData.playerMoney;
            return money == null ? -1L : Math.max(0L, money.longValue());
        } catch (RuntimeException | LinkageError e) { // Pixelmon 클래스를 읽지 못하는 환경
            return -1L;
        }
    }

    /** 원으로 살 수 있는 최대 레벨(잔액 모름이면 0, 배율이 없으면 상한 없음). */
    public static int affordable() {
        long won = LevelCost.won;         // volatile 필드 스냅샷
        long money = money();
        if (won <= 0) return Integer.MAX_VALUE;
        if (money < 0) return 0;
        return (int) Math.min(Integer.MAX_VALUE, money / won);
    }

    /** 청구액(원). overflow는 Long.MAX로 굳힌다. */
    public static long price(long levels) {
        try {
            return Math.multiplyExact(Math.max(0L, levels), won);
        } catch (ArithmeticException e) {
            return Long.MAX_VALUE;
        }
    }

    /** 잔액 부족(잔액을 아는 상태에서만 — 모름은 부족으로 단정하지 않는다). */
    public static boolean lacking(long levels) {
        long money = money();
        return money >= 0 && money < price(levels);
    }

    /** 금액 텍스트만 — 예: {@code 1,000원}. */
    public static String text(long levels) {
        long won = price(levels);
        return String.format(Locale.KOREA, "%,d원", won);
    }

    /** 모루 프리뷰용 줄 — {@code 비용: N원}. 청구 대상이 아니면 null. */
    public static MutableComponent anvilLine(Player player, long levels) {
        try {
            if (!on(player)) return null;
            return Component.literal("비용: " + text(levels));
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** 인챈트 툴팁용 줄 — {@code N원}. 빨강은 잔액 부족일 때만. 청구 대상이 아니면 null. */
    public static MutableComponent enchantLine(Player player, long levels) {
        try {
            if (!on(player)) return null;
            MutableComponent line = Component.literal(text(levels));
            return lacking(levels) ? Component.empty().append(line.withStyle(ChatFormatting.RED)) : line;
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}

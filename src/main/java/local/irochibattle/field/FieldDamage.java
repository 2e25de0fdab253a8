/*
 * Computes field attack damage with a simplified Pokémon-style formula. expected combines level,
 * base power, the matching attack and defence stats, a same-type bonus and type effectiveness. of
 * then scales that value by a random factor and floors it. Status moves, moves with no power and
 * immune targets give 0, and any other hit does at least 1.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

/**
 * 필드 전투용 간이 데미지 계산식.
 *
 * 기대값에 85~100% 난수를 곱한다.
 */
public final class FieldDamage {
    private FieldDamage() {
    }

    public record Side(int level, double attack, double special, double defence, double specialDefence,
                       List<Holder<Type>> types) {
    }

    public static int of(Attack attack, Side user, Side target, RandomSource random) {
        double base = expected(attack, user, target);
        if (base <= 0) {
            return 0;
        }
        // With nextDouble below 1, the factor spans 0.85 up to just under 1.0; an expected value
        // of 40 gives 34 to 39.
        return Math.max(1, (int) Math.floor(base * (0.85D + random.nextDouble() * 0.15D)));
    }

    /** 배율이 0이면 면역이다. */
    public static double expected(Attack attack, Side user, Side target) {
        if (attack == null || attack.getMove() == null || attack.getAttackCategory() == AttackCategory.STATUS) {
            return 0;
        }
        int power = attack.getMove().getBasePower();
        if (power <= 0) {
            return 0;
        }
        boolean physical = attack.getAttackCategory() == AttackCategory.PHYSICAL;
        // Both stats are floored at 1 so the division never uses zero.
        double attacker = Math.max(1.0D, physical ? user.attack() : user.special());
        double defender = Math.max(1.0D, physical ? target.defence() : target.specialDefence());
        // Worked example: level 50, power 80 and equal stats give (20+2)×80/50+2 = 37.2, or 111.6
        // with a same-type bonus and double effectiveness.
        double base = (2.0D * user.level() / 5.0D + 2.0D) * power * attacker / defender / 50.0D + 2.0D;
        Holder<Type> type = attack.getType();
        double stab = user.types().stream().anyMatch(own -> own.equals(type)) ? 1.5D : 1.0D;
        double effectiveness = Type.getTotalEffectiveness(target.types(), type, false);
        // An effectiveness of zero or below means immunity, so no base damage remains.
        return effectiveness <= 0 ? 0.0D : base * stab * effectiveness;
    }
}

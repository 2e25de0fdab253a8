/*
 * Keeps a per-player stamina value with fatigue, stored in a NeoForge attachment that is saved by
 * codec and kept on death. Outside the tower, stamina refills from the wall-clock time between the
 * stored timestamp and now, which fresh applies lazily whenever the data is read. Inside, exert
 * turns hunger exhaustion into stamina use, and second adds rest regeneration and clamps the value
 * to a maximum lowered by fatigue. enter, exit and left flip the inside flag and reset the
 * timestamp so refill time is counted only outside.
 */
package local.irochibattle.field;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * 탑 안의 전투 체력과 별개인 스태미나.
 *
 * <p>탑 밖에서는 마지막 갱신 시각과 현재 시각을 비교해 경과 시간만큼 회복한다.
 */
public final class Stamina {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "irochibattle");

    private static final Supplier<AttachmentType<Data>> DATA = ATTACHMENTS.register("stamina",
            () -> AttachmentType.builder(Data::new).serialize(Data.CODEC).copyOnDeath().build());

    static final class Data {
        static final Codec<Data> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.fieldOf("value").forGetter(data -> data.value),
                Codec.LONG.fieldOf("at").forGetter(data -> data.at),
                Codec.BOOL.fieldOf("slow").forGetter(data -> data.slow),
                Codec.BOOL.fieldOf("inside").forGetter(data -> data.inside),
                Codec.DOUBLE.fieldOf("fatigue").forGetter(data -> data.fatigue)
        ).apply(instance, (value, at, slow, inside, fatigue) -> new Data(value, at, slow, inside, fatigue)));

        /**
         * -1 marks data never filled; fresh fills it to full on first use.
         */
        double value = -1;
        double fatigue;
        long at;
        boolean slow, inside;

        Data() {}

        Data(double value, long at, boolean slow, boolean inside, double fatigue) {
            this.value = value;
            this.at = at;
            this.slow = slow;
            this.inside = inside;
            this.fatigue = fatigue;
        }
    }

    private Stamina() {}

    static Data data(ServerPlayer player) { return player.getData(DATA); }

    /** 정신력은 스태미나가 아니라 피로가 쌓이는 속도에 관여한다. */
    static double full(Fighter fighter) {
        // Floored at 1 so the divisions by full in fresh and waitMillis never divide by zero.
        return Math.max(1.0, TowerRules.get().stamina.base + fighter.stats.get("지구력"));
    }

    /** 피로 단계만큼 줄어든 최대 스태미나. */
    static double max(Fighter fighter, int fatigue) {
        // With fatigueMax 0.1 and fatigue level 3 the cap is 0.7 * full, and it never goes below
        // 0.
        return full(fighter) * Math.max(0, 1 - TowerRules.get().moodles.fatigueMax * fatigue);
    }

    /** 탑 안에서는 피로 단계를 반영한 상한을 쓴다. */
    static double max(Fighter fighter) {
        return fighter.inside ? max(fighter, fighter.moodle(Moodles.Kind.FATIGUE)) : full(fighter);
    }

    /** 처음이면 가득 채우고, 탑 밖이면 경과 시간만큼 회복한다. */
    static Data fresh(ServerPlayer player, Fighter fighter) {
        Data data = data(player);
        long now = System.currentTimeMillis();
        double full = full(fighter);
        if (data.value < 0) { data.value = full; data.at = now; }
        if (!data.inside) {
            double need = Math.max(0, full - data.value);
            if (need > 0 && now > data.at) {
                // full 100, value 40, refill time 60000 ms and 15000 ms elapsed give fill =
                // min(60, 25) = 25; fatigue is then scaled by (60 - 25) / 60, so it falls in step
                // with the missing stamina that was refilled.
                double fill = Math.min(need, full * (now - data.at) / TowerRules.get().stamina.refillMillis(data.slow));
                data.fatigue *= (need - fill) / need;
                data.value += fill;
            }
            // Once full, the slow refill flag and all fatigue are cleared.
            if (data.value >= full - 1e-6) { data.value = full; data.slow = false; data.fatigue = 0; }
        }
        // Keeps the timestamp from moving backwards, so elapsed time is never counted twice.
        data.at = Math.max(data.at, now);
        return data;
    }

    /** 가득 찰 때까지 남은 시간. */
    static long waitMillis(ServerPlayer player, Fighter fighter) {
        Data data = fresh(player, fighter);
        double full = full(fighter);
        double need = full - data.value;
        // need 35 of full 100 at a 60000 ms refill gives 21000 ms.
        return need <= 1e-6 ? 0 : (long) Math.ceil(need / full * TowerRules.get().stamina.refillMillis(data.slow));
    }

    static long leaveWaitMillis(ServerPlayer player, Fighter fighter) {
        Data data = fresh(player, fighter);
        double full = full(fighter);
        // Time to full after a "leave" exit halves the stamina at the normal rate: value 80, full
        // 100 and 60000 ms give (100 - 40) / 100 * 60000 = 36000 ms.
        long wait = (long) Math.ceil((full - Math.min(full, data.value) / 2) / full
                * TowerRules.get().stamina.refillMillis(false));
        return wait;
    }

    static void exit(ServerPlayer player, Fighter fighter, String reason, long until) {
        Data data = fresh(player, fighter);
        switch (reason) {
            // "leave" halves stamina, "death" empties it and switches to the slow refill rate, and
            // any other reason keeps the value.
            case "leave" -> data.value = Math.min(data.value, full(fighter)) / 2;
            case "death" -> { data.value = 0; data.slow = true; }
            default -> { }
        }
        data.inside = false;
        // An until earlier than now backdates the timestamp, so refill time counts from until.
        data.at = Math.min(until, System.currentTimeMillis());
    }

    static void refill(ServerPlayer player, Fighter fighter) {
        Data data = data(player);
        data.value = full(fighter);
        data.fatigue = 0;
        data.slow = false;
        data.at = System.currentTimeMillis();
    }

    static void enter(ServerPlayer player, Fighter fighter) {
        // Outside refill is applied before the flag is set, since fresh stops time-based refill
        // once inside is true.
        fresh(player, fighter).inside = true;
    }

    /**
     * Does nothing unless inside; the value is kept and refill time starts counting from now.
     */
    static void left(ServerPlayer player) {
        Data data = data(player);
        if (!data.inside) return;
        data.inside = false;
        data.at = System.currentTimeMillis();
    }

    /** 탑 안의 서버 플레이어는 허기 대신 스태미나를 소모한다. */
    public static float exert(Player player, float exhaustion) {
        // Exhaustion that is zero or negative, or that belongs to client players or invulnerable
        // players, passes through untouched.
        if (!(player instanceof ServerPlayer server) || exhaustion <= 0 || server.getAbilities().invulnerable)
            return exhaustion;
        Fighter fighter = Tower.fighter(server);
        if (fighter == null) return exhaustion;
        Data data = data(server);
        // The cost is capped at the stamina left, and 0 is returned so no hunger is used.
        use(fighter, data, Math.min(Math.max(0, data.value), exhaustion * TowerRules.get().stamina.perExhaustion));
        return 0;
    }

    private static void use(Fighter fighter, Data data, double amount) {
        data.value -= amount;
        data.fatigue += amount * TowerRules.get().moodles.fatiguePerStamina * Stats.k(fighter.stats.get("정신력"));
        fighter.stir();
    }

    /** 매초 호출 — 휴식 중이면 피로 단계만큼 느리게 회복한다. */
    static void second(ServerPlayer player, Fighter fighter) {
        if (!fighter.inside) { fresh(player, fighter); return; }
        TowerRules rules = TowerRules.get();
        Data data = data(player);
        if (fighter.moodle(Moodles.Kind.RESTING) > 0) {
            double ease = Math.max(0, 1 - rules.moodles.fatigueRest * fighter.moodle(Moodles.Kind.FATIGUE));
            // Each second adds full / (restMinutes * 60) times ease: full 100 and 5 minutes give
            // 0.333, and fatigueRest 0.2 at fatigue 2 gives ease 0.6, so 0.2 per second;
            // restMinutes is floored at 0.01.
            data.value += full(fighter) / (Math.max(0.01, rules.stamina.restMinutes) * 60) * ease;
        }
        // Keeps the value between 0 and the fatigue-lowered maximum, which also trims stamina
        // above the cap when fatigue rises.
        data.value = Math.max(0, Math.min(data.value, max(fighter)));
    }
}

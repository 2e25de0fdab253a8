/*
 * Routes server events into real-time boss fights, which are kept one per challenger UUID, and
 * hands other tagged field enemies to Mobs. start registers a Fight, and onServerTick advances
 * each one, dropping it once tick, or finish after an exception, returns false. ended stores a
 * result that outcome hands out once. Tags mark bosses, enemies and bodies, and the tag checks
 * only match on the server side. The handlers cancel player death during a fight, captures of
 * fight Pokémon, Pixelmon battles involving fight entities, and disk-loaded tagged entities that
 * nothing claims.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import local.irochibattle.IrochiBattle;
import local.irochibattle.epicfight.api.animation.types.AttackAnimation;
import local.irochibattle.epicfight.api.event.impl.VanillaEntityEventHooks;
import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import local.irochibattle.net.Net;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 실시간 보스전 진입과 진행.
 */
public final class Field {
    /**
     * Entity tag names that boss(), enemy() and body() test and that onEntityJoin uses to screen
     * entities loaded from disk.
     */
    static final String TAG = "irochibattle_field_boss";
    static final String ENEMY = "irochibattle_field_enemy";
    static final String BODY = "irochibattle_field_body";

    /**
     * Order codes, which onOrder accepts only in the range 0 to PET, so a new code placed after
     * PET also needs that check widened.
     */
    public static final int ATTACK = 0;
    public static final int ASSIST = 1;
    public static final int HOLD = 2;
    public static final int PET = 3;

    /**
     * FIGHTS holds at most one fight per challenger UUID, and OUTCOMES keeps a finished fight's
     * result until outcome() takes it.
     */
    private static final Map<UUID, Fight> FIGHTS = new HashMap<>();
    private static final Map<UUID, int[]> OUTCOMES = new HashMap<>();
    private static final double STRIKE_REACH = 8.0;

    private Field() {
    }

    public static boolean start(ServerPlayer player, ServerLevel level, double x, double y, double z, float bodyYRot,
            Pokemon partner) {
        if (FIGHTS.containsKey(player.getUUID())) {
            return false;
        }
        // Drops any unread result from an earlier fight, so a later outcome() call reports only
        // this fight.
        OUTCOMES.remove(player.getUUID());
        // If building the Fight or loading FieldRules throws, nothing is registered and the caller
        // gets false.
        try {
            Fight fight = new Fight(player, level, new Vec3(x, y, z), bodyYRot, partner, FieldRules.load());
            FIGHTS.put(player.getUUID(), fight);
            Net.send(player, new Net.FieldState(true, fight.boss.body.getId()));
            return true;
        } catch (RuntimeException e) {
            IrochiBattle.LOGGER.error("실시간 보스전을 열지 못했습니다 {}", player.getGameProfile().getName(), e);
            return false;
        }
    }

    public static boolean active(ServerPlayer player) {
        return FIGHTS.containsKey(player.getUUID());
    }

    /** 전투가 끝난 직후 한 번만 읽는 종료 결과 (승리 여부, 수치). */
    public static int[] outcome(ServerPlayer player) {
        // Removing on read makes a second call return null; the array holds 1 or 0 for a win, then
        // the exp value.
        return OUTCOMES.remove(player.getUUID());
    }

    static void ended(UUID challenger, boolean won, int exp) {
        OUTCOMES.put(challenger, new int[]{won ? 1 : 0, exp});
    }

    public static boolean boss(Entity entity) {
        return !entity.level().isClientSide() && entity.getTags().contains(TAG);
    }

    /** 필드 적이면 닿는 범위 상자를 넓힌다. */
    public static AABB reachBox(Entity target, AABB collide) {
        return enemy(target) ? cover(collide) : collide;
    }

    /**
     * Pads every side by the largest box dimension plus one; for example, a 1×2×1 box grows by 3
     * on each side, giving 7×8×7.
     */
    public static AABB cover(AABB collide) {
        return collide.inflate(Math.max(collide.getYsize(),
                Math.max(collide.getXsize(), collide.getZsize())) + 1.0D);
    }

    /** 필드 적이 받는 피해를 Epic Fight 훅을 거쳐 적용한다. */
    public static boolean hurt(PixelmonEntity enemy, DamageSource source, float damage) {
        // Returns false when the entity is neither the boss of any fight nor an enemy known to
        // Mobs, or when that enemy rejects this source.
        Enemy foe = enemyOf(enemy);
        if (foe == null || !foe.takes(source)) {
            return false;
        }
        // A true result from the incoming-damage hook cancels the hit before any damage is
        // calculated.
        if (VanillaEntityEventHooks.onDamageIncomes(enemy, source, damage)) {
            return false;
        }
        // A one-element array lets the pre-calculation callback replace the damage value from
        // inside the lambda.
        float[] dealt = {damage};
        VanillaEntityEventHooks.onCalculateDamagePre(enemy, source, damage, changed -> dealt[0] = changed);
        if (!foe.hurt(source, dealt[0])) {
            return false;
        }
        // The post hook and the attacker's last-target update run only after the enemy has
        // actually accepted the hit.
        VanillaEntityEventHooks.onCalculateDamagePost(enemy, source, dealt[0]);
        LivingEntityPatch attacker = EpicFightCapabilities.getEntityPatch(source.getEntity(), LivingEntityPatch.class);
        if (attacker != null) {
            attacker.setLastAttackEntity(enemy);
        }
        return true;
    }

    private static Enemy enemyOf(PixelmonEntity entity) {
        // Bosses of active fights take priority over Mobs, and the first fight whose boss matches
        // is used.
        for (Fight each : FIGHTS.values()) {
            if (each.isBoss(entity)) {
                return each.boss;
            }
        }
        return Mobs.enemy(entity);
    }

    public static void onStrike(Player player, Net.FieldStrike strike) {
        if (!(player instanceof ServerPlayer sp) || !sp.isAlive()) {
            return;
        }
        Entity target = sp.serverLevel().getEntity(strike.target());
        if (target == null || !target.isAlive() || !enemy(target)) {
            return;
        }
        /* 공격자의 눈이 넓힌 적 상자에서 8칸 안에 있어야 한다. */
        if (cover(target.getBoundingBox()).distanceToSqr(sp.getEyePosition()) > 64.0D) {
            return;
        }
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(sp, LivingEntityPatch.class);
        if (patch != null) {
            AttackAnimation.struck(patch, strike.animation(), strike.phase(), target);
        }
    }

    public static void onOrder(Player player, int order) {
        Fight fight = player == null ? null : FIGHTS.get(player.getUUID());
        // Orders from players without a fight, and codes outside ATTACK to PET, are dropped
        // silently.
        if (fight != null && order >= 0 && order <= PET) {
            fight.order(order);
        }
    }

    public static void onShot(Player player, Net.FieldShot shot) {
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }
        Fight fight = FIGHTS.get(sp.getUUID());
        // Only a shot at this player's own boss goes to the fight, and every other shot falls
        // through to Mobs.
        if (fight != null && fight.isBoss(sp.serverLevel().getEntity(shot.target()))) {
            fight.shot(sp, shot);
        } else {
            Mobs.shot(sp, shot);
        }
    }

    public static boolean enemy(Entity entity) {
        return !entity.level().isClientSide() && entity.getTags().contains(ENEMY);
    }

    public static boolean body(Entity entity) {
        return !entity.level().isClientSide() && entity.getTags().contains(BODY);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Tower and Mobs are ticked on every server tick, before the early return for having no
        // fights.
        Tower.tick(event.getServer());
        Mobs.tick(event.getServer());
        if (FIGHTS.isEmpty()) {
            return;
        }
        // Loops over a copy so fights can be removed from FIGHTS during the loop.
        for (Fight fight : new ArrayList<>(FIGHTS.values())) {
            boolean alive;
            try {
                alive = fight.tick();
            } catch (RuntimeException e) {
                IrochiBattle.LOGGER.error("실시간 보스전 진행 오류", e);
                // After a tick error, finish decides whether the fight stays registered.
                alive = fight.finish();
            }
            if (!alive) {
                // The two-argument remove drops the entry only if it still maps to this same fight
                // object.
                FIGHTS.remove(fight.challenger, fight);
            }
        }
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The entry is removed first, so the fight is gone from FIGHTS by the time finish runs and
        // the tick loop will not pick it up again.
        Fight fight = FIGHTS.remove(event.getEntity().getUUID());
        if (fight != null) {
            fight.finish();
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        // Ignores deaths that are already canceled and deaths of anything other than a server
        // player.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        Fight fight = FIGHTS.get(sp.getUUID());
        if (fight == null) {
            return;
        }
        // A player dying in a fight is kept alive at full health with fire cleared, and the fight
        // is told it was lost instead.
        event.setCanceled(true);
        sp.setHealth(sp.getMaxHealth());
        sp.clearFire();
        fight.lost();
    }

    /** 디스크에서 불러온 필드 엔티티 가운데 주인이 없는 것은 들이지 않는다. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only entities loaded from disk on the server are screened; freshly spawned ones always
        // join.
        if (event.getLevel().isClientSide() || !event.loadedFromDisk()) {
            return;
        }
        Set<String> tags = event.getEntity().getTags();
        // An entity with neither the boss nor the enemy tag loses any leftover body tag and joins
        // normally.
        if (!tags.contains(TAG) && !tags.contains(ENEMY)) {
            event.getEntity().removeTag(BODY);
            return;
        }
        /* 디스크에 남은 보스는 진행 중인 전투가 있으면 살려 두고, 없으면 고아로 치운다. */
        for (Fight fight : FIGHTS.values()) {
            if (fight.isBoss(event.getEntity())) {
                return;
            }
        }
        // Enemies that Mobs still tracks are kept.
        if (Mobs.owns(event.getEntity())) {
            return;
        }
        // Canceling the join keeps the unclaimed tagged entity out of the level.
        event.setCanceled(true);
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        // Every fight is finished before the maps are cleared and Tower and Mobs are reset.
        for (Fight fight : new ArrayList<>(FIGHTS.values())) {
            fight.finish();
        }
        FIGHTS.clear();
        OUTCOMES.clear();
        Tower.clear(event.getServer());
        Mobs.clear();
    }

    /** 필드 전투에 속한 포켓몬은 포획할 수 없다. */
    public static void onCapture(CaptureEvent.StartCapture event) {
        // A capture with no Pokémon is left alone.
        if (event.getPokemon() == null) {
            return;
        }
        for (Fight fight : FIGHTS.values()) {
            if (fight.ownsPokemon(event.getPokemon().getUUID())) {
                event.setCanceled(true);
                return;
            }
        }
        if (Mobs.ownsPokemon(event.getPokemon().getUUID())) {
            event.setCanceled(true);
        }
    }

    /** 필드 적이나 보스, 보스전 중인 플레이어가 끼는 배틀은 시작하지 않는다. */
    public static void onBattleStart(BattleStartedEvent.Pre event) {
        // Checks both teams, skipping a null team or a participant with no entity.
        for (BattleParticipant[] team : new BattleParticipant[][]{event.getTeamOne(), event.getTeamTwo()}) {
            if (team == null) {
                continue;
            }
            for (BattleParticipant participant : team) {
                Entity entity = participant.getEntity();
                if (entity == null) {
                    continue;
                }
                // Cancels if any participant is a tagged enemy or boss, or is a player who
                // currently has a fight.
                if (enemy(entity) || boss(entity)
                        || (participant instanceof PlayerParticipant && FIGHTS.containsKey(entity.getUUID()))) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }
}

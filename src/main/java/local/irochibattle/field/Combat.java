/*
 * Computes tower battle damage in both directions. For mob-to-player strikes, toPlayer builds a
 * Hit and passes it to player.hurt. The NeoForge handlers onIncoming and onDamage, with onShield
 * or guard for raised guards, then adjust the amount and write landed, block and dealt back onto
 * that Hit. toPlayer reads those fields afterwards to apply bleed, statuses and drain. For
 * player-to-mob damage, toMob handles ordinary attacks and bySkill handles skills; both scale by
 * onMob's effectiveness, crit and defence factors. The other handlers turn off vanilla crits,
 * cancel vanilla damage that duplicates an active tower status, cancel mob explosions near damp
 * wearers and scale knockback.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.api.pokemon.type.Type;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** Battle damage. */
public final class Combat {
    /**
     * Hit's constructor compares the key it is given against these constants with ==, to set its
     * special and dot flags.
     */
    static final ResourceKey<DamageType> PHYSICAL = key("tower_physical");
    static final ResourceKey<DamageType> SPECIAL = key("tower_special");
    /** Damage over time from a status. */
    static final ResourceKey<DamageType> DOT = key("tower_dot");

    /**
     * Keys live in the irochibattle namespace. The damage type must be registered, because Hit's
     * constructor looks it up with getHolderOrThrow.
     */
    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("irochibattle", path));
    }

    /**
     * Melee reach in blocks. near adds the enemy's radius to it.
     */
    private static final double MELEE = 3.0;
    /** Radius around a damp wearer in which mob explosions are cancelled. */
    private static final double DAMP = 5.0;
    /** Ticks a shield needs before it is raised. */
    private static final int SHIELD_RAISE = 5;

    private Combat() {}

    /** A tower strike, carrying what the death message and the damage handlers need. */
    static final class Hit extends DamageSource {
        /**
         * Set when built with SPECIAL. resist then reads special resistance instead of physical
         * resistance.
         */
        final boolean special;
        /**
         * Set when built with DOT. block returns 0, blockable reports false, and onDamage lets the
         * amount through with block 0.
         */
        final boolean dot;
        /**
         * When set, resist adds projectile resistance.
         */
        final boolean projectile;
        /** The blow hits an area. */
        final boolean area;
        /** Elemental type of the attack, may be null. */
        final String type;
        /**
         * Attacker name shown in the death message.
         */
        final String name;
        /** Area the attack covers, weighed against the guard's area. */
        double attackArea = 1.0;
        /**
         * Subtracted from the guard's resistance in block, and passed to Stats.pierce in onDamage.
         */
        double pierce;
        /**
         * Rolled before hurt. onIncoming then zeroes the armour reduction, and taken skips the
         * sturdy cut.
         */
        boolean crit;
        /** Slicing moves make the target bleed. */
        boolean slicing;
        /** Fraction of the damage a guard takes off. */
        double guarded;
        /** Fraction of the damage that was held back. */
        double block = 1.0;
        /** Damage the defender actually took. */
        double dealt;
        /**
         * Written only by onDamage. If onIncoming cancels the damage, onDamage never sees it, so
         * this stays false and toPlayer returns 0.
         */
        boolean landed;

        /**
         * hand is used as both the direct and the causing entity of the source.
         */
        Hit(ServerLevel level, ResourceKey<DamageType> type, Entity hand, String name, String attackType,
            boolean projectile, boolean area) {
            // Throws if the key is not in the level's damage type registry.
            super(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type), hand, hand);
            this.special = type == Combat.SPECIAL;
            this.dot = type == Combat.DOT;
            this.projectile = projectile;
            this.area = area;
            this.type = attackType;
            this.name = name;
        }

        @Override
        public Component getLocalizedDeathMessage(LivingEntity target) {
            // Fills the tower death message with the target's display name and the literal
            // attacker name.
            return Component.translatable("death.attack.irochibattle.tower", target.getDisplayName(), Component.literal(name));
        }
    }

    // Mob -> player.
    static double toPlayer(Mobs.Mob mob, Casting.Cast cast, ServerPlayer player, int ticks) {
        // Health a strike takes is decided inside player.hurt by the handlers. This method does
        // the work before and after that call, so the Hit fields it reads after hurt come from
        // onDamage.
        TowerRules rules = TowerRules.get();
        FieldRules.Pattern pattern = cast.pattern;
        TowerRules.Skill skill = mob.skill(pattern);
        String trait = TowerRules.passive(mob.species);
        Fighter fighter = Tower.fighter(player);

        // Base damage is the pattern's damage times the floor scale and the shiny factor. The
        // momentum bonus only applies to plain attacks without a skill, and it uses up the mob's
        // primed state.
        double out = pattern.damage * mobScale(mob);
        double boost = 0;
        if (skill == null && "momentum".equals(trait) && mob.takePrimed())
            boost += 0.05;
        // flail uses the mob's own health share. For example, with lowHp 2 at 40% health the
        // factor is 1 + min(1, 0.6 / 0.75) × 1 = 1.8.
        out *= (1 + boost) * flail(skill, mob.enemy.share());
        double dotBoost = 1;
        // The salt_wound factor only enters the hurt amount, not out, so the status power taken
        // from out excludes it.
        if ("salt_wound".equals(trait) && fighter != null && fighter.status.dot())
            dotBoost *= 1.1;
        String type = skill == null ? null : skill.type;
        boolean special = skill != null && skill.special();
        boolean shot = FieldShape.shot(pattern);
        boolean field = skill != null && skill.wide();
        // A strike is physical when the pattern deals damage and there is no skill or the skill
        // hurts. Anything else skips hurt and takes its block from specialBlock.
        boolean physical = pattern.damage > 0 && (skill == null || skill.hurts);

        Hit hit = null;
        double block;
        if (physical) {
            hit = new Hit(player.serverLevel(), special ? SPECIAL : PHYSICAL, mob.enemy.body, mob.enemy.name, type, shot, field);
            hit.attackArea = pattern.blockArea;
            hit.pierce = mob.stat("관통");
            hit.slicing = rules.bleed.moves.contains(pattern.move);
            // The crit multiplier is folded into out, so it also raises the status power passed
            // below.
            hit.crit = player.getRandom().nextDouble() < critChance(pattern, fighter);
            if (hit.crit)
                out *= rules.mobCrit.scale;
            // Health before the hit lets bleed measure the real loss after every handler has run.
            float before = player.getHealth();
            // Clearing invulnerability lets each tick of a multi-tick pattern land. The damage is
            // split evenly, so 30 over 3 ticks lands as 10 per call.
            player.invulnerableTime = 0;
            player.hurt(hit, (float) (out * dotBoost / Math.max(1, ticks)));
            // Fully absorbed: nothing follows.
            if (!hit.landed)
                return 0;
            // Fraction set by onDamage from the final against the original damage.
            block = hit.block;
            if (hit.crit)
                player.serverLevel().sendParticles(ParticleTypes.CRIT, player.getX(), player.getY(0.5), player.getZ(),
                        12, 0.3, 0.4, 0.3, 0.3);
            // Bleed is based on the health actually lost.
            if (hit.slicing && fighter != null)
                fighter.bleed.wound(player, before, before - player.getHealth(), mob.enemy.name);
        } else {
            // No damage roll: the block comes from special and type resistance.
            block = specialBlock(Tower.stats(player), type);
        }

        // A dead player gets no statuses, drain or knockback value.
        if (!player.isAlive())
            return 0;

        // Status power for strikes that did not go through hurt, scaled like the damage.
        double power = rules.grade(mob.species.grade).power * mobScale(mob);
        if (skill != null && skill.status != null)
            Status.fromMob(player, mob, skill.status, skill.tier, type, special || !physical, block, physical ? out : power);
        if (skill == null && "dizzy".equals(trait) && shot)
            Status.fromMob(player, mob, "멀미", "하", null, false, block, power);
        if (skill == null && "sand_trap".equals(trait) && player.onGround())
            Status.fromMob(player, mob, "둔화", "하", "ground", false, block, power);
        // Drain needs a physical Hit, since dealt is only filled through hurt.
        if (skill != null && skill.drain > 0 && hit != null)
            mob.heal(hit.dealt * skill.drain);
        if (fighter != null && type != null && TIMID.contains(type) && fighter.has("timid"))
            TowerEffects.timid(player);

        // A fighter wearing a flame_body species sets the mob on fire, but only for physical,
        // non-shot strikes in reach.
        TowerRules.Species flame = source(fighter, "flame_body");
        if (flame != null && physical && !shot && near(player, mob))
            Status.fromPlayer(mob, player, "불붙음", "하", "fire", power(flame), null);

        // The caller receives the player's knockback multiplier, or 0 from the early returns
        // above.
        return knock(player);
    }

    private static double mobScale(Mobs.Mob mob) {
        TowerRules rules = TowerRules.get();
        // Floor scaling, multiplied by the shiny factor for shiny mobs.
        return rules.scale(mob.floor) * (mob.shiny ? rules.shiny : 1);
    }

    /** Crit chance from the move's stage plus the fighter's bleed bonus, capped. */
    private static double critChance(FieldRules.Pattern pattern, Fighter fighter) {
        TowerRules.CritRules rules = TowerRules.get().mobCrit;
        // Moves not listed default to stage 0.
        int stage = rules.moves.getOrDefault(pattern.move, 0);
        // Stages past the end of the list use the last entry, so a move at stage 5 with four
        // entries reads index 3.
        double base = rules.stages.get(Math.min(stage, rules.stages.size() - 1));
        // A guaranteed stage returns 1 before the cap and bleed bonus are applied.
        if (base >= 1)
            return 1;
        return Math.min(rules.cap, base + (fighter == null ? 0 : fighter.bleed.critBonus()));
    }

    /** Fraction of a hit a raised guard absorbs, or 0 outside the tower and for damage over time. */
    static double block(ServerPlayer player, Hit hit, ItemStack item, boolean timed, float raw) {
        // Non-fighters and damage over time get no guard.
        Fighter fighter = Tower.fighter(player);
        if (fighter == null || hit.dot)
            return 0;
        TowerRules.BlockRules block = TowerRules.get().block;
        TowerRules.Gear gear = block.gear(item);
        // A timed guard widens the gear's area by the perfect bonus.
        double area = gear.area + (timed ? block.perfectBonus : 0);
        // cover compares the guard area with the attack area; the floor of 0.01 avoids dividing by
        // zero.
        double cover = area / Math.max(0.01, hit.attackArea);
        // Gear scales resistance by its bonus times cover, then pierce is subtracted and the
        // result floored at 0. For example, resistance 20 with bonus 0.5 at cover 1 gives 30, and
        // pierce 10 leaves 20.
        double resisted = Math.max(0, resist(fighter.stats, hit) * (1 + gear.bonus * cover) - Math.max(0, hit.pierce));
        double potency = raw * Balance.of(player) * block.adjust;
        // Continuing that example, a raw 20 with balance and adjust both 1 gives potency 20, so 20
        // / 40 blocks half. With zero potency, any positive resistance blocks everything.
        return resisted <= 0 ? 0 : resisted / (resisted + Math.max(0, potency));
    }

    /** Perfect block window in ticks. */
    static int perfectTicks() {
        // Seconds to ticks at 20 per second, rounded; 0.25 seconds gives 5 ticks.
        return (int) Math.round(TowerRules.get().block.perfectSeconds * 20);
    }

    /** Resistance of the stats against this kind of hit. */
    private static double resist(Stats stats, Hit hit) {
        // Base resistance is special or physical, plus the resistance for the attack's type.
        // Projectile and area resistances add on top.
        double r = stats.get(hit.special ? "특수내성" : "물리내성") + stats.get(Stats.resist(hit.type));
        if (hit.projectile)
            r += stats.get("발사체 내성");
        if (hit.area)
            r += stats.get("범위 공격 내성");
        return r;
    }

    /**
     * Returns the first worn species whose passive matches id. It returns null for non-fighters or
     * when no worn species matches.
     */
    private static TowerRules.Species source(Fighter fighter, String id) {
        if (fighter == null)
            return null;
        for (TowerRules.Species species : fighter.worn)
            if (id.equals(TowerRules.passive(species)))
                return species;
        return null;
    }

    /** Status power of a worn species' grade. */
    private static double power(TowerRules.Species species) {
        // Grade power scaled by the global balance scale.
        return TowerRules.get().grade(species.grade).power * Balance.scale();
    }

    private static boolean near(ServerPlayer player, Mobs.Mob mob) {
        // Reach grows with the enemy's radius, so larger enemies count as near from further away.
        return player.distanceTo(mob.enemy.body) <= MELEE + mob.enemy.radius();
    }

    /** Low-health damage bonus of a skill, by the attacker's health share. */
    static double flail(TowerRules.Skill skill, double share) {
        if (skill == null || skill.lowHp <= 0)
            return 1;
        // The bonus grows linearly as health falls and reaches its maximum of lowHp at 25% health
        // or below. At full health the factor is 1.
        return 1 + Math.min(1, Math.max(0, 1 - share) / 0.75) * (skill.lowHp - 1);
    }

    /** Fraction blocked by special and type resistance together with durability. */
    static double specialBlock(Stats stats, String type) {
        // Multiplies the k factors for special plus type resistance and for durability, and
        // returns the remainder as the blocked fraction.
        return 1 - Stats.k(stats.get("특수내성") + stats.get(Stats.resist(type))) * Stats.k(stats.get("내구력"));
    }

    /** Knockback multiplier for the player. */
    static double knock(ServerPlayer player) {
        return Tower.stats(player).knockTaken();
    }

    /**
     * Runs at the Pre stage, after onIncoming, so the new damage here already includes the guard
     * cut and the armour handling.
     */
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        DamageSource source = event.getSource();
        Fighter fighter = Tower.fighter(player);
        if (source instanceof Hit hit) {
            // Landed means something remained after the incoming stage, before any further
            // scaling.
            hit.landed = event.getNewDamage() > 0;
            if (hit.dot || fighter == null) {
                hit.block = 0;
                hit.dealt = event.getNewDamage();
                return;
            }
            Stats stats = fighter.stats;
            // Three factors scale the damage: resistance after pierce, durability, and the sturdy
            // and bleed adjustment from taken.
            double refused = Stats.k(Stats.pierce(resist(stats, hit), hit.pierce)) * Stats.k(stats.get("내구력"))
                    * taken(player, fighter, hit);
            float taken = (float) (event.getNewDamage() * refused);
            // Compared against the original damage, the block fraction includes the guard, armour
            // and stat reductions together. For example, original 10 at balance 1 that ends as 4
            // gives block 0.6.
            float raw = event.getOriginalDamage() * Balance.of(player);
            event.setNewDamage(taken);
            hit.dealt = taken;
            // Zero raw damage counts as fully blocked.
            hit.block = raw > 0 ? Math.max(0, 1 - taken / raw) : 1;
        } else if (fighter != null) {
            Stats stats = fighter.stats;
            // Non-tower damage against fighters is still scaled by durability, and fall damage is
            // scaled again by the fall factor.
            double r = Stats.k(stats.get("내구력"));
            if (source.is(DamageTypeTags.IS_FALL))
                r *= stats.fallTaken();
            event.setNewDamage((float) (event.getNewDamage() * r));
        }
    }

    /** Sturdy at near full health unless the hit is a crit, plus the bleed's extra damage. */
    private static double taken(ServerPlayer player, Fighter fighter, Hit hit) {
        // Sturdy cuts damage by 10% at 90% health or more, but crits ignore this. Bleed then adds
        // its extra share.
        double take = fighter.has("sturdy") && player.getHealth() >= player.getMaxHealth() * 0.9f ? 0.9 : 1;
        return (hit.crit ? 1 : take) * (1 + fighter.bleed.taken());
    }

    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;
        Fighter fighter = Tower.fighter(player);
        if (fighter == null)
            return;
        // Hidden fighters only take damage that bypasses invulnerability.
        if (fighter.hidden && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
            return;
        }
        DamageSource source = event.getSource();
        Status.Bag status = fighter.status;
        // Vanilla damage matching an active tower status is cancelled.
        if (source.is(DamageTypes.MAGIC) && status.has("독")
                || source.is(DamageTypes.WITHER) && status.has("시듦")
                || source.is(DamageTypes.ON_FIRE) && status.has("불붙음")
                || source.is(DamageTypes.FREEZE) && status.has("동결")) {
            event.setCanceled(true);
            return;
        }
        // stir runs only for damage that passes the checks above.
        fighter.stir();
        if (source instanceof Hit hit && !event.isCanceled()) {
            // Applies the guarded fraction that guard stored before this event.
            if (hit.guarded > 0)
                event.setAmount((float) (event.getAmount() * (1 - hit.guarded)));
            // Crits ignore armour.
            if (hit.crit)
                event.addReductionModifier(DamageContainer.Reduction.ARMOR, (c, current) -> 0f);
        }
    }

    /**
     * Only cancels crits that vanilla rolled, and only for fighters.
     */
    public static void onCritical(CriticalHitEvent event) {
        if (!event.isCriticalHit() || !(event.getEntity() instanceof ServerPlayer player))
            return;
        if (Tower.fighter(player) == null)
            return;
        // Vanilla crits are turned off for tower fighters.
        event.setCriticalHit(false);
    }

    /** Crit multiplier rolled from the stats. */
    private static double crit(RandomSource random, Stats stats) {
        // The stat is a percentage capped at 100; 25 gives a 0.25 chance of the stat's crit scale.
        double rate = Math.min(1, stats.get("치명타 확률") / 100);
        return rate > 0 && random.nextDouble() < rate ? stats.critScale() : 1;
    }

    public static void onShield(LivingShieldBlockEvent event) {
        if (!(event.getDamageSource() instanceof Hit hit) || !event.getBlocked()
                || !(event.getEntity() instanceof ServerPlayer player))
            return;
        // The first SHIELD_RAISE ticks raise the shield, and the perfect window counts from then.
        // With a 5-tick window, 8 ticks of use gives 3, which is timed.
        boolean timed = player.getTicksUsingItem() - SHIELD_RAISE < perfectTicks();
        // Non-tower damage and shields that did not block are left unchanged. Otherwise the
        // blocked amount becomes block's fraction of the original blocked damage.
        event.setBlockedDamage((float) (event.getOriginalBlockedDamage() * block(player, hit, player.getUseItem(), timed, event.getOriginalBlockedDamage())));
    }

    /** Whether a tower hit can be blocked, or null for other damage. */
    public static Boolean blockable(DamageSource source) {
        // A null result leaves non-tower damage to other logic.
        return source instanceof Hit hit ? Boolean.valueOf(!hit.dot) : null;
    }

    /** Parry window for tower hits, or -1 for other damage. */
    public static int parryTicks(DamageSource source) {
        return source instanceof Hit ? perfectTicks() : -1;
    }

    /** Records the guarded fraction on a tower hit against a player. */
    public static boolean guard(LivingEntity entity, DamageSource source, float amount, ItemStack item, boolean timed) {
        // Only tower hits against players are recorded; true tells the caller the guard was
        // handled.
        if (source instanceof Hit hit && entity instanceof ServerPlayer player) {
            hit.guarded = block(player, hit, item, timed, amount);
            return true;
        }
        return false;
    }

    public static void onKnockBack(LivingKnockBackEvent event) {
        // Only fighters have their knockback strength scaled.
        if (event.getEntity() instanceof ServerPlayer player && Tower.fighter(player) != null)
            event.setStrength((float) (event.getStrength() * knock(player)));
    }

    /** Mob explosions near a fighter with damp are cancelled. */
    public static void onExplosion(ExplosionEvent.Start event) {
        // Only tower levels are checked. Explosions with no indirect living source, or caused by
        // players, are left alone.
        if (!(event.getLevel() instanceof ServerLevel level) || !Tower.tower(level))
            return;
        LivingEntity cause = event.getExplosion().getIndirectSourceEntity();
        if (cause == null || cause instanceof Player)
            return;
        Vec3 center = event.getExplosion().center();
        for (ServerPlayer player : level.players()) {
            Fighter fighter = Tower.fighter(player);
            // Distances are compared squared, so any fighter with damp within DAMP blocks cancels
            // the explosion.
            if (fighter != null && fighter.has("damp") && player.position().distanceToSqr(center) <= DAMP * DAMP) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /** Arrows shot by fighters never crit the vanilla way. */
    public static void onArrow(EntityJoinLevelEvent event) {
        // Only server-side arrows whose owner is a fighter are changed.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof AbstractArrow arrow))
            return;
        if (arrow.getOwner() instanceof ServerPlayer player && Tower.fighter(player) != null)
            arrow.setCritArrow(false);
    }

    /** Attack types that frighten. */
    static final Set<String> TIMID = Set.of("dark", "ghost", "bug");

    /**
     * Returns the product of factors: type effectiveness, a fighter crit roll, the salt_wound and
     * sturdy adjustments, defence after pierce, and projectile or area resistance.
     */
    static double onMob(Mobs.Mob mob, Fighter fighter, String type, boolean special, boolean projectile, boolean area) {
        double out = effectiveness(mob, type);
        if (fighter != null)
            out *= crit(mob.level.getRandom(), fighter.stats);
        if (fighter != null && fighter.has("salt_wound") && mob.status.dot())
            out *= 1.1;
        // The sturdy mob passive mirrors the player's: 10% less damage at 90% health or more.
        if ("sturdy".equals(TowerRules.passive(mob.species)) && mob.enemy.share() >= 0.9)
            out *= 0.9;
        // Pierce lowers the defence before it is applied.
        double pierce = fighter == null ? 0 : fighter.stats.get("관통");
        out *= Stats.k(Stats.pierce(special ? mob.specialDefence : mob.defence, pierce));
        if (projectile)
            out *= Stats.k(mob.stat("발사체 내성"));
        if (area)
            out *= Stats.k(mob.stat("범위 공격 내성"));
        return out;
    }

    /** Type effectiveness reduced to the tower's weak, resisted and immune factors. */
    static double effectiveness(Mobs.Mob mob, String type) {
        // An unknown or null type is neutral.
        Holder<Type> holder = type(mob.level, type);
        if (holder == null)
            return 1;
        TowerRules rules = TowerRules.get();
        double out = 1;
        for (Holder<Type> held : mob.types()) {
            double against = holder.value().getEffectivenessAgainst(held, false);
            // Any immune defending type returns the immune factor at once, whatever the other
            // types are.
            if (against <= 0)
                return rules.immune;
            if (against > 1)
                out *= rules.weak;
            else if (against < 1)
                out *= rules.resisted;
        }
        return out;
    }

    /** Pixelmon's own effectiveness, without the tower factors. */
    static double rawEffectiveness(Mobs.Mob mob, String type) {
        Holder<Type> holder = type(mob.level, type);
        // Unlike effectiveness, this returns Pixelmon's full multiplier.
        return holder == null ? 1 : Type.getTotalEffectiveness(mob.types(), holder, false);
    }

    /** Pixelmon type holder for a name, or null. */
    public static Holder<Type> type(Level level, String id) {
        // A null name, a name Pixelmon cannot parse, or a key missing from its registry all give
        // null.
        if (id == null)
            return null;
        ResourceKey key = Type.parseOrNull(id);
        if (key == null)
            return null;
        return (Holder) level.registryAccess().registryOrThrow(ResourceKey.createRegistryKey(key.registry())).getHolder(key).orElse(null);
    }

    /** Registry paths of the types. */
    static List<String> names(List<Holder<Type>> types) {
        // Holders without a key map to an empty path.
        return types.stream().map(type -> type.unwrapKey().map(key -> key.location().getPath()).orElse("")).toList();
    }

    static double toMob(Mobs.Mob mob, DamageSource source, float amount) {
        // Only a server player counts as the attacker; any other source is treated as having no
        // fighter, with empty stats.
        ServerPlayer player = source.getEntity() instanceof ServerPlayer p ? p : null;
        Fighter fighter = player == null ? null : Tower.fighter(player);
        Stats stats = fighter == null ? Stats.NONE : fighter.stats;
        boolean projectile = source.getDirectEntity() instanceof AbstractArrow;
        // Melee means the player hit directly; arrows count as projectiles instead.
        boolean melee = !projectile && player != null && source.getDirectEntity() == player;

        // Arrow damage is recomputed from the fighter's physical stat plus the arrow bonus. Other
        // damage keeps the vanilla amount.
        double dealt = projectile ? stats.physical(amount) + stats.arrowBonus() : amount;
        double rest = wellFed(fighter);
        // Well-fed and momentum bonuses add together before they multiply. Momentum needs a melee
        // or arrow hit and uses up the primed state.
        if ((melee || projectile) && fighter != null && fighter.has("momentum") && fighter.takePrimed())
            rest += 0.05;
        dealt *= 1 + rest;
        if (fighter != null)
            fighter.stir();
        // Mace smash attacks.
        if (melee && player.getMainHandItem().getItem() instanceof MaceItem
                && MaceItem.canSmashAttack(player))
            dealt *= stats.slam();
        // Ordinary attacks count as typeless, physical and single-target.
        dealt *= onMob(mob, fighter, null, false, projectile, false);
        if (player != null)
            afterHit(mob, player, fighter, melee || projectile, melee, projectile);
        return dealt;
    }

    /**
     * Sand trap needs a landed hit on a grounded mob, and dizzy needs a projectile. A flame_body
     * mob burns the player back on near hits, with the block taken from specialBlock against fire.
     */
    private static void afterHit(Mobs.Mob mob, ServerPlayer player, Fighter fighter, boolean landed, boolean near,
                                 boolean projectile) {
        TowerRules rules = TowerRules.get();
        TowerRules.Species sand = landed ? source(fighter, "sand_trap") : null;
        TowerRules.Species dizzy = projectile ? source(fighter, "dizzy") : null;
        if (sand != null && mob.enemy.grounded())
            Status.fromPlayer(mob, player, "둔화", "하", "ground", power(sand), null);
        if (dizzy != null)
            Status.fromPlayer(mob, player, "멀미", "하", null, power(dizzy), null);
        if (near && "flame_body".equals(TowerRules.passive(mob.species)) && near(player, mob))
            Status.fromMob(player, mob, "불붙음", "하", "fire", true, specialBlock(Tower.stats(player), "fire"),
                    rules.grade(mob.species.grade).power * mobScale(mob));
    }

    // Player -> mob.
    static void bySkill(ServerPlayer player, Fighter fighter, TowerRules.Species species, FieldRules.Pattern pattern, Mobs.Mob mob, int times) {
        TowerRules rules = TowerRules.get();
        TowerRules.Skill skill = species.essence.skill;
        Stats stats = fighter.stats;
        boolean special = skill.special();
        boolean area = skill.wide();
        // When the skill has no power of its own, it falls back to a table keyed by cooldown, and
        // to 0 when the cooldown is missing.
        double raw = skill.power > 0 ? skill.power : rules.skillPower.getOrDefault(skill.cooldown, 0.0);
        raw = raw * Balance.scale() + stats.skillPoints(skill) * Stats.coefficient(skill);
        // Adaptability and well-fed add together into one multiplier.
        raw *= 1 + adaptability(fighter, skill.type) + wellFed(fighter);
        // Max health is floored at 1 so the share cannot divide by zero.
        raw *= flail(skill, player.getHealth() / Math.max(1, player.getMaxHealth()));
        if (FieldShape.dash(pattern))
            raw *= stats.slam();
        fighter.stir();
        // Movement is read before the damage, so the shove below uses the enemy's heading from
        // before the hit.
        Vec3 headed = mob.enemy.body.getDeltaMovement();
        if (skill.hurts) {
            double before = mob.enemy.health();
            Hit hit = new Hit(player.serverLevel(), special ? SPECIAL : PHYSICAL, player, player.getGameProfile().getName(), skill.type,
                    FieldShape.shot(pattern), area);
            // Damage is split over times like the mob side's ticks.
            mob.enemy.damage(raw * onMob(mob, fighter, skill.type, special, FieldShape.shot(pattern), area) / Math.max(1, times), player, hit,
                    Brain.Source.OTHER);
            // Drain heals by the health actually lost, not the computed amount.
            double taken = before - mob.enemy.health();
            if (skill.drain > 0 && taken > 0)
                Balance.heal(player, taken * skill.drain);
        }
        // landed is false here, so skills never trigger the sand trap. near is set for non-ranged
        // skills.
        afterHit(mob, player, fighter, false, !skill.ranged(), FieldShape.shot(pattern));
        // A mob killed by this skill gets no status, scare or shove.
        if (mob.enemy.health() <= 0)
            return;
        if (skill.status != null)
            Status.fromPlayer(mob, player, skill.status, skill.tier, skill.type, skill.hurts ? raw : power(species), skill);
        if (skill.type != null && TIMID.contains(skill.type))
            mob.scared();
        if (pattern.push != 0 || pattern.knockUp != 0)
            Enemy.shove(mob.enemy.body, player.position(), headed, pattern, stats.knockGiven());
    }

    private static double wellFed(Fighter fighter) {
        // Adds the configured well-fed bonus while the moodle is active; otherwise 0.
        return fighter != null && fighter.moodle(Moodles.Kind.WELL_FED) > 0 ? TowerRules.get().moodles.wellFed : 0;
    }

    /** Bonus for water skills: 3% per worn water species, up to 15%. */
    private static double adaptability(Fighter fighter, String type) {
        if (!"water".equals(type) || !fighter.has("adaptability"))
            return 0;
        // The 0.15 cap is reached at five species; six water species would give 0.18, capped to
        // 0.15.
        return Math.min(0.15, 0.03 * fighter.worn.stream().filter(species -> species.types.contains("water")).count());
    }
}

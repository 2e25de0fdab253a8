/*
 * Runs one real-time boss encounter for a single challenger; the owner calls tick() each server
 * tick until it returns false. The Enemy boss calls back through the Foes methods (body, victims,
 * struck, hurt, over) to find targets and report damage. Meanwhile tick drives the boss, steers
 * the challenger's sent-out Pokémon through PartnerMind and Legs, and runs a queue of delayed
 * work. All timers are absolute values of the fight's own age counter. Once end sets endAt, tick
 * stops driving the partner and the boss, and it calls finish when age reaches endAt; finish
 * reports the result through Field.ended and tears everything down.
 */
package local.irochibattle.field;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import local.irochibattle.IrochiBattle;
import local.irochibattle.action.MoveEffectAction;
import local.irochibattle.net.Net;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One live fight instance: the boss, its bar, the challenger's partner
 * and the banners.
 */
final class Fight implements Enemy.Foes {

    /**
     * Only the UUID is kept; player() looks the player up again on each use, so a disconnected
     * challenger yields null rather than a stale object.
     */
    final UUID challenger;
    private final ServerLevel level;
    private final Vec3 spot;
    private final FieldRules rules;
    private final ServerBossEvent bar;
    /**
     * Counts the calls to tick(). partnerReady values, partnerBusy, Pending.at and endAt are all
     * ages compared against this counter.
     */
    private int age;

    /** The boss. */
    final Enemy boss;

    private final PartnerMind partnerMind;
    private PixelmonEntity partner;
    private Legs partnerLegs;
    /**
     * With 0 the partner always attacks, and with 1 only within 200 ticks of the challenger's last
     * hit on the boss. Any other stored value means no attacking; order(3) sets petting instead of
     * changing this.
     */
    private int order = 0;
    /**
     * Maps a move's attack name to the age at which it is ready again; a missing name counts as 0,
     * meaning ready. Cleared whenever a new partner is adopted.
     */
    private final Map<String, Integer> partnerReady = new HashMap<>();
    /**
     * The partner counts as busy while this is greater than age.
     */
    private int partnerBusy;
    private boolean petting;
    /**
     * UUIDs of partner bodies that fainted and are waiting to be recalled; body(1) and partner()
     * ignore them meanwhile.
     */
    private final List<UUID> fainting = new ArrayList<>();

    // Work scheduled for a later tick.
    private record Pending(int at, Runnable run) {}
    /**
     * Entries are removed when their due age is reached; end and finish drop all of them.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * Stays -1 while the fight runs; end sets it to the age at which finish happens.
     */
    private int endAt = -1;

    /** Looked up by reflection so the HUD banner is not a compile-time
     *  dependency. */
    private static Method banner;

    /**
     * The boss starts with the foe's max health. The bar has no viewers until viewers() adds
     * nearby players.
     */
    Fight(ServerPlayer player, ServerLevel level, Vec3 spot, float yaw,
          Pokemon foe, FieldRules rules) {
        this.challenger = player.getUUID();
        this.level = level;
        this.spot = spot;
        this.rules = rules;
        this.partnerMind = new PartnerMind(rules.partner);
        this.boss = new Enemy(level, spot, yaw, foe, rules, foe.getMaxHealth(),
                this, "irochibattle_field_boss", "irochibattle_field_enemy");
        this.bar = new ServerBossEvent(Component.literal(boss.name),
                BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    }

    private ServerPlayer player() {
        return level.getServer().getPlayerList().getPlayer(challenger);
    }

    /** Slot 0 is the challenger; slot 1 is the partner. Either is null
     *  when it isn't standing there. */
    @Override public LivingEntity body(int slot) {
        if (slot == 0) return player();
        return partner != null && !partner.isRemoved() && partner.isAlive()
                && !fainting.contains(partner.getUUID()) ? partner : null;
    }

    /** The challenger and the partner, whichever of them are standing. */
    @Override public List<LivingEntity> victims() {
        List<LivingEntity> out = new ArrayList<>(2);
        var a = body(0);
        var b = body(1);
        if (a != null) out.add(a);
        if (b != null) out.add(b);
        return out;
    }

    /**
     * Slot 1 is reported busy while its busy timer lies in the future.
     */
    @Override public boolean partnerBusy() { return partnerBusy > age; }

    /** Once the end timer is set the fight is over: no new cast. */
    @Override public boolean over() { return endAt >= 0; }

    /** Only the challenger's hits count. */
    @Override public boolean accepts(Entity by) {
        // Matches only the challenger's UUID, so the partner's own hits or other players' hits are
        // refused.
        return by.getUUID().equals(challenger);
    }

    @Override
    public double taken(DamageSource source, float amount) {
        // Rounds to the nearest whole point with a floor of 1: 0.3 becomes 1 and 2.6 becomes 3.
        return Math.max(1, Math.round(amount));
    }

    /** A strike on the challenger hurts them directly; a strike on the
     *  partner is worked out from the boss's move. */
    @Override
    public double struck(Casting.Cast c, LivingEntity body, int strikes) {
        // Compared by identity, so any body that isn't the live challenger is treated as the
        // partner. The strike returns 0 when it ended the fight.
        if (body != body(0)) {
            partnerHit(c, strikes);
            return over() ? 0.0 : 1.0;
        }
        var pat = c.pattern;
        if (pat.damage > 0.0f) {
            body.invulnerableTime = 0;
            // The pattern's damage is shared across its strikes; for example, 12 damage over 3
            // strikes deals 4 each. invulnerableTime is zeroed so vanilla hurt cooldown doesn't
            // swallow the follow-up strikes.
            body.hurt(level.damageSources().mobAttack(boss.body), pat.damage / strikes);
            if (over()) return 0.0;
        }
        return 1.0;
    }

    private void partnerHit(Casting.Cast c, int strikes) {
        if (partner == null) return;
        var pat = c.pattern;
        var mv = boss.attack(pat);
        if (mv == null || pat.damage <= 0.0f) return;
        // Partner damage comes from the boss's own move rolled through FieldDamage. It is then
        // divided across strikes and rounded, minimum 1: 25 over 3 strikes gives round(8.33) = 8
        // per strike.
        int dealt = FieldDamage.of(mv, boss.side(),
                Enemy.side(partner.getPokemon()), level.random);
        if (dealt > 0) hurtPartner(Math.max(1, Math.round((float) dealt / strikes)));
    }

    /** The bar moves the moment damage lands. */
    @Override
    public void hurt(Entity attacker, double dealt, Brain.Reaction tell) {
        if (tell == Brain.Reaction.PHASE)
            bar.setColor(BossEvent.BossBarColor.PURPLE);
        // Progress is the remaining health fraction; for example, 150 of 600 gives 0.25.
        bar.setProgress((float) boss.hp() / boss.maxHp);
        // The boss is down: show the banner and finish after the end delay.
        if (boss.hp() <= 0) { banner("달성", "토벌 성공"); end(rules.endTicks); }
    }

    // ------------------------------------------------------------------
    // Tick.
    // ------------------------------------------------------------------

    boolean tick() {
        // Incremented first, so the age % 10 == 1 refresh falls on ticks 1, 11, 21 and so on.
        age++;
        ServerPlayer challenger = player();
        if (challenger == null || challenger.hasDisconnected()) {
            return finish();
        }
        // Only horizontal distance counts, because the challenger's own Y is used. Being more than
        // 200 blocks from the spot, or in another level, ends the fight.
        if (challenger.level() != level || challenger.position()
                .distanceToSqr(spot.x, challenger.getY(), spot.z)
                > 200.0 * 200.0) {
            // They left the arena.
            return finish();
        }
        if (boss.gone()) return finish();
        boss.hold(age);
        if (age % 10 == 1) viewers();
        run();
        // During the end delay only the boss hold and queued work run. This keeps returning true
        // until age reaches endAt, then returns finish's false.
        if (endAt >= 0) return age < endAt || finish();
        partner(challenger);
        boss.act();
        return true;
    }

    private void viewers() {
        for (ServerPlayer p : level.players()) {
            // Players within 96 blocks of the boss body see the bar and farther ones lose it; this
            // is checked every 10 ticks.
            boolean near = p.distanceToSqr(boss.body) < 96.0 * 96.0;
            if (near && !bar.getPlayers().contains(p)) bar.addPlayer(p);
            else if (!near && bar.getPlayers().contains(p)) bar.removePlayer(p);
        }
    }

    // ------------------------------------------------------------------
    // Delayed work.
    // ------------------------------------------------------------------

    private void run() {
        if (pending.isEmpty()) return;
        // Due entries are taken out before any runs, so a task can call later() without the list
        // being changed mid-iteration. A task scheduled that way waits at least until the next
        // tick's pass.
        List<Pending> due = new ArrayList<>();
        Iterator<Pending> it = pending.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (p.at() <= age) { due.add(p); it.remove(); }
        }
        for (Pending p : due) {
            // Each task's failure is logged on its own, so one broken task doesn't stop the rest
            // that are due.
            try { p.run().run(); }
            catch (RuntimeException e) {
                IrochiBattle.LOGGER.warn("실시간 보스전 처리 오류", e);
            }
        }
    }
    private void later(int ticks, Runnable run) {
        // A delay of zero or less runs the task at once, inside the caller.
        if (ticks <= 0) run.run();
        else pending.add(new Pending(age + ticks, run));
    }

    // ------------------------------------------------------------------
    // Orders and the partner.
    // ------------------------------------------------------------------

    void shot(ServerPlayer player, Net.FieldShot shot) {
        boss.shot(player, shot);
    }

    void order(int value) {
        // 3 is a one-shot request to come and be petted; the standing order is kept for
        // afterwards.
        if (value == 3) petting = true;
        else order = value;
    }

    private void partner(ServerPlayer player) {
        PixelmonEntity live = sentOut(player);
        // The partner is whichever party Pokémon is currently out. A change, including a recall to
        // none, goes through adopt so the legs, cooldowns and client are reset.
        if (live != partner) adopt(live);
        if (partner == null || fainting.contains(partner.getUUID())) return;
        partnerLegs.tick();
        Pokemon mon = partner.getPokemon();
        if (mon == null) return;

        // With order 1, a last hit at age 500 lets the partner attack up to age 700; at age 720
        // the gap is 220, so it stops.
        boolean attack = !petting
                && (order == 0
                || order == 1
                && age - boss.lastHitBy(player) <= 200);
        FieldDamage.Side mine = Enemy.side(mon);
        List<Attack> moves = new ArrayList<>();
        List<PartnerMind.Move> kit = new ArrayList<>();
        // moves and kit are built in step, so the index PartnerMind returns in act.move() picks
        // the matching Attack in moves.
        for (Attack a : mon.getMoveset()) {
            if (a == null || a.getMove() == null) continue;
            Integer ready = partnerReady.get(a.getMove().getAttackName());
            moves.add(a);
            kit.add(new PartnerMind.Move(
                    FieldDamage.expected(a, mine, boss.side()),
                    a.getMove().getMakesContact(),
                    ready == null ? 0 : ready));
        }

        Casting.Cast shaping = boss.casting().now();
        // A danger test is offered only while the boss is shaping a cast. PartnerMind can then ask
        // whether a box would be caught by it.
        PartnerMind.Danger avoid = shaping == null ? null
                : box -> boss.casting().threatens(shaping, box);
        AABB mine$box = partner.getBoundingBox();
        PartnerMind.Act act = partnerMind.tick(new PartnerMind.View(
                age, partner.position(), mine$box.getXsize(), mine$box.getYsize(),
                boss.body.position(), boss.body.getYRot(),
                boss.body.getBoundingBox().getXsize(),
                player.position(), attack, partnerBusy > age, kit, avoid));

        switch (act.kind()) {
            case USE -> {
                partnerLegs.stop();
                use(moves.get(act.move()));
            }
            case DODGE, MOVE ->
                partnerLegs.go(new Vec3(act.goalX(),
                        boss.ground(act.goalX(), act.goalZ(), partner.getY()),
                        act.goalZ()), act.speed(), age);
            case HOLD -> {
                partnerLegs.stop();
                Enemy.face(partner, FieldShape.yaw(
                        partner.position(), boss.body.position()));
            }
            case FOLLOW -> { if (petting) pet(player); else follow(player); }
            default -> { }
        }
    }

    // ------------------------------------------------------------------

    private PixelmonEntity sentOut(ServerPlayer player) {
        PlayerPartyStorage party = StorageProxy.getPartyNow(player);
        if (party == null) return null;
        for (Pokemon pk : party.getAll()) {
            if (pk == null) continue;
            var entity = pk.getPixelmonEntity().orElse(null);
            // Picks the first party member whose entity is alive in this level and not held by a
            // battle controller.
            if (entity != null && !entity.isRemoved()
                    && entity.level() == level
                    && entity.battleController == null) return entity;
        }
        return null;
    }

    private void adopt(PixelmonEntity walker) {
        if (partnerLegs != null) partnerLegs.release();
        partner = walker;
        partnerLegs = walker == null ? null : new Legs(walker, "ground");
        partnerReady.clear();
        partnerBusy = age + 10;   // they take a breath landing
        ServerPlayer player = player();
        // Tells the client which entity is the partner, or -1 when there is none.
        if (player != null) Net.send(player,
                new Net.FieldPartner(walker == null ? -1 : walker.getId()));
    }

    private void use(Attack attack) {
        Pokemon mon = partner.getPokemon();
        MoveEffectAction animation = MoveEffectAction.auto(
                mon.getSpecies().getName().toLowerCase(Locale.ROOT),
                mon.getForm() == null ? "" : mon.getForm().getName(),
                attack, true, false);
        Enemy.face(partner, FieldShape.yaw(
                partner.position(), boss.body.position()));
        boss.send(partner, boss.body.getId(), Vec3.ZERO, animation);
        say(Component.translatable("pixelmon.battletext.used",
                mon.getDisplayName(), attack.getMove().getTranslatedName()));

        int bp = attack.getMove().getBasePower();
        // The cooldown grows with base power; for example, base 20 and 0.5 per power with a
        // 90-power move gives 20 + 45 = 65 ticks.
        partnerReady.put(attack.getMove().getAttackName(), age + rules.partner.cooldownBase
                + (int) Math.round(bp * rules.partner.cooldownPerPower));
        // Busy for the animation, but at least 10 ticks, plus the recovery ticks.
        partnerBusy = age + Math.max(10, animation.durationTicks())
                + rules.partner.recoverTicks;

        // Captured so the delayed hit can check that the same body is still the partner when it
        // lands.
        PixelmonEntity puppet = partner;
        later(animation.durationTicks(), () -> {
            // Damage lands when the animation ends. It is dropped if the fight is ending or the
            // partner was swapped, removed or is fainting.
            if (endAt >= 0 || puppet != partner || puppet.isRemoved()
                    || fainting.contains(puppet.getUUID())) return;
            int dealt = FieldDamage.of(attack, Enemy.side(puppet.getPokemon()),
                    boss.side(), level.random);
            if (dealt <= 0) return;
            // The rolled damage is multiplied by Balance.scale() before the boss takes it.
            boss.damage(dealt * Balance.scale(),
                    puppet, level.damageSources().mobAttack(puppet),
                    Brain.Source.PARTNER);
        });
    }

    private void hurtPartner(int dealt) {
        Pokemon mon = partner.getPokemon();
        if (mon == null) return;
        int before = mon.getHealth();
        // Health never goes below 0; a hit larger than what is left drops it to exactly 0 and
        // counts as a fall.
        int after = Math.max(0, before - dealt);
        boolean fell = after <= 0;
        // The hurt is attributed to the boss body.
        level.broadcastDamageEvent(partner, level.damageSources().mobAttack(boss.body));
        // Nearby clients get the hit packet, with a different code when the hit is a fall.
        Net.near(partner, new Net.FieldHit(partner.getId(), boss.body.getId(),
                fell ? 4 : 2));
        mon.setHealth(after);
        if (!fell) return;

        say(Component.translatable("battlecontroller.hasfainted",
                mon.getDisplayName()));
        partnerLegs.stop();
        PixelmonEntity body = partner;
        // Marking the body keeps it out of body(1) and partner() until the delayed recall after
        // faintTicks clears it.
        fainting.add(body.getUUID());
        later(rules.partner.faintTicks, () -> {
            fainting.remove(body.getUUID());
            if (!body.isRemoved()) body.retrieve("Forced");
        });
    }

    // ------------------------------------------------------------------

    private void follow(ServerPlayer player) {
        // The partner only walks back once it is more than one block past the follow distance,
        // which keeps it from stepping back and forth at the edge.
        if (Enemy.flat(partner, player) > rules.partner.follow + 1.0) {
            partnerLegs.go(player.position(), rules.partner.speed, age);
            return;
        }
        partnerLegs.stop();
        Enemy.face(partner, FieldShape.yaw(partner.position(), player.position()));
    }

    private void pet(ServerPlayer player) {
        // Walks up to within 2.2 blocks before the pat happens.
        if (Enemy.flat(partner, player) > 2.2) {
            partnerLegs.go(player.position(), rules.partner.speed, age);
            return;
        }
        partnerLegs.stop();
        petting = false;   // one head pat, then back to their work
        Enemy.face(partner, FieldShape.yaw(partner.position(), player.position()));

        Pokemon mon = partner.getPokemon();
        MoveEffectAction pose = MoveEffectAction.auto(
                mon.getSpecies().getName().toLowerCase(Locale.ROOT),
                mon.getForm() == null ? "" : mon.getForm().getName(),
                null, false, false);
        boss.send(partner, player.getId(), Vec3.ZERO, pose);
        level.sendParticles(ParticleTypes.HEART,
                partner.getX(), partner.getBoundingBox().maxY + 0.3, partner.getZ(),
                5, 0.4, 0.2, 0.4, 0.02);
        // The pat keeps the partner busy for 30 ticks.
        partnerBusy = age + 30;
    }

    // ------------------------------------------------------------------
    // Ending.
    // ------------------------------------------------------------------

    void lost() {
        // Ending at once only if no end is already set; with a wait of 0, endAt equals age, so the
        // next tick calls finish.
        if (endAt < 0) end(0);
    }

    /** Stop the boss and clear the queue; the fight finishes after
     *  {@code wait} ticks. */
    private void end(int wait) {
        // Cutting the boss and dropping queued work means pending partner hits can't land after
        // the result is decided.
        boss.cut();
        pending.clear();
        endAt = age + wait;
    }

    /** Teardown: boss, partner, bar, and the fight itself. */
    boolean finish() {
        boss.cut();
        pending.clear();
        if (partnerLegs != null) partnerLegs.release();
        partnerLegs = null;
        ServerPlayer challenger = player();
        if (challenger != null) {
            // Reports a win when the boss has no health left, together with the total damage
            // dealt, maxHp minus the current hp; then the challenger's whole party is recalled.
            Field.ended(this.challenger, boss.hp() <= 0, boss.maxHp - boss.hp());
            PlayerPartyStorage party = StorageProxy.getPartyNow(challenger);
            if (party != null) party.retrieveAll("Forced");
            Net.send(challenger, new Net.FieldState(false, -1));
        }
        boss.discard();
        bar.removeAllPlayers();
        // Always false, so tick can return it directly to say the fight is done.
        return false;
    }

    // ------------------------------------------------------------------

    private void say(Component line) {
        ServerPlayer player = player();
        if (player != null) Net.send(player, new Net.FieldSay(line));
    }

    private void banner(String title, String sub) {
        ServerPlayer player = player();
        if (player == null) return;
        try {
            // The method is found once and kept in a static field for every later fight. If the
            // lookup fails it stays null and is tried again on the next banner.
            if (banner == null)
                banner = Class.forName("local.irochionline.hud.HudBanner")
                        .getMethod("send", ServerPlayer.class, int.class,
                                String.class, String.class, String.class,
                                int.class, int.class, int.class, int.class,
                                int.class);
            // send is static, so it is invoked with a null receiver.
            banner.invoke(null, player, 0, title, sub, "", -1, -1, 5, 40, 15);
        } catch (ReflectiveOperationException | LinkageError e) {
            // The HUD banner may be absent.
            IrochiBattle.LOGGER.warn("배너를 띄우지 못했습니다: {}", e.toString());
        }
    }

    // ------------------------------------------------------------------

    /** True when {@code entity} is this fight's boss body. */
    boolean isBoss(Entity entity) { return boss.is(entity); }

    /** True when {@code pokemonId} is this fight's boss. */
    boolean ownsPokemon(UUID pokemonId) { return boss.owns(pokemonId); }

}

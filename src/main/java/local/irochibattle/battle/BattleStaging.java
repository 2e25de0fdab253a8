/*
 * Stages Pixelmon battles on the server. When a battle starts, one Stage is opened per battle, or
 * per lane. Every tick the stage binds each participant's pokemon to a live entity and queues a
 * sent-out announcement. In one-on-one battles it also picks two ground anchors, between or beside
 * the trainers, and pins the active pokemon there with AI off. Leaving, recall and sent-out
 * packets go to the players the chunk map lists for the pokemon's chunk. When a battle ends, or
 * its leading trainer is gone, the stage is released: no-AI flags are restored unless another
 * stage still holds the entity, and players' pokemon that were out before the battle are handed to
 * StayOut.
 */
package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.events.PokemonRetrievedEvent;
import com.pixelmonmod.pixelmon.api.events.SpawnPixelmonEntityForBattleEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.MultiLaneBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import local.irochibattle.IrochiBattle;
import local.irochibattle.net.Net;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds each battle's active pokemon at fixed ground spots between the
 * trainers until the battle ends, and tells nearby clients when pokemon are
 * sent out, recalled or leave.
 */
public final class BattleStaging {

    /** Preferred distance between the pair, on top of their half widths. */
    private static final double GAP = 8.0;
    /** Shortest distance tried before placing without a fit check. */
    private static final double SHORT_GAP = 4.5;
    /** Turn angles (degrees) tried when a spot is blocked. */
    private static final double[] TURNS = {0, 20, -20, 40, -40, 60, -60, 80, -80};
    /** Sideways offset of the pair from the trainer line. */
    private static final double SIDE = 2.0;
    /** Subtracted from the trainer distance in #beside. */
    private static final double TRAINER_CLEARANCE = 0.0;
    /** Least distance from the anchored pokemon in #beside, on top of the half widths. */
    private static final double MIN_GAP = 2.5;
    /** Ticks given to find both active pokemon before giving up on placing them. */
    private static final int FIND_TICKS = 100;
    private static final double HAND_REACH = 2.5;
    private static final int ANSWER_TICKS = 10;
    /** Delay sent with an arrival that should wait for the battle to settle. */
    private static final int SETTLE_TICKS = 10;
    /** Stage age after which every arrival is delayed. */
    private static final int OPENING_TICKS = 5;
    /** Ticks a stage lingers after its battle ends, then everything is released. */
    private static final int ENDED_TICKS = 40;
    private static final int FRESH_TICKS = 5;
    /** Degrees between battles that face the same foe. @see #slot */
    private static final double SPREAD = 38;
    private static final double SAME_SPOT = 2.0;

    /** A sent-out pokemon, its trainer, and where the pokemon appeared. */
    private record Arrival(PixelmonEntity entity, Entity trainer, Vec3 at) {
    }

    /** Live book-keeping for one battle. */
    private static final class Stage {
        /** The two sides of a one-on-one battle; null otherwise. */
        final BattleParticipant one, two;
        /** All participants, team 0 first. */
        final List<BattleParticipant> sides = new ArrayList<>();
        /** Spots the two active pokemon are held at; null until placed. */
        Vec3 anchorOne, anchorTwo;
        /** The pokemon faced when one side has no trainer. */
        PixelmonEntity foe;
        /** Direction the foe faces in this stage. */
        Vec3 foeFacing;
        /** foeFacing was turned away from another stage's facing of the same foe. */
        boolean slotted;
        /**
         * Ticks spent waiting for both active entities before the first placement; once it passes
         * FIND_TICKS the stage is marked unplaced.
         */
        int waited;
        /**
         * Ticks this stage has been updated; once it passes OPENING_TICKS, wait() delays every
         * arrival.
         */
        int age;
        /**
         * Ticks counted after the controller reports the battle ended; the stage is released once
         * this passes ENDED_TICKS.
         */
        int ended;
        /**
         * Set when FIND_TICKS ran out; from then on the pair is never placed or held for this
         * stage.
         */
        boolean unplaced;
        /** Ground spot each held pokemon occupies - place once, hold forever. */
        final Map<UUID, Vec3> placed = new HashMap<>();
        /** Pokemon UUID -> the entity currently bound to it. */
        final Map<UUID, PixelmonEntity> entities = new HashMap<>();
        /** Party UUIDs whose entities were already out when the battle started. */
        final Set<UUID> outBefore = new HashSet<>();
        /** Entities a wrapper pointed at before #relink moved it; discarded in #release. */
        final List<PixelmonEntity> proxies = new ArrayList<>();

        /**
         * Both sides are null for anything but a one-on-one battle, and stages() checks that
         * before placing.
         */
        Stage(BattleParticipant one, BattleParticipant two) {
            this.one = one;
            this.two = two;
        }
    }

    /**
     * Keyed by identity so each controller or lane gets its own stage whatever equals says.
     * stages() iterates it every tick, and slot() and heldElsewhere() search it.
     */
    private static final Map<BattleController, Stage> STAGES = new IdentityHashMap<>();
    /** Entities currently held in place. */
    private static final Set<PixelmonEntity> HELD = Collections.newSetFromMap(new WeakHashMap<>());

    /** No-AI state to restore when a held entity is finally let go. */
    private static final Map<PixelmonEntity, Boolean> ORIGINAL_NO_AI = new WeakHashMap<>();
    /** Arrivals awaiting their announcement - see #arrived. */
    private static final List<Arrival> ARRIVALS = new ArrayList<>();
    /** Entities already announced or silenced. */
    private static final Set<PixelmonEntity> ANNOUNCED = Collections.newSetFromMap(new WeakHashMap<>());
    /** Entities spawned for a battle. */
    private static final Set<PixelmonEntity> FOR_BATTLE = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Guards listener registration, so a second server start in the same process adds the Pixelmon
     * bus listeners only once, while the maps above are still cleared on each start.
     */
    private static boolean registered;

    private BattleStaging() {
    }

    /**
     * True only for a pokemon entity currently pinned by a stage; entries leave HELD in release()
     * or when the weak set drops a collected entity.
     */
    public static boolean held(Entity entity) {
        return entity instanceof PixelmonEntity pixelmon && HELD.contains(pixelmon);
    }

    /** Has this controller's pair actually been placed? */
    public static boolean staged(BattleController controller) {
        // A null controller counts as not staged, and so does a stage whose anchors were never set
        // because it is still searching or is unplaced.
        Stage stage = controller == null ? null : STAGES.get(controller);
        return stage != null && stage.anchorOne != null;
    }

    /**
     * Must run before any battle of the new server, otherwise the static maps would keep
     * controllers and entities from the previous one.
     */
    public static void onServerStarting(ServerStartingEvent event) {
        // Per-server state: cleared before the registration gate.
        STAGES.clear();
        BEFORE.clear();
        HELD.clear();
        ARRIVALS.clear();
        ANNOUNCED.clear();
        FOR_BATTLE.clear();
        MultiHit.clear();
        if (registered) {
            return;
        }
        registered = true;
        // Lowest priority, so beforeBattle sees the event's final cancelled state and records
        // nothing for a cancelled battle.
        Pixelmon.EVENT_BUS.addListener(EventPriority.LOWEST,
                BattleStaging::beforeBattle);
        Pixelmon.EVENT_BUS.addListener(BattleStaging::onBattleStarted);
        Pixelmon.EVENT_BUS.addListener(BattleStaging::onBattleEnd);
        Pixelmon.EVENT_BUS.addListener(BattleStaging::onSpawnedForBattle);
        Pixelmon.EVENT_BUS.addListener(EventPriority.HIGHEST,
                Roam::onSendPokemonKey);
        Pixelmon.EVENT_BUS.addListener(Roam::onRetrieved);
        Pixelmon.EVENT_BUS.addListener(BattleStaging::onRetrieved);
    }

    /** A battling pokemon being retrieved is leaving: tell nearby clients. */
    private static void onRetrieved(PokemonRetrievedEvent.Pre event) {
        // Only entities still attached to a battle controller are reported; a retrieval outside a
        // battle sends nothing.
        Pokemon pokemon = event.getPokemon();
        PixelmonEntity entity = pokemon == null ? null : pokemon.getEntity();
        if (entity == null || entity.battleController == null) {
            return;
        }
        PixelmonWrapper wrapper = entity.getPixelmonWrapper();
        // Fainted comes from the wrapper when there is one, else from the health.
        boolean fainted = wrapper != null ? wrapper.isFainted() : pokemon.getHealth() <= 0;
        // The trainer comes from the participant first, and the event's owner is the fallback.
        Entity owner = wrapper != null && wrapper.getParticipant() != null
                ? trainer(wrapper.getParticipant()) : null;
        if (owner == null) {
            owner = event.getOwner();
        }
        leaving(entity, fainted, owner);
    }

    /** A battling pokemon dying is a leaving too, reported as fainted. */
    public static void onDeath(LivingDeathEvent event) {
        // Client-side deaths and pokemon outside a battle are ignored; no trainer is passed, so
        // the packet carries -1.
        if (event.getEntity() instanceof PixelmonEntity pixelmon
                && !pixelmon.level().isClientSide() && pixelmon.battleController != null) {
            leaving(pixelmon, true, null);
        }
    }

    /** @param trainer its trainer; sent as {@code -1} when absent or removed. */
    private static void leaving(PixelmonEntity entity, boolean fainted, Entity trainer) {
        // Removed entities and non-server levels send nothing, so a pokemon already discarded is
        // never reported.
        if (entity.isRemoved() || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        Net.Leaving packet = new Net.Leaving(entity.getId(), fainted,
                trainer != null && !trainer.isRemoved() ? trainer.getId() : -1);
        for (ServerPlayer player : level.getChunkSource().chunkMap
                .getPlayers(entity.chunkPosition(), false)) {
            Net.send(player, packet);
        }
    }

    /** Newly spawned owned pokemon are queued for a sent-out announcement. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The pokemon's stored dimension and entity id are refreshed first, so its data points at
        // this entity even when no announcement follows.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PixelmonEntity pixelmon)) {
            return;
        }
        Pokemon data = pixelmon.getPokemon();
        if (data != null) {
            data.updateDimensionAndEntityID(event.getLevel().dimension(), pixelmon.getId());
        }
        // Entities loaded from disk are not new send-outs, and unowned pokemon have no trainer to
        // announce against.
        if (!event.loadedFromDisk() && pixelmon.getOwner() != null) {
            arrived(pixelmon, pixelmon.getOwner());
        }
    }

    /** Queues an announcement, once per entity. */
    private static void arrived(PixelmonEntity entity, Entity owner) {
        // ANNOUNCED.add returns false for an entity seen before, so each entity is queued at most
        // once; quiet() uses the same set to suppress it.
        if (ANNOUNCED.add(entity)) {
            ARRIVALS.add(new Arrival(entity, owner, entity.position()));
        }
    }

    /** Flags an entity as announced without announcing it. */
    static void quiet(PixelmonEntity pixelmon) {
        ANNOUNCED.add(pixelmon);
    }

    /** Sends each queued arrival to nearby players, with whether the pokemon
     *  appeared within 2.5 blocks of its trainer. */
    private static void announce() {
        // The queue is copied and cleared before sending, so each entry is tried exactly once;
        // arrivals skipped below are dropped, not retried.
        if (ARRIVALS.isEmpty()) {
            return;
        }
        List<Arrival> arrivals = new ArrayList<>(ARRIVALS);
        ARRIVALS.clear();
        for (Arrival arrival : arrivals) {
            PixelmonEntity pixelmon = arrival.entity();
            Entity trainer = arrival.trainer();
            // An arrival is dropped when either side is gone or the trainer is in another level,
            // since ids and distances across levels cannot be compared.
            if (pixelmon.isRemoved() || trainer.isRemoved()
                    || !(pixelmon.level() instanceof ServerLevel level)
                    || trainer.level() != level) {
                continue;
            }
            Vec3 position = trainer.position();
            // Only horizontal distance counts, because the trainer's y is replaced by the
            // arrival's own y. Example: arrival at (10, 64, 10) and trainer at (11, 70, 12) give 1
            // + 4 = 5, which is within 6.25, so at is true.
            boolean at = arrival.at().distanceToSqr(
                    position.x, arrival.at().y, position.z) <= 2.5 * 2.5;
            Net.SentOut announce = new Net.SentOut(pixelmon.getId(), trainer.getId(),
                    at, wait(pixelmon, trainer));
            for (ServerPlayer watcher : level.getChunkSource().chunkMap
                    .getPlayers(pixelmon.chunkPosition(), false)) {
                Net.send(watcher, announce);
            }
        }
    }

    /** Delay in ticks sent with an arrival: set once the battle is under way,
     *  or for a player's pokemon facing a non-player trainer. */
    private static int wait(PixelmonEntity sender, Entity owner) {
        // A pokemon outside any staged battle gets no delay.
        Stage stage = sender.battleController == null ? null : STAGES.get(sender.battleController);
        if (stage == null) {
            return 0;
        }
        // Example: on the stage's sixth update age is 6 > 5, so every arrival from then on gets
        // SETTLE_TICKS whoever the trainers are.
        if (stage.age > OPENING_TICKS) {
            return SETTLE_TICKS;
        }
        // Early in the battle only a player's pokemon can be delayed, and only when another side's
        // trainer is not a player.
        if (!(owner instanceof ServerPlayer)) {
            return 0;
        }
        for (BattleParticipant side : stage.sides) {
            Entity rival = trainer(side);
            if (rival != null && rival != owner
                    && !(rival instanceof ServerPlayer)) {
                return SETTLE_TICKS;
            }
        }
        return 0;
    }

    private static void onSpawnedForBattle(SpawnPixelmonEntityForBattleEvent.Post event) {
        forBattle(event.getEntity());
    }

    /** Marks a server entity spawned this tick as spawned for a battle. */
    public static void forBattle(PixelmonEntity pixelmon) {
        // Only a brand-new server entity (tickCount 0) is marked, so an entity already in the
        // world is never mistaken for a battle spawn.
        if (pixelmon != null && pixelmon.tickCount == 0 && !pixelmon.level().isClientSide()) {
            FOR_BATTLE.add(pixelmon);
        }
    }

    /** Party UUIDs already out, recorded when the battle is about to start. */
    private static final Map<BattleController, Set<UUID>> BEFORE = new WeakHashMap<>();

    /**
     * Records, per controller, which party pokemon each player already had out as ordinary
     * entities; open() then moves this set into each lane's stage.
     */
    private static void beforeBattle(BattleStartedEvent.Pre event) {
        if (event.isCanceled()) {
            return;
        }
        Set<UUID> out = new HashSet<>();
        for (BattleParticipant side : event.getBattleController().participants()) {
            if (!(trainer(side) instanceof ServerPlayer player)) {
                continue;
            }
            PlayerPartyStorage party = StorageProxy.getPartyNow(player);
            if (party == null) {
                continue;
            }
            for (Pokemon mon : party.getAll()) {
                if (mon == null) {
                    continue;
                }
                // The party slot's live entity, if any; a pokemon without one is not out.
                PixelmonEntity flag = mon.getPixelmonEntity().orElse(null);
                // Only the player's own, settled entities that were not spawned for a battle.
                if (flag == null || flag.isRemoved() || flag.battleController != null
                        || flag.getOwner() != player
                        || flag.tickCount < 5 || FOR_BATTLE.contains(flag)) {
                    continue;
                }
                out.add(mon.getUUID());
            }
        }
        // Stored as an unmodifiable copy. The weak keys let an entry be collected for a controller
        // that never reaches open().
        BEFORE.put(event.getBattleController(), Set.copyOf(out));
    }

    /**
     * Roam gets the started event first, and then the battle's stages are opened.
     */
    private static void onBattleStarted(BattleStartedEvent.Post event) {
        Roam.onBattleStarted(event);
        open(event.getBattleController());
    }

    /** Multi-lane battles are staged per lane. */
    private static List<BattleController> units(BattleController controller) {
        // Each lane is its own controller, so STAGES and placement treat every lane as a separate
        // battle.
        return controller instanceof MultiLaneBattleController multi
                ? multi.lanes() : List.of(controller);
    }

    /**
     * Creates stages only for lanes that have none and have not ended, so calling it again from
     * catchUp leaves open lanes as they are. BEFORE is consumed on the first call, and later calls
     * add nothing to outBefore.
     */
    private static void open(BattleController controller) {
        Set<UUID> before = BEFORE.remove(controller);
        for (BattleController unit : units(controller)) {
            if (unit.battleEnded()) {
                continue;
            }
            Stage stage = STAGES.get(unit);
            if (stage == null) {
                // Team 0 goes to sideOne and every other team to sideTwo, which is why sides lists
                // team 0 first.
                List<BattleParticipant> sideOne = new ArrayList<>();
                List<BattleParticipant> sideTwo = new ArrayList<>();
                for (BattleParticipant side : unit.participants()) {
                    (side.team == 0 ? sideOne : sideTwo).add(side);
                }
                // Example: two participants, one per team, make a duel. Two against one leaves one
                // and two null, so its pokemon are bound and announced but never placed.
                boolean duel = sideOne.size() == 1 && sideTwo.size() == 1;
                stage = new Stage(duel ? sideOne.get(0) : null, duel ? sideTwo.get(0) : null);
                stage.sides.addAll(sideOne);
                stage.sides.addAll(sideTwo);
                STAGES.put(unit, stage);
            }
            // The same pre-battle set goes into every lane's stage, because it is recorded per
            // controller, not per lane.
            if (before != null) {
                stage.outBefore.addAll(before);
            }
        }
    }

    /** Opens stages for player battles the start event did not stage. */
    private static void catchUp(MinecraftServer server) {
        // Runs every tick, so a player battle without a stage gets one on the next tick. Only
        // battles a player takes part in are found this way.
        for (ServerPlayer player
                : server.getPlayerList().getPlayers()) {
            BattleController battle = BattleRegistry.getBattle(player);
            if (battle == null || battle.battleEnded() || battle.isSpectating(player)) {
                continue;
            }
            // Checked per lane: some lanes may have a stage while others don't.
            for (BattleController unit : units(battle)) {
                // One live lane without a stage is enough to call open() for the whole battle,
                // which skips lanes that already have one.
                if (STAGES.containsKey(unit) || unit.battleEnded()) {
                    continue;
                }
                open(battle);
                break;
            }
        }
    }

    /**
     * The stage is removed from STAGES before release, so heldElsewhere never counts the ending
     * stage itself. For a multi-lane battle the stages are keyed by lane, so every lane's stage is
     * removed first and then ended.
     */
    private static void onBattleEnd(BattleEndEvent event) {
        List<Stage> ended = new ArrayList<>();
        for (BattleController unit : units(event.getBattleController())) {
            Stage stage = STAGES.remove(unit);
            if (stage != null) {
                ended.add(stage);
            }
        }
        for (Stage stage : ended) {
            end(event, stage);
        }
    }

    /** Sends the end packets for one removed stage, records stay-out spots and releases it. */
    private static void end(BattleEndEvent event, Stage stage) {
        // Flee and forfeit recall the pokemon; every other cause makes them leave.
        if (event.getCause().equals(BattleEndCause.FLEE)
                || event.getCause().equals(BattleEndCause.FORFEIT)) {
            // A recall packet needs an owner; entities without one send nothing.
            stage.entities.values().forEach(entity -> {
                if (entity.isRemoved()
                        || !(entity.level() instanceof ServerLevel level)) {
                    return;
                }
                Entity owner = entity.getOwner();
                if (owner == null) {
                    return;
                }
                Net.Recalled recalled = new Net.Recalled(entity.getId(), owner.getId());
                for (ServerPlayer player : level.getChunkSource().chunkMap
                        .getPlayers(entity.chunkPosition(), false)) {
                    Net.send(player, recalled);
                }
            });
        } else {
            stage.entities.values().forEach(entity -> {
                // Here fainted comes only from the wrapper. A removed entity gets no wrapper, so
                // it counts as not fainted, and leaving() drops it anyway.
                PixelmonWrapper wrapper = entity.isRemoved() ? null : entity.getPixelmonWrapper();
                Entity owner = wrapper != null && wrapper.getParticipant() != null
                        ? trainer(wrapper.getParticipant()) : null;
                if (owner == null) {
                    owner = entity.getOwner();
                }
                if (owner != null) {
                    leaving(entity, wrapper != null && wrapper.isFainted(), owner);
                }
            });
        }
        // Stay-out spots are recorded before release, while stage.entities and stage.placed still
        // hold the bound entities and their spots.
        for (BattleParticipant side : stage.sides) {
            stayOut(stage, side);
        }
        release(stage);
    }

    /** Remembers this player's healthy pokemon that were out before the
     *  battle, at their held spot if they had one. */
    private static void stayOut(Stage stage, BattleParticipant side) {
        // Non-player sides keep nothing. A player keeps only entities it owns, so in a
        // player-versus-player battle each player keeps its own.
        if (!(trainer(side) instanceof ServerPlayer player)) {
            return;
        }
        // outBefore holds pokemon UUIDs, the same keys as stage.entities, while stage.placed is
        // keyed by the entity's own UUID.
        for (UUID keep : stage.outBefore) {
            PixelmonEntity copy = stage.entities.get(keep);
            if (copy == null || copy.isRemoved()
                    || copy.getOwner() != player
                    || copy.getPokemon() == null || copy.getPokemon().getHealth() <= 0) {
                continue;
            }
            Vec3 at = stage.placed.get(copy.getUUID());
            // The held ground spot is preferred over the current position; an entity that was
            // never held has no entry and uses where it stands.
            StayOut.remember(player, keep, at != null ? at : copy.position(), copy.getYRot());
        }
    }

    /**
     * Order matters: the catch-ups run first so a stage exists before stages() binds entities, and
     * stages() runs before announce() so arrivals found this tick are sent in the same tick.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        Roam.catchUp(event.getServer());
        catchUp(event.getServer());
        StayOut.tick(event.getServer());
        stages();
        announce();
        MultiHit.tick();
    }

    private static void stages() {
        // An explicit iterator is needed because stages are removed during the walk.
        Iterator<Map.Entry<BattleController, Stage>> iterator = STAGES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BattleController, Stage> entry = iterator.next();
            Stage stage = entry.getValue();
            // leader ends up as the first non-null trainer in sides order, team 0 first, and the
            // entity searches run around it.
            Entity leader = null;
            for (BattleParticipant side : stage.sides) {
                if (leader == null) {
                    leader = trainer(side);
                }
            }
            // A stage with no trainer on any side, or whose leader is gone, is released at once.
            if (leader == null || leader.isRemoved()) {
                release(stage);
                iterator.remove();
                continue;
            }
            // ended only counts once the battle has ended. Example: with ENDED_TICKS 40, the stage
            // is released on the 41st such tick, and its entities stay held until then.
            if (entry.getKey().battleEnded() && ++stage.ended > ENDED_TICKS) {
                release(stage);
                iterator.remove();
                continue;
            }
            stage.age++;
            // Bind newly found entities and queue their announcement,
            // unless they were already out before the battle.
            for (BattleParticipant side : stage.sides) {
                Entity owner = trainer(side);
                for (PixelmonWrapper wrapper : side.controlledPokemon) {
                    // find() returns null when a live entity is already bound, so arrived() is
                    // reached only on the tick an entity is first bound.
                    PixelmonEntity pixelmon = find(stage, side, wrapper, leader);
                    if (pixelmon == null || owner == null) {
                        continue;
                    }
                    if (stage.outBefore.contains(pixelmon.getPokemon().getUUID())) {
                        continue;
                    }
                    arrived(pixelmon, owner);
                }
            }
            // Only one-on-one battles are placed.
            if (stage.one != null && !stage.unplaced) {
                PixelmonEntity active = active(stage, stage.one);
                PixelmonEntity enemy = active(stage, stage.two);
                // Anchors are chosen once; later ticks reuse them even after the active pokemon
                // changes.
                if (stage.anchorOne == null) {
                    if (active == null || enemy == null) {
                        // Example: if the foe's entity never appears, the 101st waiting tick sets
                        // unplaced, and the pair is never held.
                        if (++stage.waited > FIND_TICKS) {
                            stage.unplaced = true;
                        }
                        continue;
                    }
                    // trainer() is null for a side whose participant entity is a pokemon or
                    // missing; anchors() then leaves that side's pokemon where it stands.
                    anchors(stage, trainer(stage.one), trainer(stage.two), active, enemy);
                }
                // A newly active pokemon has no placed spot yet, so hold() grounds it at the same
                // anchor, and each pokemon faces the opposite anchor.
                if (active != null) {
                    hold(stage, active, stage.anchorOne, stage.anchorTwo);
                }
                if (enemy != null) {
                    hold(stage, enemy, stage.anchorTwo, stage.anchorOne);
                }
            }
        }
    }

    /**
     * The bounding box's x extent serves as the pokemon's width for all spacing.
     */
    private static double width(PixelmonEntity pixelmon) {
        return pixelmon.getBoundingBox().getXsize();
    }

    /** The participant's entity, unless it is a pokemon itself. */
    private static Entity trainer(BattleParticipant side) {
        Entity entity = side.getEntity();
        return entity == null || entity instanceof PixelmonEntity ? null : entity;
    }

    /** Places both anchors, trying each turn and then shorter gaps until the
     *  pokemon fit; at the shortest gap places unturned without checking. */
    private static void anchors(Stage stage, Entity one, Entity two, PixelmonEntity active, PixelmonEntity enemy) {
        // both is the sum of the two half widths. Example: widths 1 and 3 give 2, so the first try
        // puts the anchors 10 apart, and beside() keeps at least 4.5.
        double both = (width(active) + width(enemy)) / 2;
        Vec3 facing = null;
        // With one trainer missing, the trainerless side's pokemon becomes the foe, and slot() may
        // return a turned facing so several battles against it spread out.
        if (one == null || two == null) {
            facing = one != null ? slot(stage, enemy, one.position()) : slot(stage, active, two.position());
        }
        // The gap shrinks by 1 each round, with SHORT_GAP as the floor: 8, 7, 6, 5, 4.5. Each
        // round tries all nine turns, and the fallback below follows the 4.5 round.
        for (double gap = GAP; true; gap = Math.max(SHORT_GAP, gap - 1.0)) {
            for (double turn : TURNS) {
                place(stage, one, two, active, enemy, gap + both, MIN_GAP + both, turn, facing);
                // A side with no trainer keeps its pokemon's own position, which is not checked.
                if ((one == null || fits(active, stage.anchorOne))
                        && (two == null || fits(enemy, stage.anchorTwo))) {
                    IrochiBattle.LOGGER.debug("배틀 배치: {} ↔ {} (빈 거리 {}, 돌림 {}도)",
                            stage.anchorOne, stage.anchorTwo, gap, turn);
                    return;
                }
            }
            if (gap <= SHORT_GAP) {
                // Nothing fits: place unturned at the shortest gap.
                place(stage, one, two, active, enemy, SHORT_GAP + both, MIN_GAP + both, 0, facing);
                IrochiBattle.LOGGER.debug("배틀 배치(빈 자리 없음): {} ↔ {}", stage.anchorOne, stage.anchorTwo);
                return;
            }
        }
    }

    /** Sets both anchors for one distance {@code along} and one turn. With two
     *  trainers the pair sits beside the middle of their line; otherwise the
     *  trainerless side stays where it is and the other is placed beside it. */
    private static void place(Stage stage, Entity one, Entity two, PixelmonEntity active,
            PixelmonEntity enemy, double along, double clear, double turn, Vec3 facing) {
        // These are full widths. The larger half width widens the sideways shift, so the bigger
        // pokemon clears the trainer line.
        double wone = width(active);
        double wtwo = width(enemy);
        if (one != null && two != null) {
            Vec3 a = one.position();
            Vec3 b = two.position();
            // toward is the unit trainer-to-trainer direction rotated by turn. Example: trainers
            // at x 0 and 10, turn 0, along 10: the midpoint is shifted along +z by SIDE plus the
            // larger half width, and the anchors sit at x 0 and x 10.
            Vec3 toward = turned(flat(a, b), turn);
            Vec3 mid = a.add(b).scale(0.5).add(
                    side(flat(a, b)).scale(SIDE + Math.max(wone, wtwo) / 2));
            stage.anchorOne = mid.subtract(toward.scale(along / 2));
            stage.anchorTwo = mid.add(toward.scale(along / 2));
        } else if (one != null) {
            // The trainerless pokemon is the fixed end; only the trainer's pokemon gets a new
            // spot.
            stage.anchorTwo = enemy.position();
            stage.anchorOne = beside(one.position(), stage.anchorTwo, along, clear, wone, facing, turn);
        } else {
            stage.anchorOne = active.position();
            stage.anchorTwo = beside(two.position(), stage.anchorOne, along, clear, wtwo, facing, turn);
        }
    }

    /** Whether the pokemon fits standing on the ground below the spot; false
     *  when no ground is found. */
    private static boolean fits(PixelmonEntity pixelmon, Vec3 spot) {
        // ground() returns its own argument when it finds no floor, and this identity check is how
        // fits() learns there was none.
        Vec3 spot2 = ground(pixelmon.level(), spot);
        if (spot2 == spot) {
            return false;
        }
        // The box is lifted 0.05 above the floor and shrunk by 0.05 on each horizontal side, so
        // touching the floor or a neighbouring wall does not count as a collision.
        AABB at = pixelmon.getBoundingBox()
                .move(spot2.x - pixelmon.getX(), spot2.y - pixelmon.getY() + 0.05, spot2.z - pixelmon.getZ())
                .deflate(0.05, 0, 0.05);
        return pixelmon.level().noCollision(pixelmon, at);
    }

    /** Rotates a flat vector by degrees around the Y axis. */
    private static Vec3 turned(Vec3 axis, double degrees) {
        // Zero returns the same vector unrotated.
        if (degrees == 0) {
            return axis;
        }
        double angle = Math.toRadians(degrees);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(axis.x * cos - axis.z * sin, 0, axis.x * sin + axis.z * cos);
    }

    /** Sets this stage's facing of the foe. When other placed stages already
     *  face the same foe, their facing is turned by SPREAD steps alternating
     *  sides and returned; otherwise returns null. */
    private static Vec3 slot(Stage stage, PixelmonEntity enemy, Vec3 toward) {
        // The foe is recorded even when no other stage shares it, so later stages can find this
        // one.
        stage.foe = enemy;
        Vec3 landing = null;
        int taken = 0;
        for (Stage other : STAGES.values()) {
            // Only placed stages with a facing count; a stage still waiting for its anchors is not
            // yet a taken slot.
            if (other == stage || other.foe != enemy || other.anchorOne == null
                    || other.foeFacing == null) {
                continue;
            }
            if (landing == null) {
                // The first matching stage's facing is the base, and the count of matches sets the
                // offset.
                landing = other.foeFacing;
            }
            taken++;
        }
        if (landing == null) {
            stage.foeFacing = flat(enemy.position(), toward);
            return null;
        }
        // Integer division: taken 1 gives +38 degrees, 2 gives -38, 3 gives +76 and 4 gives -76,
        // alternating sides of the base facing.
        double pick = (taken + 1) / 2;
        double angle = Math.toRadians(SPREAD * (taken % 2 == 1 ? pick : -pick));
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        landing = new Vec3(landing.x * cos - landing.z * sin, 0,
                landing.x * sin + landing.z * cos);
        stage.foeFacing = landing;
        stage.slotted = true;
        return landing;
    }

    /**
     * With a facing, the pokemon goes along units from the anchor against that facing, shifted
     * sideways by SIDE plus half its width. Without one it goes toward the trainer by the
     * trainer's horizontal distance, clamped between clear and along.
     */
    private static Vec3 beside(Vec3 trainer, Vec3 anchor, double along, double clear, double width, Vec3 facing, double turn) {
        if (facing != null) {
            Vec3 toward = turned(facing.scale(-1), turn);
            return anchor.subtract(toward.scale(along)).add(side(toward).scale(SIDE + width / 2));
        }
        Vec3 toward = turned(flat(trainer, anchor), turn);
        // Horizontal distance from the trainer to the anchor.
        double gap = Math.sqrt(Math.pow(anchor.x - trainer.x, 2) + Math.pow(anchor.z - trainer.z, 2))
                - TRAINER_CLEARANCE;
        // Example: with clear 4.5 and along 10, a trainer 12 away is clamped to 10. A trainer 3
        // away is raised to 4.5, so the pokemon lands beyond the trainer rather than on the foe.
        return anchor.subtract(toward.scale(Mth.clamp(gap, clear, along))).add(side(toward).scale(SIDE + width / 2));
    }

    /**
     * A quarter turn in the horizontal plane: (x, z) becomes (-z, x).
     */
    private static Vec3 side(Vec3 toward) {
        return new Vec3(-toward.z, 0, toward.x);
    }

    /**
     * Gives the unit horizontal direction. When the points are under 0.01 apart horizontally it
     * falls back to +z, so no zero vector is ever normalised.
     */
    private static Vec3 flat(Vec3 from, Vec3 to) {
        Vec3 d = new Vec3(to.x - from.x, 0, to.z - from.z);
        return d.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : d.normalize();
    }

    /** The first bound, live entity of the participant's pokemon, or null. */
    private static PixelmonEntity active(Stage stage, BattleParticipant side) {
        // Walks controlledPokemon in order, so when a side has several active pokemon only the
        // first bound live one is placed.
        for (PixelmonWrapper wrapper : side.controlledPokemon) {
            PixelmonEntity entity = stage.entities.get(wrapper.getPokemonUUID());
            if (entity != null && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    /** Binds an entity carrying the wrapper's pokemon within 64 blocks of the
     *  trainer. Among copies within 2 blocks of each other the wrapper's own
     *  entity wins; otherwise the one closest to the trainer. Returns null when
     *  a live entity is already bound or none is found. */
    private static PixelmonEntity find(Stage stage, BattleParticipant side, PixelmonWrapper wrapper, Entity trainer) {
        // A removed bound entity no longer blocks the search, so its replacement gets bound.
        UUID uuid = wrapper.getPokemonUUID();
        PixelmonEntity kept = stage.entities.get(uuid);
        if (kept != null && !kept.isRemoved()) {
            return null;
        }
        PixelmonEntity best = null;
        PixelmonEntity use = wrapper.getEntity();
        for (PixelmonEntity entity : trainer.level().getEntitiesOfClass(PixelmonEntity.class,
                trainer.getBoundingBox().inflate(64))) {
            if (entity.getPokemon() == null || !uuid.equals(entity.getPokemon().getUUID())) {
                continue;
            }
            if (best == null) {
                best = entity;
                continue;
            }
            // Within 2 blocks of the current best, only the wrapper's own entity can replace it.
            // Farther away, whichever is closer to the trainer wins.
            if (entity.distanceToSqr(best) <= 4) {
                if (entity == use) {
                    best = entity;
                }
                continue;
            }
            if (entity.distanceToSqr(trainer) < best.distanceToSqr(trainer)) {
                best = entity;
            }
        }
        if (best == null) {
            return null;
        }
        // From now on active() and hold() use this bound entity.
        stage.entities.put(uuid, best);
        relink(stage, wrapper, best);
        return best;
    }

    /** Points the wrapper and its pokemon at the entity; the entity it pointed
     *  at before is kept as a proxy. */
    private static void relink(Stage stage, PixelmonWrapper wrapper, PixelmonEntity entity) {
        // Nothing changes when the wrapper already points at this entity.
        PixelmonEntity previous = wrapper.getEntity();
        if (previous == entity) {
            return;
        }
        wrapper.updateDimensionAndEntityID(entity.level().dimension(), entity.getId());
        if (entity.getPokemon() != null) {
            entity.getPokemon().updateDimensionAndEntityID(entity.level().dimension(), entity.getId());
        }
        // The old entity is kept so release() can discard it later, unless the stage has bound it
        // by then.
        if (previous != null && !previous.isRemoved()) {
            stage.proxies.add(previous);
        }
    }

    /** Keeps the pokemon on its ground spot, facing {@code turnBy}; a slotted
     *  foe keeps its own yaw. The first hold turns its AI off. */
    private static void hold(Stage stage, PixelmonEntity pixelmon, Vec3 spot, Vec3 turnBy) {
        // placed is keyed by entity UUID and filled once: the first hold grounds the spot, and
        // every later tick reuses it. If no ground is found, the anchor itself is used.
        Vec3 ground = stage.placed.get(pixelmon.getUUID());
        if (ground == null) {
            ground = ground(pixelmon.level(), spot);
            stage.placed.put(pixelmon.getUUID(), ground);
            // putIfAbsent keeps the first recorded value, so an entity held by two stages is
            // restored to its state before either.
            ORIGINAL_NO_AI.putIfAbsent(pixelmon, pixelmon.isNoAi());
            pixelmon.setNoAi(true);
            HELD.add(pixelmon);
        }
        // atan2 of the negated x and the z difference gives the yaw that faces turnBy, converted
        // from radians to degrees.
        float yaw = stage.slotted && pixelmon == stage.foe
                ? pixelmon.getYRot()
                : (float) (Mth.atan2(-(turnBy.x - ground.x), turnBy.z - ground.z) * 57.2957763671875);
        // Only move when position or yaw actually drifted.
        if (pixelmon.position().distanceToSqr(ground) > 1.0E-4
                || Math.abs(Mth.wrapDegrees(pixelmon.getYRot() - yaw)) > 0.5f) {
            pixelmon.moveTo(ground.x, ground.y, ground.z, yaw, 0f);
            pixelmon.setYBodyRot(yaw);
            pixelmon.setYHeadRot(yaw);
        }
        // Velocity is cleared and the entity marked on ground every tick, even when it was not
        // moved.
        pixelmon.setDeltaMovement(Vec3.ZERO);
        pixelmon.setOnGround(true);
    }

    /** Top of the first solid block with an empty block above it, searched
     *  from 3 blocks above the spot down to 6 below; the spot itself if none. */
    private static Vec3 ground(Level level, Vec3 at) {
        // Only the block column under the spot's x and z is scanned, ten blocks from floor(y)+3
        // down to floor(y)-6. The height returned is the top of that block's collision shape, so a
        // slab gives a half-block height.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int x = Mth.floor(at.x);
        int z = Mth.floor(at.z);
        int top = Mth.floor(at.y) + 3;
        for (int y = top; y >= top - 9; y--) {
            cursor.set(x, y, z);
            VoxelShape floor = level.getBlockState(cursor).getCollisionShape(level, cursor);
            if (!floor.isEmpty()) {
                cursor.set(x, y + 1, z);
                if (level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty()) {
                    return new Vec3(at.x, y + floor.max(Direction.Axis.Y), at.z);
                }
            }
        }
        return at;
    }

    /** Discards unbound proxies and lets go of held entities that no other
     *  stage holds, restoring their no-AI state. */
    private static void release(Stage stage) {
        // Proxies still bound in this stage are kept; the rest are discarded.
        for (PixelmonEntity proxy : stage.proxies) {
            if (!proxy.isRemoved() && !stage.entities.containsValue(proxy)) {
                proxy.discard();
            }
        }
        for (PixelmonEntity entity : stage.entities.values()) {
            // An entity that another remaining stage has placed and bound stays held with its AI
            // off.
            if (heldElsewhere(stage, entity)) {
                continue;
            }
            HELD.remove(entity);
            // Removing the record means the restore happens once; an entity that was never held
            // has no record, and its AI is left untouched.
            Boolean wanted = ORIGINAL_NO_AI.remove(entity);
            if (wanted != null && !entity.isRemoved()) {
                entity.setNoAi(wanted);
            }
        }
    }

    /**
     * The other stage must both have placed the entity (by entity UUID) and have it bound; being
     * bound there but not yet held does not count.
     */
    private static boolean heldElsewhere(Stage stage, PixelmonEntity entity) {
        for (Stage other : STAGES.values()) {
            if (other != stage && other.placed.containsKey(entity.getUUID())
                    && other.entities.containsValue(entity)) {
                return true;
            }
        }
        return false;
    }
}

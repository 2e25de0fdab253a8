package local.irochibattle.client;

import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import local.irochibattle.IrochiBattle;
import local.irochibattle.mixin.ClientLevelAccessor;
import local.irochibattle.mixin.TransientEntitySectionManagerAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityLookup;

/**
 * Keeps Pokémon entities the client was told to remove during or just after a battle, so they can finish fainting or
 * play a recall where they stand before they disappear.
 */
public final class Linger {
    /** Ticks a recall animation runs before the entity is removed. */
    private static final int RECALL_TICKS = 22;
    /** Ticks before a kept entity is let go regardless. */
    private static final int LIMIT_TICKS = 20 * 20;
    /** After a battle ends, how long its Pokémon may still be kept. */
    private static final int END_GRACE_TICKS = 60;
    /** How long a watched battle must have been over before its kept Pokémon leave. */
    private static final int END_HOLD_TICKS = 60;
    /** Horizontal distance inside which another Pokémon counts as taking a kept one's place. */
    private static final double SAME_SPOT = 1.5;
    /** Wider distance inside which an entity is near a kept one that is still leaving. */
    private static final double LEAVING_SPOT = 3.0;
    /** Ticks without an entity carrying a replaced keeper's original UUID before it stops waiting for one. */
    private static final int ORPHAN_TICKS = 10;
    /** Minimum age before a kept Pokémon may leave while its battle is still running. */
    private static final int SWITCH_TICKS = 6;
    /** Ticks a recall or leaving signal stays valid. */
    private static final int SIGNAL_TICKS = 20;

    private static final class Kept {
        final PixelmonEntity entity;
        final Entity.RemovalReason reason;
        /** The Pokémon's UUID, which {@link HitTiming} is keyed by. */
        final UUID pokemon;
        /** Whether it fainted rather than leaving alive. */
        boolean fainted;
        int age;
        /** The age at which it fell, or -1. */
        int fallen = -1;
        /** The age at which its recall began, or -1 if none has. */
        int recall = -1;
        /** Its UUID when it was kept, before any replacement. */
        final UUID original;
        /** Whether it was given a random UUID to make room for a new entity with its original one. */
        boolean replaced;
        /** The age at which its UUID was replaced. */
        int replacedAt;
        /** Consecutive ticks no entity has carried its original UUID. */
        int orphaned;
        /** Kept for a recall outside the battle data: it shrinks away on a fixed timer rather than falling. */
        boolean plain;
        /** Its trainer's entity id when a signal named one, or -1. */
        int owner = -1;
        /** Whether it is only known through {@link Views} rather than the battle data. */
        boolean side;

        Kept(PixelmonEntity entity, Entity.RemovalReason reason, UUID pokemon, boolean fainted) {
            this.entity = entity;
            this.reason = reason;
            this.pokemon = pokemon;
            this.fainted = fainted;
            original = entity.getUUID();
        }
    }

    private static final Map<Integer, Kept> KEPT = new LinkedHashMap<>();
    /** Pokémon shown in the current battle. */
    private static final Set<UUID> SEEN = new HashSet<>();
    /** Each shown Pokémon's trainer entity id: by the time a Pokémon leaves, its owner may already be gone. */
    private static final Map<UUID, Integer> OWNERS = new HashMap<>();
    /** Recall signals by entity id: time and owner id. */
    private static final Map<Integer, long[]> RECALLED = new HashMap<>();
    /** Leaving signals by entity id: time, fainted flag and recaller id. */
    private static final Map<Integer, long[]> LEAVING = new HashMap<>();
    private static int battle = Integer.MIN_VALUE;
    /** Set during release's own removal, so {@link #keep} lets it through. */
    private static boolean releasing;
    /** Whether the battle had already ended as of the previous tick. */
    private static boolean endedBefore = true;
    private static long now;
    /** When the battle last ended; far in the past until then. */
    private static long endedAt = Long.MIN_VALUE >> 1;

    private Linger() {
    }

    /** Offered an entity removal. True keeps the entity standing where it is for now; false lets it go. */
    public static boolean keep(ClientLevel level, int id, Entity.RemovalReason reason) {
        if (releasing) return false;
        if (KEPT.containsKey(id)) return true;

        // signals are used up by the removal they announce, and only count while younger than SIGNAL_TICKS
        long[] recallSignal = RECALLED.remove(id);
        long[] signal = LEAVING.remove(id);
        if (!(level.getEntity(id) instanceof PixelmonEntity pixelmon) || pixelmon.getPokemon() == null) return false;
        // the entity carrying a replaced keeper's original UUID is let go
        for (Kept kept : KEPT.values()) if (kept.replaced && kept.original.equals(pixelmon.getUUID())) return false;
        UUID pokemon = pixelmon.getPokemon().getUUID();

        Kept kept = leavingBattle(level, pixelmon, reason, pokemon, signal != null && now - signal[0] <= SIGNAL_TICKS ? signal : null);
        // a fresh recall keeps a living Pokémon even when the battle does not account for it
        if (kept == null && recallSignal != null && now - recallSignal[0] <= SIGNAL_TICKS && pixelmon.isAlive()) {
            kept = new Kept(pixelmon, reason, pokemon, false);
            kept.plain = true;
            kept.owner = (int) recallSignal[1];
        }
        if (kept == null) return false;
        // a recall names its trainer
        if (recallSignal != null && now - recallSignal[0] <= SIGNAL_TICKS && !kept.fainted) {
            kept.plain = true;
            kept.owner = (int) recallSignal[1];
        }
        KEPT.put(id, kept);
        return true;
    }

    /** Decides whether a Pokémon leaving its battle is kept, and how. */
    private static Kept leavingBattle(ClientLevel level, PixelmonEntity pixelmon, Entity.RemovalReason reason, UUID pokemon, long[] signal) {
        // known from the battle data while it runs or within the grace window after it ends, else through Views
        ClientBattleManager battleManager = ClientProxy.battleManager;
        boolean active = battleManager != null
                && (!battleManager.battleEnded || !endedBefore || now - endedAt <= END_GRACE_TICKS) && SEEN.contains(pokemon);
        boolean viewed = !active && Views.has(pokemon);
        if (!active && !viewed) return null;

        boolean fainted = pixelmon.isDeadOrDying() || (signal != null && signal[1] != 0);

        // a living Pokémon with no signal, trainer, owner or move involvement just leaves
        if (!fainted && signal == null && trainer(level, pixelmon) == null
                && !pixelmon.hasOwner() && !MoveEffects.involved(pixelmon)) return null;

        Kept kept = new Kept(pixelmon, reason, pokemon, fainted);
        kept.side = viewed;
        if (signal != null) kept.owner = (int) signal[2];
        if (fainted) HitTiming.knownFainted(pokemon);
        if (FreeView.DEBUG) IrochiBattle.LOGGER.info("[fx] keep {} fainted={} signal={} owner={} gt={}",
                pixelmon.getName().getString(), fainted, signal != null, kept.owner, FreeView.gameTime());
        return kept;
    }

    /** Signals that the entity is about to leave, whether it fainted, and who recalls it. */
    public static void leaving(int id, boolean fainted, int recaller) {
        LEAVING.put(id, new long[]{now, fainted ? 1 : 0, recaller});
    }

    /** Signals that the entity is being recalled by {@code owner}. */
    public static void recalled(int id, int owner) {
        RECALLED.put(id, new long[]{now, owner});
        // an already kept living Pokémon turns into a recall towards this owner
        Kept kept = KEPT.get(id);
        if (kept != null && !kept.fainted) {
            kept.plain = true;
            kept.owner = owner;
        }
    }

    /**
     * Called when an entity arrives. A living keeper that still holds its UUID moves to a random one; any other keeper
     * with that UUID is released.
     */
    public static void makeRoom(ClientLevel level, Entity arriving) {
        if (KEPT.isEmpty()) return;
        for (Kept kept : new ArrayList<>(KEPT.values())) {
            if (kept.entity == arriving || !kept.entity.getUUID().equals(arriving.getUUID())) continue;
            if (kept.fainted || kept.recall >= 0) {
                release(level, kept, false);
            } else {
                EntityLookup<Entity> lookup = lookup(level);
                lookup.remove(kept.entity);
                kept.entity.setUUID(UUID.randomUUID());
                lookup.add(kept.entity);
                kept.replaced = true;
                kept.replacedAt = kept.age;
            }
        }
    }

    /** The client level's entity lookup, reached through the mixin accessors. */
    private static EntityLookup<Entity> lookup(ClientLevel level) {
        return ((TransientEntitySectionManagerAccessor) ((ClientLevelAccessor) level).irochiBattle$entityStorage())
                .irochiBattle$lookup();
    }

    /** The Pokémon's trainer: its owner, else the one recorded for it, else the local player if it is in their party. */
    public static Entity trainer(ClientLevel level, PixelmonEntity pixelmon) {
        Entity owner = pixelmon.getOwner();
        UUID pokemon = pixelmon.getPokemon() == null ? null : pixelmon.getPokemon().getUUID();
        if (owner == null && pokemon != null) {
            Integer known = OWNERS.get(pokemon);
            if (known != null) owner = level.getEntity(known);
            if (owner == null && ClientStorageManager.party() != null
                    && ClientStorageManager.party().find(pokemon) != null) owner = Minecraft.getInstance().player;
        }
        return owner;
    }

    /** Records the shown Pokémon as seen, and their trainers. */
    private static void see(ClientBattleManager battleManager, PixelmonClientData[] data) {
        if (data == null) return;
        for (PixelmonClientData shown : data) {
            if (shown == null || shown.pokemonUUID == null) continue;
            SEEN.add(shown.pokemonUUID);
            PixelmonEntity pixelmon = battleManager.getEntity(shown.pokemonUUID);
            LivingEntity trainer = pixelmon == null ? null : pixelmon.getOwner();
            if (trainer != null) OWNERS.put(shown.pokemonUUID, trainer.getId());
        }
    }

    /**
     * Whether the entity should be hidden: it carries a replaced keeper's original UUID, or it is a newcomer standing
     * in a keeper's spot.
     */
    public static boolean hides(Entity entity) {
        if (KEPT.isEmpty() || KEPT.containsKey(entity.getId())) return false;
        for (Kept kept : KEPT.values()) {
            if (kept.replaced && kept.original.equals(entity.getUUID())) return true;
            if (newcomer(kept, entity)) return true;
        }
        return false;
    }

    /** Whether a kept entity that is not a plain recall is still leaving near this one. */
    public static boolean leaving(Entity entity) {
        if (KEPT.isEmpty()) return false;
        for (Kept kept : KEPT.values()) {
            if (kept.entity == entity || kept.plain) continue;
            double dx = entity.getX() - kept.entity.getX();
            double dz = entity.getZ() - kept.entity.getZ();
            if (dx * dx + dz * dz < LEAVING_SPOT * LEAVING_SPOT) return true;
        }
        return false;
    }

    private static boolean newcomer(Kept kept, Entity entity) {
        if (!(entity instanceof PixelmonEntity) || entity == kept.entity || entity.tickCount > kept.age + 1) return false;
        double dx = entity.getX() - kept.entity.getX();
        double dz = entity.getZ() - kept.entity.getZ();
        return dx * dx + dz * dz < SAME_SPOT * SAME_SPOT;
    }

    /** Per client tick: track the battle, and move each kept entity towards its recall or release. */
    public static void tick(long now) {
        Linger.now = now;

        // the grace window starts when the battle data turns to ended
        ClientBattleManager battleManager = ClientProxy.battleManager;
        boolean ended = battleManager == null || battleManager.battleEnded;
        if (ended && !endedBefore) endedAt = now;
        endedBefore = ended;

        // a new battle starts with fresh records
        if (battleManager != null && !ended) {
            if (battleManager.battleControllerIndex != battle) {
                battle = battleManager.battleControllerIndex;
                SEEN.clear();
                OWNERS.clear();
            }

            see(battleManager, battleManager.displayedOurPokemon);
            see(battleManager, battleManager.displayedEnemyPokemon);
            see(battleManager, battleManager.displayedAllyPokemon);
        }
        // Pokémon shown through Views name their trainers too
        if (battleManager != null) for (PixelmonClientData data : Views.shown(false)) {
            PixelmonEntity pokemon = data.pokemonUUID == null ? null : battleManager.getEntity(data.pokemonUUID);
            LivingEntity trainer = pokemon == null ? null : pokemon.getOwner();
            if (trainer != null) OWNERS.put(data.pokemonUUID, trainer.getId());
        }

        if (!RECALLED.isEmpty()) RECALLED.values().removeIf(signal -> now - signal[0] > SIGNAL_TICKS);
        if (!LEAVING.isEmpty()) LEAVING.values().removeIf(signal -> now - signal[0] > SIGNAL_TICKS);

        if (KEPT.isEmpty()) return;
        ClientLevel level = Minecraft.getInstance().level;
        // whether the battle is still animating or playing out its ending
        boolean animating = battleManager != null && (battleManager.hasActiveBattleAnimations()
                || FreeView.ending(battleManager) && (!ended || now - endedAt < END_GRACE_TICKS));

        boolean faint = false;
        for (Kept kept : KEPT.values()) faint |= kept.fainted;

        for (Kept kept : new ArrayList<>(KEPT.values())) {
            int id = kept.entity.getId();
            if (level == null || level.getEntity(id) != kept.entity) {
                KEPT.remove(id);
                continue;
            }
            kept.age++;

            // a keeper whose UUID was replaced hands over to the entity now carrying its original UUID once it stops
            // acting; when none shows up for ORPHAN_TICKS it goes on as an ordinary keeper
            if (kept.replaced) {
                Entity celestial = lookup(level).getEntity(kept.original);
                kept.orphaned = celestial == null ? kept.orphaned + 1 : 0;
                boolean acting = PoseLayers.playing(kept.entity) || Visuals.acting(id);
                if (kept.age > LIMIT_TICKS) {
                    release(level, kept, false);
                } else if (acting || kept.age - kept.replacedAt < 2) {
                    continue;
                } else if (celestial != null) {
                    handOver(level, kept, celestial);
                    continue;
                } else if (kept.orphaned > ORPHAN_TICKS) {
                    kept.replaced = false;
                } else {
                    continue;
                }
                if (kept.replaced || !KEPT.containsKey(id)) {
                    continue;
                }
            }

            if (kept.recall >= 0) {
                if (kept.age - kept.recall >= RECALL_TICKS) release(level, kept, false);
                continue;
            }

            // a recall outside the battle data starts right away, towards the signalled owner or else its trainer
            if (kept.plain) {
                Entity owner = level.getEntity(kept.owner);
                if (owner == null) owner = trainer(level, kept.entity);

                kept.recall = kept.age;
                Visuals.start(id, 2, RECALL_TICKS, owner == null ? -1 : owner.getId());
                if (FreeView.DEBUG) IrochiBattle.LOGGER.info("[fx] recall outside battle starts: entity {} owner {} t={}",
                        id, owner == null ? -1 : owner.getId(), now);
                continue;
            }

            // a newcomer in its spot cuts the wait short
            boolean revived = false;
            for (Entity arrived : level.entitiesForRendering()) {
                if (!KEPT.containsKey(arrived.getId())) revived |= newcomer(kept, arrived);
            }

            boolean settled;
            if (kept.fainted) {
                // it lies for its fall and lie time once it has fallen
                if (kept.fallen < 0 && HitTiming.fallen(kept.pokemon)) kept.fallen = kept.age;
                settled = kept.fallen >= 0 && kept.age - kept.fallen
                        >= HitTiming.fallTicks(kept.pokemon) + (revived ? 0 : HitTiming.lieTicks(kept.pokemon));
            } else {
                // a late faint turns it into a fainted keeper
                if (HitTiming.fallen(kept.pokemon)) {
                    kept.fainted = true;
                    kept.fallen = kept.age;
                    continue;
                }
                // it leaves once nothing involves it and its battle or view is over and calm
                boolean busy = MoveEffects.involved(kept.entity) || HitTiming.dropping(kept.pokemon);
                boolean over = kept.side ? Views.over(kept.pokemon) : ended;
                boolean calm = kept.side
                        ? Views.idle(kept.pokemon) && Views.endedFor(kept.pokemon) >= END_HOLD_TICKS
                        : !animating;
                settled = revived || !(busy || (over ? !calm || faint || kept.age < 10 : kept.age < SWITCH_TICKS));
            }
            if (!settled && kept.age <= LIMIT_TICKS) continue;

            // recall towards its trainer, or vanish without one
            Entity owner = kept.owner >= 0 ? level.getEntity(kept.owner) : null;
            if (owner == null) owner = trainer(level, kept.entity);
            if (owner == null) {
                release(level, kept, kept.fainted);
                continue;
            }
            kept.recall = kept.age;
            Visuals.start(id, 2, RECALL_TICKS, owner.getId());
        }
    }

    /** Passes the keeper's tick count and rotation to the entity that now carries its UUID, then releases it. */
    private static void handOver(ClientLevel level, Kept kept, Entity celestial) {
        celestial.tickCount = kept.entity.tickCount;
        if (celestial instanceof PixelmonEntity body) {
            body.yBodyRot = body.yBodyRotO = kept.entity.yBodyRot;
            body.yHeadRot = body.yHeadRotO = kept.entity.yHeadRot;
        }
        release(level, kept, false);
    }

    /** Removes the kept entity for real, optionally in a puff of particles; {@link #keep} lets this removal through. */
    private static void release(ClientLevel level, Kept kept, boolean eager) {
        KEPT.remove(kept.entity.getId());
        if (FreeView.DEBUG) IrochiBattle.LOGGER.info("[fx] release {} fainted={} age={} gt={}",
                kept.entity.getName().getString(), kept.fainted, kept.age, FreeView.gameTime());
        if (FreeView.DEBUG && kept.plain) IrochiBattle.LOGGER.info("[fx] recall outside battle ends: entity {} t={}", kept.entity.getId(), now);
        if (eager) {
            PixelmonEntity body = kept.entity;
            for (int puff = 0; puff < 14; puff++) {
                level.addParticle(ParticleTypes.POOF, true,
                        body.getX() + (level.random.nextDouble() - 0.5) * body.getBbWidth() * 0.8,
                        body.getY() + body.getBbHeight() * 0.3 + (level.random.nextDouble() - 0.5) * body.getBbHeight() * 0.4,
                        body.getZ() + (level.random.nextDouble() - 0.5) * body.getBbWidth() * 0.8,
                        0, 0.02, 0);
            }
        }
        releasing = true;
        try {
            level.removeEntity(kept.entity.getId(), kept.reason);
        } finally {
            releasing = false;
        }
    }
}

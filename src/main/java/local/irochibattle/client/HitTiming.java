package local.irochibattle.client;

import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import local.irochibattle.IrochiBattle;

import net.minecraft.world.entity.Entity;

/** Turns Pixelmon's instant battle damage into something the eye can follow. */
public final class HitTiming {
    private HitTiming() {
    }

    /** Last displayed health per Pokémon, used to detect drops. */
    private static final Map<UUID, Double> HEALTH = new HashMap<>();
    /** Health last reported by the server. */
    private static final Map<UUID, Double> TRUTH = new HashMap<>();
    private static boolean running;
    private static int endedTicks;

    /** Ticks after a battle ends during which the battle bars keep settling. */
    private static final int SETTLE_TICKS = 100;

    /** Displayed health never drops by more than this fraction of max HP per tick. */
    private static final double SETTLE_STEP = 0.0625;

    private static final int TILT_TICKS = 22;
    private static final int TILT_LIE_TICKS = 30;
    private static final int CLIP_LIE_TICKS = 10;

    private static boolean flashing;
    private static int battle = Integer.MIN_VALUE;

    /** True while this entity is shown by a view or listed in a running battle. */
    public static boolean suppress(Entity entity) {
        if (flashing || !(entity instanceof PixelmonEntity pixelmon) || pixelmon.getPokemon() == null) {
            return false;
        }
        UUID uuid = pixelmon.getPokemon().getUUID();
        if (Views.has(uuid)) {
            return true;
        }
        ClientBattleManager manager = ClientProxy.battleManager;
        return manager != null && !manager.battleEnded && mine(manager, uuid);
    }

    private static boolean mine(ClientBattleManager manager, UUID uuid) {
        return listed(manager.displayedOurPokemon, uuid)
                || listed(manager.displayedEnemyPokemon, uuid)
                || listed(manager.displayedAllyPokemon, uuid);
    }

    private static boolean listed(PixelmonClientData[] team, UUID uuid) {
        if (team == null) {
            return false;
        }
        for (PixelmonClientData data : team) {
            if (data != null && uuid.equals(data.pokemonUUID)) {
                return true;
            }
        }
        return false;
    }

    /** Records the health of an incoming update as the target for settling. */
    public static void incoming(PixelmonClientData[] data) {
        if (data == null) {
            return;
        }
        for (PixelmonClientData pokemon : data) {
            if (pokemon != null && pokemon.pokemonUUID != null) {
                TRUTH.put(pokemon.pokemonUUID, pokemon.health.get());
            }
        }
    }

    /** Records a Pokémon as fainted. */
    public static void knownFainted(UUID uuid) {
        if (uuid != null) {
            TRUTH.put(uuid, 0.0);
        }
    }

    public static void tick() {
        ClientBattleManager manager = ClientProxy.battleManager;
        if (manager == null) {
            reset();
            return;
        }
        if (manager.battleControllerIndex != battle) {
            battle = manager.battleControllerIndex;
            reset();
        }
        // After the battle ends, keep settling the battle bars for a while.
        if (!manager.battleEnded) {
            running = true;
            endedTicks = 0;
        } else if (running && endedTicks++ < SETTLE_TICKS) {
            settle(manager, manager.displayedEnemyPokemon);
            settle(manager, manager.displayedOurPokemon);
            settle(manager, manager.displayedAllyPokemon);
        }
        settle(manager, Views.shown(true));

        ON_FIELD.clear();
        watch(manager, manager.displayedOurPokemon);
        watch(manager, manager.displayedEnemyPokemon);
        watch(manager, manager.displayedAllyPokemon);
        watch(manager, others(manager));
        // Forget entries for Pokémon no longer on the field.
        DROPPING.retainAll(ON_FIELD);
        HEALTH.keySet().retainAll(ON_FIELD);
    }

    private static final Set<UUID> DROPPING = new HashSet<>();
    /** Pokémon whose faint fall has started. */
    private static final Set<UUID> FALLEN = new HashSet<>();
    /** Pokémon seen with an entity during the current tick. */
    private static final Set<UUID> ON_FIELD = new HashSet<>();

    public static boolean dropping(UUID uuid) {
        return DROPPING.contains(uuid);
    }

    /** Whether the Pokémon's faint fall has started. */
    public static boolean fallen(UUID uuid) {
        return FALLEN.contains(uuid);
    }

    /** Length of each fainted Pokémon's fall, in ticks. */
    private static final Map<UUID, Integer> FALL_TICKS = new HashMap<>();
    /** Pokémon whose fall plays a faint clip rather than a tilt. */
    private static final Set<UUID> CLIPS = new HashSet<>();

    public static int fallTicks(UUID uuid) {
        return FALL_TICKS.getOrDefault(uuid, TILT_TICKS);
    }

    public static int lieTicks(UUID uuid) {
        return FALL_TICKS.containsKey(uuid) && CLIPS.contains(uuid)
                ? CLIP_LIE_TICKS : TILT_LIE_TICKS;
    }

    /** Steps each displayed health down toward its reported value. */
    private static void settle(ClientBattleManager manager, PixelmonClientData[] data) {
        if (data == null) {
            return;
        }
        for (PixelmonClientData pokemon : data) {
            if (pokemon == null || pokemon.pokemonUUID == null || pokemon.maxHealth <= 0) {
                continue;
            }
            double current = pokemon.health.get();
            double truth = TRUTH.getOrDefault(pokemon.pokemonUUID, current);
            PixelmonEntity entity = manager.getEntity(pokemon.pokemonUUID);
            // A dead entity settles to zero.
            if (entity != null && entity.getHealth() <= 0.0F) {
                truth = 0.0;
            }
            if (current <= truth + 0.01) {
                continue;
            }
            double step = Math.max(1.0, pokemon.maxHealth * SETTLE_STEP);
            pokemon.health.set(Math.max(truth, current - step));
        }
    }

    /** Shown views that are not part of the current battle. */
    private static PixelmonClientData[] others(ClientBattleManager manager) {
        PixelmonClientData[] shown = Views.shown(false);
        if (shown.length == 0) {
            return shown;
        }
        List<PixelmonClientData> kept = new ArrayList<>(shown.length);
        for (PixelmonClientData view : shown) {
            if (!mine(manager, view.pokemonUUID)) {
                kept.add(view);
            }
        }
        return kept.toArray(new PixelmonClientData[0]);
    }

    public static void reset() {
        running = false;
        endedTicks = 0;
        TRUTH.keySet().removeIf(uuid -> !Views.has(uuid));
        HEALTH.keySet().removeIf(uuid -> !Views.has(uuid));
        DROPPING.removeIf(uuid -> !Views.has(uuid));
        FALLEN.removeIf(uuid -> !Views.has(uuid));
        FALL_TICKS.keySet().removeIf(uuid -> !Views.has(uuid));
        CLIPS.removeIf(uuid -> !Views.has(uuid));
    }

    /** Starts the faint fall for an entity. */
    static void fall(PixelmonEntity entity) {
        if (entity.getPokemon() != null) {
            faint(entity, entity.getPokemon().getUUID());
        }
    }

    /** Plays the faint clip if the entity has one, otherwise a tilt. */
    private static void faint(PixelmonEntity entity, UUID uuid) {
        if (FreeView.DEBUG) {
            IrochiBattle.LOGGER.info("[fx] faint {} gt={}", entity.getName().getString(), FreeView.gameTime());
        }
        PoseLayers.Clip fainting = PoseLayers.find(entity, "faint");
        if (fainting == null) {
            FALL_TICKS.put(uuid, TILT_TICKS);
            CLIPS.remove(uuid);
            Visuals.start(entity.getId(), 1, TILT_TICKS, -1);
            return;
        }
        int duration = Math.max(TILT_TICKS, Math.round(fainting.lengthTicks()));
        FALL_TICKS.put(uuid, duration);
        CLIPS.add(uuid);
        PoseLayers.start(entity, fainting);
        Visuals.start(entity.getId(), 8, duration, -1);
    }

    private static void watch(ClientBattleManager manager, PixelmonClientData[] team) {
        if (team == null) {
            return;
        }
        for (PixelmonClientData data : team) {
            if (data == null || data.pokemonUUID == null) {
                continue;
            }
            double health = data.health.get();
            Double last = HEALTH.put(data.pokemonUUID, health);
            PixelmonEntity entity = manager.getEntity(data.pokemonUUID);
            if (entity == null) {
                continue;
            }
            ON_FIELD.add(data.pokemonUUID);
            // Keep Pixelmon's own death animation from running.
            entity.deathTime = 0;
            if (last == null) {
                continue;
            }

            if (health < last - 0.01) {
                // One reaction per continuous drop.
                if (DROPPING.add(data.pokemonUUID)) {
                    if (FreeView.DEBUG) {
                        IrochiBattle.LOGGER.info("[fx] hit {} {} -> {} gt={}",
                                entity.getName().getString(), Math.round(last), Math.round(health), FreeView.gameTime());
                    }
                    flashing = true;
                    entity.hurtDuration = 10;
                    entity.hurtTime = 10;
                    flashing = false;
                    // React towards the attacker, if one is known.
                    Entity attacker = MoveEffects.attackerOf(entity);
                    if (attacker != null) {
                        MoveEffects.react(entity, attacker);
                    }
                }
            } else {
                DROPPING.remove(data.pokemonUUID);
            }

            if (health <= 0.0 && last > 0.0 && FALLEN.add(data.pokemonUUID)) {
                faint(entity, data.pokemonUUID);
            }
            // A revived Pokémon is no longer fallen.
            if (health > 0.0 && FALLEN.remove(data.pokemonUUID)) {
                FALL_TICKS.remove(data.pokemonUUID);
            }
        }
    }
}

/*
 * The battle feeds of irochibattle in the example host: watch <species> <species> [trainer] starts a battle between two
 * wild Pokémon (or a trainer's and a wild one) near Dev, who is not in it and may spectate it; watch move <move> plays a move of the first on the second as Pixelmon's battle
 * animation; watch end ends it. rank <stat> <stage> sets a stat stage of Dev's Pokémon in the battle going on.
 * evolve <species> starts an evolution of Dev's first party Pokémon (or one of that species), with Pixelmon's evolve
 * screen outside a battle. raid start <species> puts Dev into a raid lane against a wild one; raid leave has the game server call
 * Leave.raid. Pixelmon's start-battle and battle-data packets reach the client's battle manager when Dev's battle starts.
 * after drops <item>… | after evolve | after megaitem [dynamax] has Pixelmon's server bring what a battle leaves Dev.
 */
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.events.battles.BattleEndEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.MultiLaneBattleController;
import com.pixelmonmod.pixelmon.battles.controller.StandardBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.Spectator;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.ServerStorageDisplay;
import com.pixelmonmod.pixelmon.client.gui.PixelmonOverlayScreen;
import com.pixelmonmod.pixelmon.client.gui.EvolveScreen;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.data.PixelmonPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.RemoveSpectatorPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.RequestSpectatePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.helpers.EvolutionQuery;
import com.pixelmonmod.pixelmon.entities.pixelmon.helpers.EvolutionQueryList;
import com.pixelmonmod.pixelmon.storage.ClientData;

import host.Host;
import local.irochibattle.action.MoveEffectAction;
import local.irochibattle.battle.Leave;
import local.irochibattle.battle.Settle;
import local.irochibattle.mixin.EvolutionQueryAccessor;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class BattleFeedServer {
    /** The wild battle Dev watches, or null. */
    public static BattleController watched;
    /** The battle animations playing on the server. */
    private static final List<BattleAnimation> PLAYING = new ArrayList<>();
    /** The evolution going on, and the evolving Pokémon's copy on the client. */
    public static EvolutionQuery evolution;
    private static PixelmonEntity evolving;
    /** The raid Dev is in, and Dev's lane. */
    public static MultiLaneBattleController raid;
    public static BattleController lane;
    /** Dev's Pokémon the battle going on brought to evolve once it is over. */
    private static final List<Pokemon> TO_EVOLVE = new ArrayList<>();
    /** Evolutions a finished battle brought, each waiting for the one going on to end. */
    private static final List<Pokemon> EVOLVE_NEXT = new ArrayList<>();

    private BattleFeedServer() {
    }

    public static void register(Host host) {
        // The host is booted once per JVM: its listeners go on once.
        if (host.calls.containsKey("watch")) {
            return;
        }
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            tick();
            if (evolution == null && !EVOLVE_NEXT.isEmpty()) {
                evolveAfter(host, EVOLVE_NEXT.remove(0));
            }
        });
        host.calls.put("watch", rest -> {
            String[] f = rest.strip().split("\\s+");
            if (watched == null && (f[0].equals("move") || f[0].equals("end"))) {
                Host.log("[server] no watched battle");
            } else if (f[0].equals("move")) {
                move(f.length > 1 ? f[1] : "Tackle");
            } else if (f[0].equals("end")) {
                // Pixelmon tells those watching that the battle is over.
                if (watched.isSpectating(host.server.player)) {
                    ClientProxy.battleManager.endSpectate();
                }
                watched.endBattle(BattleEndCause.NORMAL);
                Host.log("[server] watched battle " + watched.battleIndex() + " ended");
                watched = null;
            } else {
                watch(host, f[0], f.length > 1 ? f[1] : f[0], f.length > 2 ? f[2] : null);
            }
        });
        host.calls.put("rank", rest -> {
            String[] f = rest.strip().split("\\s+");
            if (BattleServer.battle == null) {
                Host.log("[server] no battle");
                return;
            }
            PixelmonWrapper own = BattleServer.battle.participants().get(0).controlledPokemon.get(0);
            BattleStatsType stat = BattleStatsType.valueOf(f[0].toUpperCase());
            own.getBattleStats().setStage(stat, Integer.parseInt(f[1]));
            Host.log("[server] " + own.getSpecies().getName() + " " + stat + " stage " + own.getBattleStats().getStage(stat));
        });
        host.calls.put("evolve", rest -> evolve(host, rest.strip()));
        host.calls.put("after", rest -> after(host, rest.strip().split("\\s+")));
        // Pixelmon's server starts the evolutions a battle brought once it is over.
        Pixelmon.EVENT_BUS.addListener((BattleEndEvent event) -> {
            if (event.getBattleController() == watched || event.getBattleController() == raid) {
                return;
            }
            EVOLVE_NEXT.addAll(TO_EVOLVE);
            TO_EVOLVE.clear();
        });
        // The game server asks how long Dev's settle window stays open (0: closed).
        host.calls.put("settle", rest -> Host.log("[server] Settle.ticksLeft: " + Settle.ticksLeft(host.server.player)));
        host.calls.put("raid", rest -> {
            String[] f = rest.strip().split("\\s+");
            if (f[0].equals("leave")) {
                boolean left = Leave.raid(host.server.player);
                // Pixelmon tells Dev's client that his battle is over.
                ClientProxy.battleManager.battleEnded |= left;
                Host.log("[server] Leave.raid: " + left + (lane == null ? "" : ", lane " + lane.battleIndex() + " ended: " + lane.battleEnded()));
                // Pixelmon ends the raid once none of its lanes goes on.
                if (raid != null && raid.lanes().stream().allMatch(BattleController::battleEnded)) {
                    raid.endBattle(BattleEndCause.FORFEIT);
                    raid = null;
                }
            } else {
                raid(host, f.length > 1 ? f[1] : "pidgeot", f.length > 2 ? Integer.parseInt(f[2]) : 0);
            }
        });
    }

    /** A battle animation the server has started steps of: it ticks them until they are done. */
    static void playing(BattleAnimation animation) {
        if (!animation.running.isEmpty() && !PLAYING.contains(animation)) {
            PLAYING.add(animation);
        }
    }

    /** Pixelmon's server tick: the battle animations and the evolutions go on; the client is told the evolution's stage. */
    private static void tick() {
        for (BattleAnimation animation : new ArrayList<>(PLAYING)) {
            animation.running.forEach(running -> running.tick());
            animation.running.removeIf(running -> running.isFinished());
            if (animation.running.isEmpty()) {
                PLAYING.remove(animation);
            }
        }
        if (evolution != null) {
            EvolutionQueryAccessor query = (EvolutionQueryAccessor) (Object) evolution;
            query.irochiBattle$tick();
            EvolutionStage stage = EvolutionQueryList.queryList.contains(evolution) ? query.irochiBattle$stage() : EvolutionStage.End;
            if (stage != evolving.getEvoStage()) {
                evolving.setEvoStage(stage);
                Host.log("[server] evolution of " + evolving.getPokemon().getSpecies().getName() + ": " + stage);
            }
            if (stage == EvolutionStage.End) {
                evolution = null;
            }
        }
    }

    /** Two wild Pokémon (or a trainer's, who joins beside Dev, and a wild one) fight six blocks ahead of Dev, who only watches. */
    private static void watch(Host host, String first, String second, String trainer) {
        ServerPlayer player = host.server.player;
        if (!player.level().players().contains(player)) {
            player.level().addFreshEntity(player);
        }
        PixelmonEntity one = spawn(host, first, player.getX() - 2, player.getZ() + 6);
        PixelmonEntity two = spawn(host, second, player.getX() + 2, player.getZ() + 6);
        BattleController battle = new StandardBattleController();
        BattleParticipant a = new WildPixelmonParticipant(one), b = new WildPixelmonParticipant(two);
        if (trainer != null) {
            a = new PlayerParticipant(RideServer.guest(host, trainer));
            a.controlledPokemon.add(new PixelmonWrapper(a, one.getPokemon()));
        }
        b.team = 1;
        battle.participants().add(a);
        battle.participants().add(b);
        battle.participants().forEach(side -> side.startBattle(battle));
        one.battleController = two.battleController = battle;
        BattleRegistry.registerBattle(battle);
        watched = battle;
        Host.log("[server] watched battle " + battle.battleIndex() + ": " + (trainer == null ? "wild " : trainer + "'s ") + first
                + " (entity " + one.getId() + ") vs wild " + second + " (entity " + two.getId() + ")");
    }

    /**
     * Pixelmon's server on a spectate request (for the battle a nearby player is in) and a spectator leaving: Dev watches
     * the watched battle, and his client starts spectating it with its Pokémon shown; or he is taken off its spectators.
     */
    static void spectating(Host host, PixelmonPacket packet) {
        ServerPlayer dev = host.server.player;
        if (!(watched instanceof StandardBattleController battle)) {
            return;
        }
        if (packet instanceof RequestSpectatePacket ask && !battle.isSpectating(dev) && battle.getPlayers().stream()
                .anyMatch(trainer -> trainer.player.getUUID().equals(ask.player))) {
            battle.spectators.put(dev.getUUID(), new Spectator(dev));
            Host.log("[server] Dev spectates battle " + battle.battleIndex());
            // Pixelmon's start-spectate packet: the client's battle manager shows the battle's Pokémon and starts watching.
            ClientBattleManager manager = ClientProxy.battleManager;
            manager.battleControllerIndex = battle.battleIndex();
            manager.battleEnded = false;
            manager.displayedOurPokemon = new PixelmonClientData[] {new PixelmonClientData(battle.participants().get(0).controlledPokemon.get(0))};
            manager.displayedEnemyPokemon = new PixelmonClientData[] {new PixelmonClientData(battle.participants().get(1).controlledPokemon.get(0))};
            PixelmonOverlayScreen.setCurrentSpectatingUUID(ask.player);
            manager.startSpectate();
        } else if (packet instanceof RemoveSpectatorPacket leave && leave.battleIndex == battle.battleIndex()) {
            battle.removeSpectator(leave.player);
            Host.log("[server] Dev stopped spectating battle " + battle.battleIndex() + ": spectators " + battle.spectators().size());
        }
    }

    /** The first Pokémon uses the move on the second: Pixelmon plays irochibattle:move_effect as the move's battle animation. */
    private static void move(String name) {
        PixelmonWrapper user = watched.participants().get(0).controlledPokemon.get(0);
        PixelmonWrapper target = watched.participants().get(1).controlledPokemon.get(0);
        Attack attack = new Attack(new ImmutableAttack(name, new Holder.Reference<>(Type.NORMAL, null), AttackCategory.PHYSICAL, 40, 100, 35, true));
        BattleAnimation animation = new BattleAnimation(List.of(new BattleAnimation.TimedAction(
                new MoveEffectAction("special", MoveEffectAction.AUTO, 0))), null);
        BattleServer.fire("use_move", animation, new BattleAnimationContext(watched, watched, attack, user, target));
        Host.log("[server] watched battle " + watched.battleIndex() + ": " + user.getSpecies().getName() + " uses " + name);
    }

    /** Dev's first party Pokémon (or a new one of that species) begins to evolve, with Pixelmon's evolve screen on the client. */
    private static void evolve(Host host, String species) {
        ServerPlayer player = host.server.player;
        PlayerPartyStorage party = PlayerPartyStorage.of(player);
        Pokemon pokemon = party.party.isEmpty() || party.party.get(0) == null
                ? PokemonBuilder.builder().species(species.isEmpty() ? "pidgeot" : species).build() : party.party.get(0);
        evolution = new EvolutionQuery(player, pokemon, true);
        evolving = ClientProxy.battleManager.getEntity(pokemon.getUUID());
        if (evolving == null) {
            evolving = new PixelmonEntity(host.minecraft.level, pokemon);
            evolving.moveTo(player.getX() + 1.5, player.getY(), player.getZ());
            host.minecraft.level.addEntity(evolving);
        }
        evolving.setEvoStage(EvolutionStage.PreChoice);
        // In a battle the Pokémon evolves where it stands; else Pixelmon's evolve screen shows it.
        if (BattleServer.battle == null) {
            EvolveScreen.currentPokemon = evolving;
            host.minecraft.setScreen(new EvolveScreen());
        }
        Host.log("[server] " + pokemon.getSpecies().getName() + " (" + pokemon.getUUID() + ") evolves for " + player.getScoreboardName());
    }

    /**
     * Pixelmon's server brings what a battle leaves Dev: a boss's drops (its boss-drop packet), an evolution of his
     * Pokémon in the battle to run once it is over (his client's list of those to evolve), or its request to open the
     * mega item screen (key stone, or the dynamax band). The client shows each once the battle's end has been shown.
     */
    private static void after(Host host, String[] f) {
        if (f[0].equals("drops")) {
            List<ItemStack> drops = new ArrayList<>();
            for (int i = 1; i < f.length; i++) {
                drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(f[i]))));
            }
            ServerStorageDisplay.bossDrops = drops;
        } else if (f[0].equals("evolve") && BattleServer.battle != null) {
            Pokemon pokemon = BattleServer.mine.getPokemon();
            TO_EVOLVE.add(pokemon);
            ClientProxy.battleManager.evolveList.add(pokemon.getUUID());
        } else if (f[0].equals("megaitem")) {
            ClientData.openMegaItemGui = f.length > 1 && f[1].equals("dynamax") ? 1 : 0;
        } else {
            Host.log("[server] nothing to bring");
            return;
        }
        Host.log("[net] S->C pixelmon after battle " + String.join(" ", f));
    }

    /** An evolution a battle brought starts; the client's evolve screen, once it opens, shows the Pokémon evolving. */
    private static void evolveAfter(Host host, Pokemon pokemon) {
        evolution = new EvolutionQuery(host.server.player, pokemon, true);
        evolving = new PixelmonEntity(host.minecraft.level, pokemon);
        evolving.setEvoStage(EvolutionStage.PreChoice);
        EvolveScreen.currentPokemon = evolving;
        Host.log("[server] " + pokemon.getSpecies().getName() + " (" + pokemon.getUUID() + ") evolves for " + host.server.player.getScoreboardName());
    }

    /** Dev joins a raid: one lane of it, Dev against a wild Pokémon, the raid's boss, with its shields. */
    private static void raid(Host host, String species, int shields) {
        ServerPlayer player = host.server.player;
        PlayerPartyStorage party = PlayerPartyStorage.of(player);
        if (party.party.isEmpty() || party.party.get(0) == null) {
            party.party.add(0, PokemonBuilder.builder().species("pidgeot").build());
        }
        PlayerParticipant dev = new PlayerParticipant(player);
        dev.controlledPokemon.add(new PixelmonWrapper(dev, party.party.get(0)));
        WildPixelmonParticipant boss = new WildPixelmonParticipant(spawn(host, species, player.getX(), player.getZ() + 8));
        boss.team = 1;
        lane = new BattleController(false);
        lane.participants().add(dev);
        lane.participants().add(boss);
        lane.participants().forEach(side -> side.startBattle(lane));
        raid = new MultiLaneBattleController();
        raid.participants().add(dev);
        raid.lanes().add(lane);
        BattleRegistry.registerBattle(raid);
        // Pixelmon's start-battle packet: Dev's client shows his Pokémon against the boss, and is told its shields.
        ClientBattleManager manager = ClientProxy.battleManager;
        manager.battleControllerIndex = raid.battleIndex();
        manager.displayedOurPokemon = new PixelmonClientData[] {new PixelmonClientData(dev.controlledPokemon.get(0))};
        PixelmonClientData shown = new PixelmonClientData(boss.controlledPokemon.get(0));
        shown.shields = shown.maxShields = shields;
        manager.displayedEnemyPokemon = new PixelmonClientData[] {shown};
        manager.teamPokemon = new UUID[] {dev.controlledPokemon.get(0).getPokemonUUID()};
        manager.startBattle();
        Host.log("[server] raid " + raid.battleIndex() + ": Dev in lane " + lane.battleIndex() + " against " + species);
    }

    /** A wild Pokémon in the server's level, and its copy (same id) in the client's. */
    private static PixelmonEntity spawn(Host host, String species, double x, double z) {
        ServerPlayer player = host.server.player;
        Pokemon pokemon = PokemonBuilder.builder().species(species).build();
        PixelmonEntity entity = pokemon.getOrSpawnPixelmon(player.level(), x, player.getY(), z, 180, 0);
        PixelmonEntity copy = new PixelmonEntity(host.minecraft.level, pokemon);
        copy.setId(entity.getId());
        copy.setPixelmonScale(entity.getPixelmonScale());
        copy.moveTo(x, player.getY(), z);
        host.minecraft.level.addEntity(copy);
        return entity;
    }
}

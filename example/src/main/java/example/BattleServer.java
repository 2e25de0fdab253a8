/*
 * Pixelmon's battles in the example host: battle wild <species> [level] starts a battle between the
 * first Pokémon of Dev's party and a wild one a few blocks away (both are sent out into the server's
 * level, and the client gets its copy of each); battle end [cause] ends it, and Dev's Pokémon is
 * called back. Pixelmon's battle events go out on Pixelmon.EVENT_BUS as Pixelmon posts them.
 */
package example;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleMode;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBackedBattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationPlayback;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.StandardBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.BattleActionPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.FleePacket;
import com.pixelmonmod.pixelmon.client.keybindings.FreeRoamKeyMapping;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class BattleServer {
    /** The battle going on, or null. */
    public static BattleController battle;
    /** Dev's Pokémon out in it, on the server. */
    public static PixelmonEntity mine;

    private BattleServer() {
    }

    /** Pixelmon's free-roam key (Z): a press during a battle asks to move freely, or to go back to the menu. */
    public static final FreeRoamKeyMapping ROAM_KEY = new FreeRoamKeyMapping();

    public static void register(Host host) {
        host.minecraft.options.keyMappings.add(ROAM_KEY);
        NeoForge.EVENT_BUS.addListener((InputEvent.Key event) -> {
            if (event.getAction() == GLFW.GLFW_PRESS && event.getKey() == ROAM_KEY.getKey().getValue()) {
                ROAM_KEY.handleKeyPress();
            }
        });
        // Pixelmon's client ticks the animation step playing now until it is finished.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            if (playing != null) {
                playing.tick();
                if (playing.isFinished()) {
                    playing = null;
                    Host.log("[pixelmon] animation finished");
                }
            }
        });
        // Pixelmon's server takes the turn's choices from Dev's client.
        NetworkHelper.server = packet -> {
            if (battle == null) {
                return;
            }
            PlayerParticipant dev = battle.getPlayer(host.server.player.getGameProfile().getName());
            if (packet instanceof BattleActionPacket choice && choice.battleIndex == battle.battleIndex() && dev != null) {
                Host.log("[server] battle " + choice.battleIndex + " action " + choice.action.getClass().getSimpleName()
                        + " by " + dev.player.getGameProfile().getName());
            } else if (packet instanceof FleePacket && dev != null) {
                Host.log("[server] battle " + battle.battleIndex() + " flee by " + dev.player.getGameProfile().getName());
            }
        };
        host.calls.put("battle", rest -> {
            String[] parts = rest.strip().split("\\s+", 3);
            if (parts[0].equals("animation")) {
                animate(host, parts[1], parts.length > 2 ? parts[2] : "{}");
            } else if (parts[0].equals("end")) {
                end(host, BattleEndCause.valueOf(parts.length > 1 ? parts[1] : "NORMAL"));
            } else {
                start(host, parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 5);
            }
        });
    }

    private static void start(Host host, String species, int level) {
        ServerPlayer player = host.server.player;
        // The battle's packets go to the players in the Pokémon's chunk: Dev stands in the server's level.
        if (!player.level().players().contains(player)) {
            player.level().addFreshEntity(player);
        }
        PlayerPartyStorage party = PlayerPartyStorage.of(player);
        if (party.party.isEmpty() || party.party.get(0) == null) {
            party.party.add(0, PokemonBuilder.builder().species("pidgeot").build());
        }
        Pokemon own = party.party.get(0);
        Pokemon foe = PokemonBuilder.builder().species(species).build();
        foe.setLevel(level);
        mine = own.getOrSpawnPixelmon(player.level(), player.getX() + 1.5, player.getY(), player.getZ(), 0, 0);
        mine.setOwnerUUID(player.getUUID());
        PixelmonEntity wild = foe.getOrSpawnPixelmon(player.level(), player.getX(), player.getY(), player.getZ() + 8, 180, 0);
        BattleController controller = new StandardBattleController();
        PlayerParticipant dev = new PlayerParticipant(player);
        dev.controlledPokemon.add(new PixelmonWrapper(dev, own));
        WildPixelmonParticipant other = new WildPixelmonParticipant(wild);
        other.team = 1;
        controller.participants().add(dev);
        controller.participants().add(other);
        BattleParticipant[] one = {dev}, two = {other};
        if (Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Pre(controller, one, two)).isCanceled()) {
            mine.discard();
            wild.discard();
            Host.log("[server] the battle was cancelled");
            return;
        }
        mine.battleController = wild.battleController = controller;
        BattleRegistry.registerBattle(controller);
        battle = controller;
        mirror(host, mine);
        mirror(host, wild);
        // Pixelmon's start-battle packet: the client's battle manager is in this battle, with both sides' Pokémon;
        // then the first turn asks Dev for a choice.
        ClientBattleManager manager = ClientProxy.battleManager;
        manager.battleControllerIndex = controller.battleIndex();
        manager.displayedOurPokemon = new PixelmonClientData[] {new PixelmonClientData(own)};
        manager.fullOurPokemon = new ArrayList<>(List.of(manager.displayedOurPokemon));
        manager.displayedEnemyPokemon = new PixelmonClientData[] {new PixelmonClientData(foe)};
        manager.teamPokemon = new UUID[] {own.getUUID()};
        manager.currentPokemon = 0;
        manager.targetted = new boolean[][] {new boolean[1], new boolean[1]};
        manager.startBattle();
        manager.setMode(BattleMode.MAIN_MENU);
        Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Post(controller, one, two));
        Host.log("[server] battle " + controller.battleIndex() + ": " + own.getSpecies().getName() + " (entity " + mine.getId()
                + ") vs wild " + species + " Lv" + level + " (entity " + wild.getId() + ")");
    }

    /** The battle animation step Pixelmon's client plays now, or null. */
    private static ClientBattleAnimationPlayback playing;

    /**
     * Pixelmon's client starts a step of a battle animation: the action's registered type reads it from the JSON
     * (as Pixelmon reads its animation data), and it plays with Dev's Pokémon as the user and the wild one as the target.
     */
    private static void animate(Host host, String id, String json) {
        BattleAnimationActionType<?> type = (BattleAnimationActionType<?>) host.registries
                .get(ResourceLocation.parse("pixelmon:battle/animation/action")).get(ResourceLocation.parse(id));
        if (battle == null || type == null) {
            Host.log("[pixelmon] no battle or no action " + id);
            return;
        }
        JsonObject fields = JsonParser.parseString(json).getAsJsonObject();
        ClientBackedBattleAnimationAction action = (ClientBackedBattleAnimationAction) type.codec().decode(fields);
        PixelmonWrapper foe = battle.participants().get(1).controlledPokemon.get(0);
        if (playing != null) {
            playing.stop();
        }
        playing = action.play(new ClientBattleAnimationContext(Optional.of(mine.getPokemon().getUUID()),
                Optional.of(foe.getPokemonUUID()), Optional.empty(), Optional.empty()));
        Host.log("[pixelmon] animation " + id + " " + action);
    }

    /** The client gets its copy of the server's new entity, with the same id. */
    private static void mirror(Host host, PixelmonEntity entity) {
        PixelmonEntity copy = new PixelmonEntity(host.minecraft.level, entity.getPokemon());
        copy.setId(entity.getId());
        copy.setOwnerUUID(entity.getOwnerUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ());
        host.minecraft.level.addEntity(copy);
    }

    private static void end(Host host, BattleEndCause cause) {
        if (battle == null) {
            Host.log("[server] no battle");
            return;
        }
        BattleController ended = battle;
        battle = null;
        ended.endBattle(cause);
        ClientProxy.battleManager.battleEnded = true;
        // Pixelmon calls the player's Pokémon back into its ball.
        mine.battleController = null;
        mine.retrieve("battle end");
        host.minecraft.level.removeEntity(mine.getId(), Entity.RemovalReason.DISCARDED);
        Host.log("[server] battle " + ended.battleIndex() + " ended: " + cause);
    }
}

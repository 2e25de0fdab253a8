/*
 * Pixelmon's battles in the example host: battle wild <species> [level] starts a battle between the
 * first Pokémon of Dev's party and a wild one a few blocks away (both are sent out into the server's
 * level, and the client gets its copy of each); battle end [cause] ends it, and Dev's Pokémon is
 * called back; battle move <move> [hits] has Dev's Pokémon use a move on the wild one. Pixelmon's battle events go out on
 * Pixelmon.EVENT_BUS as Pixelmon posts them.
 */
package example;

import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.PixelmonEventHandler;
import com.pixelmonmod.pixelmon.api.battles.BattleEndCause;
import com.pixelmonmod.pixelmon.api.battles.BattleMode;
import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimation;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.BattleAnimationSubject;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.api.battles.action.type.SwitchBattleAction;
import com.pixelmonmod.pixelmon.api.battles.action.BattleAction;
import com.pixelmonmod.pixelmon.api.battles.action.type.AttackBattleAction;
import com.pixelmonmod.pixelmon.api.battles.action.type.StruggleBattleAction;
import com.pixelmonmod.pixelmon.api.battles.attack.AttackRegistry;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.client.gui.battles.AttackData;
import com.pixelmonmod.pixelmon.comm.PixelmonStatsData;
import com.pixelmonmod.pixelmon.comm.packetHandlers.LevelUpPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.ReplaceMovePacket;
import com.pixelmonmod.pixelmon.api.battles.animation.action.type.pokemon.ui.PokemonUiCurrentHealthAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBackedBattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationContext;
import com.pixelmonmod.pixelmon.api.battles.animation.client.ClientBattleAnimationPlayback;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.events.KeyEvent;
import com.pixelmonmod.pixelmon.api.events.HeldItemChangedEvent;
import com.pixelmonmod.pixelmon.api.events.PokeBallImpactEvent;
import com.pixelmonmod.pixelmon.api.events.SpawnPixelmonEntityForBattleEvent;
import com.pixelmonmod.pixelmon.api.events.battles.BattleStartedEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.toast.ExpandingTutorialToast;
import com.pixelmonmod.pixelmon.api.npc.interaction.event.InteractionEvent;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;
import com.pixelmonmod.pixelmon.battles.controller.BattleController;
import com.pixelmonmod.pixelmon.battles.controller.StandardBattleController;
import com.pixelmonmod.pixelmon.battles.controller.participants.BattleParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.PixelmonWrapper;
import com.pixelmonmod.pixelmon.battles.controller.participants.PlayerParticipant;
import com.pixelmonmod.pixelmon.battles.controller.participants.WildPixelmonParticipant;
import com.pixelmonmod.pixelmon.battles.tasks.BattleMessagePacket;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.PixelmonOverlayScreen;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.comm.packetHandlers.EnumKeyPacketMode;
import com.pixelmonmod.pixelmon.comm.packetHandlers.SetHeldItemPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.SetMegaItemPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.BattleActionPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.EnforcedRevivePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.FleePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.RemoveSpectatorPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.RequestSpectatePacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.clientStorage.newStorage.ServerSwapPacket;
import com.pixelmonmod.pixelmon.client.keybindings.FreeRoamKeyMapping;
import com.pixelmonmod.pixelmon.client.keybindings.SpectateKey;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.listener.EntityPlayerExtension;
import com.pixelmonmod.pixelmon.init.registry.PixelmonModelLoaders;
import com.pixelmonmod.pixelmon.entities.pokeballs.OccupiedPokeBallEntity;
import com.pixelmonmod.pixelmon.entities.pokeballs.EmptyPokeBallEntity;
import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.battles.action.type.UseBagItemBattleAction;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.comm.packetHandlers.clientStorage.newStorage.ServerTrashPacket;
import com.pixelmonmod.pixelmon.enums.EnumMegaItem;
import com.pixelmonmod.pixelmon.enums.EnumMegaItemsUnlocked;
import com.pixelmonmod.pixelmon.init.registry.ItemRegistration;
import com.pixelmonmod.pixelmon.items.PokeBallItem;
import com.pixelmonmod.pixelmon.items.ReviveItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import local.irochibattle.action.MoveEffectAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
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

    /** Pixelmon's spectate key (Y): a press near a battle Dev is not in asks to watch it. */
    public static final SpectateKey SPECTATE_KEY = new SpectateKey();

    public static void register(Host host) {
        // Each test class starts the host again: the one host keeps what was registered the first time.
        if (host.calls.containsKey("battle")) {
            return;
        }
        host.minecraft.options.keyMappings.add(ROAM_KEY);
        // Pixelmon's spectate key, polled each client tick as Pixelmon does.
        host.minecraft.options.keyMappings.add(SPECTATE_KEY);
        // Pixelmon's client start registers its other keys (ClientProxy.registerKeyBindings), and at each join it queues
        // its key hints as tutorial toasts; its server's event handler tells the owner of a held item's form change.
        ClientProxy.registerKeyBindings(new RegisterKeyMappingsEvent(host.minecraft.options));
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> host.minecraft.getToasts()
                .addToast(new ExpandingTutorialToast(Component.translatable(ROAM_KEY.getName()))));
        Pixelmon.EVENT_BUS.addListener(new PixelmonEventHandler()::onHeldItemChanged);
        // Pixelmon's client reload listener: a resource reload drops the models it has loaded.
        host.minecraft.reloadListeners.add(manager -> PixelmonModelLoaders.SMD.clearCache());
        // Pixelmon's client draws its party overlay before each HUD frame.
        NeoForge.EVENT_BUS.addListener(new PixelmonOverlayScreen()::onRenderGameOverlay);
        NeoForge.EVENT_BUS.addListener((InputEvent.Key event) -> {
            // With a screen open the key is the screen's (the battle screen's own keys).
            if (event.getAction() == GLFW.GLFW_PRESS && event.getKey() == ROAM_KEY.getKey().getValue() && host.minecraft.screen == null) {
                ROAM_KEY.handleKeyPress();
            }
        });
        // Pixelmon's battle client moves the shown health bars toward the health its server told it.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre event) -> ClientProxy.battleManager.tickHealthBars());
        // Pixelmon's battle client holds Dev in place during a battle unless he is free to move (free roam, spectating).
        NeoForge.EVENT_BUS.addListener((MovementInputUpdateEvent event) -> {
            ClientBattleManager manager = ClientProxy.battleManager;
            if (!manager.battleEnded && !manager.freeToMoveDuringBattle) {
                event.getInput().forwardImpulse = 0;
                event.getInput().leftImpulse = 0;
                event.getInput().jumping = false;
            }
        });
        // Pixelmon's client handles its keys' presses and ticks the animation step playing now until it is finished, and the
        // steps its battle's server started.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            SPECTATE_KEY.handleKeyPress();
            ClientProxy.chooseMoveSkillKey.handleKeyPress();
            ClientProxy.useMoveSkillKey.handleKeyPress();
            ClientProxy.battleManager.animations.tickActions();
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
            if (packet instanceof RequestSpectatePacket || packet instanceof RemoveSpectatorPacket) {
                BattleFeedServer.spectating(host, packet);
                return;
            }
            if (packet instanceof SetHeldItemPacket held) {
                setHeldItem(host.server.player, held.position);
                return;
            }
            // Two party Pokémon the client swapped change places in the party Pixelmon's server keeps too.
            if (packet instanceof ServerSwapPacket swap && swap.from.box == -1 && swap.to.box == -1) {
                PlayerPartyStorage.of(host.server.player).swap(swap.from.order, swap.to.order);
                return;
            }
            if (packet instanceof SetMegaItemPacket worn) {
                setMegaItem(host.server.player, worn.megaItem);
                return;
            }
            if (packet instanceof ServerTrashPacket trash) {
                release(host, trash);
                return;
            }
            if (packet instanceof ReplaceMovePacket replace) {
                replaceMove(host, replace);
                return;
            }
            if (battle == null) {
                return;
            }
            if (packet instanceof EnforcedRevivePacket revive) {
                revive(host, revive.pokemon);
                return;
            }
            PlayerParticipant dev = battle.getPlayer(host.server.player.getGameProfile().getName());
            if (packet instanceof BattleActionPacket choice && choice.battleIndex == battle.battleIndex() && dev != null) {
                Host.log("[server] battle " + choice.battleIndex + " action " + choice.action.getClass().getSimpleName()
                        + " by " + dev.player.getGameProfile().getName());
                if (choice.action instanceof SwitchBattleAction swap) {
                    switchTo(host, dev, swap.pokemon);
                }
                if (choice.action instanceof UseBagItemBattleAction use) {
                    useItem(host, use);
                }
                if (choice.action instanceof AttackBattleAction || choice.action instanceof StruggleBattleAction) {
                    chosen(host, dev, choice.action);
                }
            } else if (packet instanceof FleePacket && dev != null) {
                Host.log("[server] battle " + battle.battleIndex() + " flee by " + dev.player.getGameProfile().getName());
            }
        };
        // Dev's party Pokémon out of battle (the server's level ticks them): those it sent out reach the client.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            for (Pokemon pokemon : PlayerPartyStorage.of(host.server.player).party) {
                PixelmonEntity out = pokemon == null || battle != null ? null : pokemon.getEntity();
                if (out == null || out.level() != host.server.player.level()) {
                    continue;
                }
                if (host.minecraft.level.getEntity(out.getId()) == null) {
                    mirror(host, out);
                    Host.log("[net] S->C add_entity " + out.getId() + " pixelmon " + pokemon.getSpecies().getName());
                }
            }
        });
        // Pixelmon's send-out key: the server posts KeyEvent; unless a listener cancels it, Dev's first party Pokémon is
        // called back when it is out (PlayerActivated; its tracker then tells the client), else it comes out beside him (the tick
        // above mirrors it) unless it has fainted.
        host.calls.put("sendout", rest -> {
            ServerPlayer player = host.server.player;
            if (Pixelmon.EVENT_BUS.post(new KeyEvent(player, EnumKeyPacketMode.SendPokemon)).isCanceled()) {
                Host.log("[server] Dev's send-out key: cancelled");
                return;
            }
            Pokemon own = first(player);
            PixelmonEntity out = own.getEntity();
            if (out != null) {
                out.retrieve("PlayerActivated");
                Host.log("[server] Dev called back " + own.getSpecies().getName() + " (entity " + out.getId() + ")");
            } else if (own.isFainted()) {
                Host.log("[server] Dev cannot send out " + own.getSpecies().getName() + ": it has fainted");
            } else {
                out = own.getOrSpawnPixelmon(player.level(), player.getX() + 1.5, player.getY(), player.getZ(), player.getYRot(), 0);
                Host.log("[server] Dev sent out " + own.getSpecies().getName() + " (entity " + out.getId() + ")");
            }
        });
        // Minecraft's /summon, for what a ball can hit: summon marker <x> <y> <z>; summon <species> <x> <y> <z> [key:value...]: a wild Pokémon (level 50, keys as for party; the client gets its copy).
        host.calls.put("summon", rest -> {
            String[] f = rest.strip().split("\\s+");
            Entity entity = f[0].equals("marker") ? EntityType.MARKER.create(host.server.player.level())
                    : new PixelmonEntity(host.server.player.level(), wild(host, f[0], 50, java.util.Arrays.copyOfRange(f, 4, f.length)));
            entity.moveTo(Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]));
            host.server.player.level().addFreshEntity(entity);
            if (entity instanceof PixelmonEntity wild) {
                mirror(host, wild);
            }
            Host.log("[server] summoned " + f[0] + " (entity " + entity.getId() + ")");
        });
        // learnset <species> <level> <move>: Pixelmon's data for the move that level teaches the species.
        host.calls.put("learnset", rest -> {
            String[] f = rest.strip().split("\\s+");
            LEARNSET.put(f[0].toLowerCase(Locale.ROOT) + " " + f[1], f[2]);
        });
        host.calls.put("battle", rest -> {
            String[] parts = rest.strip().split("\\s+", 3);
            if (parts[0].equals("throw") || parts[0].equals("catch")) {
                String[] at = parts[1].concat(" " + parts[2]).split("\\s+");
                Vec3 spot = new Vec3(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2]));
                if (parts[0].equals("catch")) catchAt(host, spot);
                else throwBall(host, spot);
            } else if (parts[0].equals("animation")) {
                animate(host, parts[1], parts.length > 2 ? parts[2] : "{}");
            } else if (parts[0].equals("move")) {
                move(host, parts[1], parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
            } else if (parts[0].equals("turn")) {
                turn(host);
            } else if (parts[0].equals("double")) {
                String[] f = rest.strip().split("\\s+");
                doubleBattle(host, f[1], f[2], f.length > 3 ? Integer.parseInt(f[3]) : 5, java.util.Arrays.copyOfRange(f, Math.min(4, f.length), f.length));
            } else if (parts[0].equals("end")) {
                end(host, BattleEndCause.valueOf(parts.length > 1 ? parts[1] : "NORMAL"));
            } else {
                String[] f = rest.strip().split("\\s+");
                start(host, f[1], f.length > 2 ? Integer.parseInt(f[2]) : 5, java.util.Arrays.copyOfRange(f, Math.min(3, f.length), f.length));
            }
        });
    }

    /**
     * Pixelmon's server swaps the held item of the party Pokémon with the stack Dev carries in his menu, and tells of a
     * change once (HeldItemChangedEvent.Post); nothing changes when both are the same (an empty hand on no held item).
     */
    private static void setHeldItem(ServerPlayer player, StoragePosition position) {
        Pokemon pokemon = PlayerPartyStorage.of(player).get(position);
        ItemStack carried = player.containerMenu.getCarried();
        if (pokemon == null || pokemon.isEgg() || ItemStack.matches(carried, pokemon.getHeldItem())) {
            return;
        }
        player.containerMenu.setCarried(pokemon.getHeldItem());
        pokemon.setHeldItem(carried);
        Pixelmon.EVENT_BUS.post(new HeldItemChangedEvent.Post(player, pokemon));
    }

    /** Dev's first party Pokémon (a pidgeot if the party is empty), with Dev standing in the server's level. */
    private static Pokemon first(ServerPlayer player) {
        // The battle's packets go to the players in the Pokémon's chunk: Dev stands in the server's level.
        if (!player.level().players().contains(player)) {
            player.level().addFreshEntity(player);
        }
        PlayerPartyStorage party = PlayerPartyStorage.of(player);
        if (party.party.isEmpty()) {
            party.party.add(null);
        }
        if (party.countPokemon() == 0) {
            party.party.set(0, PokemonBuilder.builder().species("pidgeot").build());
            party.party.get(0).setOwnerPlayerUUID(player.getUUID());
        }
        return party.party.stream().filter(java.util.Objects::nonNull).findFirst().get();
    }

    /** A wild Pokémon of the species at the level, with what the key:value pairs give it (keys as for party). */
    private static Pokemon wild(Host host, String species, int level, String... pairs) {
        return PixelmonServer.pokemon(host, java.util.stream.Stream.concat(java.util.stream.Stream.of("species:" + species, "level:" + level),
                java.util.Arrays.stream(pairs)).toArray(String[]::new));
    }

    private static void start(Host host, String species, int level, String... pairs) {
        ServerPlayer player = host.server.player;
        first(player);
        Pokemon foe = wild(host, species, level, pairs);
        // Pixelmon sends out the first able Pokémon of Dev's party (one already out stays where it is) beside him.
        mine = PlayerPartyStorage.of(player).getAndSendOutFirstAblePokemon(player);
        if (mine == null) {
            Host.log("[server] Dev has no Pokémon able to battle");
            return;
        }
        Pokemon own = mine.getPokemon();
        if (player.level().getEntity(mine.getId()) != mine) {
            mine.moveTo(player.getX() + 1.5, player.getY(), player.getZ(), 0, 0);
            player.level().addFreshEntity(mine);
        }
        PixelmonEntity wild = foe.getOrSpawnPixelmon(player.level(), player.getX(), player.getY(), player.getZ() + 8, 180, 0);
        Pixelmon.EVENT_BUS.post(new SpawnPixelmonEntityForBattleEvent.Post(wild));
        BattleController controller = new StandardBattleController();
        PlayerParticipant dev = new PlayerParticipant(player);
        dev.controlledPokemon.add(new PixelmonWrapper(dev, own));
        WildPixelmonParticipant other = new WildPixelmonParticipant(wild);
        other.team = 1;
        controller.participants().add(dev);
        controller.participants().add(other);
        // Each side and the Pokémon it has out belong to the battle.
        controller.participants().forEach(side -> side.startBattle(controller));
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
        if (host.minecraft.level.getEntity(mine.getId()) == null) {
            mirror(host, mine);
        }
        mirror(host, wild);
        // Pixelmon's start-battle packet: the client's battle manager is in this battle, with both sides' Pokémon;
        // then the first turn asks Dev for a choice.
        ClientBattleManager manager = ClientProxy.battleManager;
        manager.battleControllerIndex = controller.battleIndex();
        manager.displayedOurPokemon = new PixelmonClientData[] {new PixelmonClientData(own)};
        manager.fullOurPokemon = new ArrayList<>();
        for (Pokemon pokemon : PlayerPartyStorage.of(player).party) {
            if (pokemon != null) {
                manager.fullOurPokemon.add(pokemon == own ? manager.displayedOurPokemon[0] : new PixelmonClientData(pokemon));
            }
        }
        manager.displayedEnemyPokemon = new PixelmonClientData[] {new PixelmonClientData(foe)};
        manager.teamPokemon = new UUID[] {own.getUUID()};
        manager.currentPokemon = 0;
        manager.targetted = new boolean[][] {new boolean[1], new boolean[1]};
        manager.startBattle();
        // The battle's rules: the old generations' boosts (mega, Z) unless Dev wears a dynamax band or a tera orb.
        EnumMegaItem worn = EntityPlayerExtension.getPlayerMegaItem(player);
        manager.oldGen = worn.canDynamax() || worn.canTerastallize() ? ClientBattleManager.OldGen.NO : ClientBattleManager.OldGen.YES;
        manager.setMode(BattleMode.MAIN_MENU);
        manager.openBattleScreen();
        Pixelmon.EVENT_BUS.post(new BattleStartedEvent.Post(controller, one, two));
        Host.log("[server] battle " + controller.battleIndex() + ": " + own.getSpecies().getName() + " (entity " + mine.getId()
                + ") vs wild " + species + " Lv" + level + " (entity " + wild.getId() + ")");
    }

    /** The next turn: Pixelmon's server asks Dev for a choice, and its client opens the battle screen on the menu. */
    private static void turn(Host host) {
        if (battle == null) {
            Host.log("[server] no battle");
            return;
        }
        Host.log("[server] battle " + battle.battleIndex() + ": Dev's turn");
        // The turn before is through: the server counts it and tells the client, whose choices start anew.
        ClientProxy.battleManager.battleTurn = ++battle.battleTurn;
        ClientProxy.battleManager.selectedActions.clear();
        ClientProxy.battleManager.setMode(BattleMode.MAIN_MENU);
        ClientProxy.battleManager.openBattleScreen();
    }

    /** Pixelmon's battle animations (its data) for the events of a move: the move's effect, the target's health bar. */
    private static final BattleAnimation USED = new BattleAnimation(List.of(new BattleAnimation.TimedAction(
            new MoveEffectAction(MoveEffectAction.AUTO, MoveEffectAction.AUTO, 0))), null);
    private static final BattleAnimation DAMAGED = new BattleAnimation(List.of(new BattleAnimation.TimedAction(
            new PokemonUiCurrentHealthAnimationAction(BattleAnimationSubject.TARGET, 10, 10))), null);

    /**
     * Dev's Pokémon uses a move (physical, contact, Normal) on the wild one, hitting it that many times (each a fifth of
     * its health): for each hit Pixelmon's server fires use_move, later hits in a multi-hit, and damage_dealt to its
     * battle animations, and sends the battle's messages; the client is then told the wild one's health.
     */
    private static void move(Host host, String name, int hits) {
        if (battle == null) {
            Host.log("[server] no battle");
            return;
        }
        if (name.equalsIgnoreCase("Revival_Blessing")) {
            revivalBlessing(host);
            return;
        }
        use(battle.participants().get(0).controlledPokemon.get(0), battle.participants().get(1).controlledPokemon.get(0),
                new Attack(new ImmutableAttack(name, new Holder.Reference<>(Type.NORMAL, null), AttackCategory.PHYSICAL, 40, 100, 35, true)), hits);
    }

    /** A Pokémon of the battle uses the move on another, as move does; a status move takes no health. */
    private static void use(PixelmonWrapper user, PixelmonWrapper target, Attack attack, int hits) {
        String name = attack.getMove().getAttackName();
        String side = target.getParticipant() instanceof PlayerParticipant ? "Dev's " : "wild ";
        battle.broadcastPacket(new BattleMessagePacket(user.pokemon.getDisplayName().append(" used " + name + "!")));
        for (int hit = 1; hit <= hits; hit++) {
            user.inMultipleHit = hit > 1;
            fire("use_move", USED, new BattleAnimationContext(battle, battle, attack, user, target));
            boolean standing = !target.isFainted();
            if (attack.getAttackCategory() != AttackCategory.STATUS) {
                target.pokemon.setHealth(Math.max(0, target.getHealth() - Math.max(1, target.pokemon.getMaxHealth() / 5)));
            }
            if (standing && target.isFainted()) {
                // Fainted by the hit: Pixelmon's wrapper takes the faint from battle damage (it costs friendship).
                target.uponFaintingFromBattleDamage();
                Host.log("[server] battle " + battle.battleIndex() + ": " + side + target.getSpecies().getName() + " fainted");
            }
            fire("damage_dealt", DAMAGED, new BattleAnimationContext(battle, battle, attack, user, target));
        }
        user.inMultipleHit = false;
        if (hits > 1) {
            battle.broadcastPacket(new BattleMessagePacket(Component.literal("Hit " + hits + " times!")));
        }
        // Pixelmon's battle-data packet: the client's battle manager is told the struck Pokémon's health.
        ClientProxy.battleManager.handlePokemonBattleData(new PixelmonClientData[] {new PixelmonClientData(target)}, false);
        Host.log("[server] battle " + battle.battleIndex() + ": " + user.getSpecies().getName() + " uses " + name
                + (hits > 1 ? " (" + hits + " hits)" : "") + ", " + side + target.getSpecies().getName() + " health " + target.getHealth());
    }

    /**
     * Pixelmon's server runs the turn Dev chose: his Pokémon's move from its slot (one PP spent), or Struggle, on the wild
     * one he marked (Revival Blessing asks him for a fainted one to revive, as battle move does), then its reply (its first
     * move with PP, else Struggle). A fainted wild one gives Dev's Pokémon its
     * experience, and with none left standing the battle ends, won; a fainted one of Dev's asks his client for the next
     * (ENFORCED_SWITCH), or with none able the battle is lost and ends.
     */
    private static void chosen(Host host, PlayerParticipant dev, BattleAction action) {
        List<PixelmonWrapper> foes = battle.participants().get(1).controlledPokemon;
        PixelmonWrapper own = dev.controlledPokemon.get(0), wild = foes.stream().filter(foe -> !foe.isFainted()).findFirst().orElse(foes.get(0));
        // The move goes to the foe Dev marked (a double battle asks him which) while it stands; a fainted one is no target.
        for (int i = 0; action instanceof AttackBattleAction choice && choice.targets.length > 1 && i < Math.min(foes.size(), choice.targets[1].length); i++) {
            if (choice.targets[1][i] && !foes.get(i).isFainted()) {
                wild = foes.get(i);
                break;
            }
        }
        Attack struggle = new Attack(AttackRegistry.find("struggle", host.server.registryAccess()));
        Attack attack = spend(action instanceof AttackBattleAction choice && choice.moveIndex < own.pokemon.getMoveset().size()
                ? own.pokemon.getMoveset().get(choice.moveIndex) : struggle);
        if (attack.getMove().getAttackName().equals("Revival Blessing")) {
            revivalBlessing(host);
        } else {
            use(own, wild, attack, 1);
        }
        if (!wild.isFainted()) {
            use(wild, own, spend(wild.pokemon.getMoveset().stream().filter(Attack::hasPP).findFirst().orElse(struggle)), 1);
        }
        ClientBattleManager manager = ClientProxy.battleManager;
        if (wild.isFainted()) {
            experience(host, own.pokemon, wild.pokemon.getPokemonLevel());
            if (foes.stream().allMatch(PixelmonWrapper::isFainted)) {
                end(host, BattleEndCause.NORMAL);
            }
        } else if (own.isFainted()) {
            manager.fullOurPokemon.replaceAll(data -> data.pokemonUUID.equals(own.getPokemonUUID()) ? new PixelmonClientData(own.pokemon) : data);
            if (PlayerPartyStorage.of(dev.player).party.stream().anyMatch(pokemon -> pokemon != null && !pokemon.isFainted())) {
                // Pixelmon's server asks the client for the Pokémon to send out next.
                manager.selectedActions.clear();
                manager.currentPokemon = 0;
                manager.setMode(BattleMode.ENFORCED_SWITCH);
                Host.log("[net] S->C pixelmon enforced switch to Dev");
            } else {
                Host.log("[server] battle " + battle.battleIndex() + ": Dev has no Pokémon left able to battle, the battle is lost");
                end(host, BattleEndCause.NORMAL);
            }
        }
    }

    /** A move a Pokémon uses from its moves costs one PP (Struggle costs none). */
    private static Attack spend(Attack attack) {
        if (!attack.getMove().getAttackName().equals("Struggle")) {
            attack.setPP(attack.getPP() - 1);
        }
        return attack;
    }

    /** What Pixelmon's data teaches a species at a level (learnset), by "species level". */
    static final Map<String, String> LEARNSET = new HashMap<>();

    /**
     * Pixelmon gives the Pokémon experience for a wild one of that level fainted (base yield × level / 7; the stand-in keeps
     * no species data, so each yields 64): each level gained queues a LevelUpPacket on the client and teaches the move its
     * learnset names there, straight away with a slot free, else as an offer (the client's newAttackList).
     */
    private static void experience(Host host, Pokemon pokemon, int level) {
        int gained = 64 * level / 7;
        battle.broadcastPacket(new BattleMessagePacket(pokemon.getDisplayName().append(" gained " + gained + " Exp. Points!")));
        pokemon.setExperience(pokemon.getExperience() + gained);
        ClientBattleManager manager = ClientProxy.battleManager;
        while (pokemon.getExperience() >= pokemon.getExperienceToLevelUp()) {
            LevelUpPacket up = new LevelUpPacket();
            up.pokemonUUID = pokemon.getUUID();
            up.statsLevel1 = stats(pokemon);
            pokemon.setExperience(pokemon.getExperience() - pokemon.getExperienceToLevelUp());
            int max = pokemon.getMaxHealth();
            pokemon.setLevel(pokemon.getPokemonLevel() + 1);
            pokemon.setHealth(pokemon.getHealth() + pokemon.getMaxHealth() - max);
            up.levelAfter = pokemon.getPokemonLevel();
            up.statsLevel2 = stats(pokemon);
            up.poke = new PixelmonClientData(pokemon);
            manager.levelUpList.add(up);
            Host.log("[net] S->C pixelmon LevelUpPacket " + pokemon.getSpecies().getName() + " level " + up.levelAfter);
            String name = LEARNSET.get(pokemon.getSpecies().getName().toLowerCase(Locale.ROOT) + " " + up.levelAfter);
            ImmutableAttack move = name == null ? null : AttackRegistry.find(name, host.server.registryAccess());
            if (move != null && pokemon.getMoveset().size() < 4) {
                pokemon.getMoveset().add(new Attack(move));
                battle.broadcastPacket(new BattleMessagePacket(pokemon.getDisplayName().append(" learned " + move.getAttackName() + "!")));
            } else if (move != null) {
                manager.newAttackList.add(new AttackData(pokemon.getUUID(), new Attack(move), false));
                Host.log("[net] S->C pixelmon new move " + move.getAttackName() + " for " + pokemon.getSpecies().getName());
            }
        }
        manager.handlePokemonBattleData(new PixelmonClientData[] {new PixelmonClientData(pokemon)}, false);
        Host.log("[server] " + pokemon.getSpecies().getName() + " gained " + gained + " experience: level " + pokemon.getPokemonLevel()
                + ", " + pokemon.getExperience() + "/" + pokemon.getExperienceToLevelUp() + " toward the next");
    }

    private static PixelmonStatsData stats(Pokemon pokemon) {
        PixelmonStatsData data = new PixelmonStatsData();
        data.HP = pokemon.getStat(BattleStatsType.HP);
        data.Attack = pokemon.getStat(BattleStatsType.ATTACK);
        data.Defense = pokemon.getStat(BattleStatsType.DEFENSE);
        data.SpecialAttack = pokemon.getStat(BattleStatsType.SPECIAL_ATTACK);
        data.SpecialDefense = pokemon.getStat(BattleStatsType.SPECIAL_DEFENSE);
        data.Speed = pokemon.getStat(BattleStatsType.SPEED);
        return data;
    }

    /** The client's answer to a move offered: the server puts it in the slot chosen (slot -1: the move is not learnt). */
    private static void replaceMove(Host host, ReplaceMovePacket answer) {
        Pokemon pokemon = PlayerPartyStorage.of(host.server.player).find(answer.pokemon);
        ImmutableAttack move = AttackRegistry.find(answer.attack, host.server.registryAccess());
        if (pokemon == null || move == null || answer.slot < 0 || answer.slot >= pokemon.getMoveset().size()) {
            Host.log("[server] " + (pokemon == null ? "no Pokémon" : pokemon.getSpecies().getName()) + " did not learn " + answer.attack);
            return;
        }
        Attack old = pokemon.getMoveset().set(answer.slot, new Attack(move));
        Host.log("[server] " + pokemon.getSpecies().getName() + " forgot " + old.getMove().getAttackName() + " and learned " + move.getAttackName());
    }

    /** Pixelmon's server fires an event of the battle (pixelmon:<event>) to a battle animation, which the server then ticks. */
    static void fire(String event, BattleAnimation animation, BattleAnimationContext context) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("pixelmon", event);
        animation.handleEvent(new Holder.Reference<>(ResourceKey.create(EVENTS, id), new InteractionEvent(id)),
                new StoredContext().with(ContextKeys.BATTLE_ANIMATION, context));
        BattleFeedServer.playing(animation);
    }

    private static final ResourceKey<Registry<InteractionEvent>> EVENTS =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("pixelmon", "interaction_event"));

    /**
     * Pixelmon's server switches Dev's Pokémon: the one out is called back while its battle controller is still set, and
     * the chosen one is sent out beside Dev; the client is told who is out and the battle's message.
     */
    private static void switchTo(Host host, PlayerParticipant dev, UUID chosen) {
        ServerPlayer player = host.server.player;
        Pokemon in = PlayerPartyStorage.of(player).find(chosen);
        if (in == null) {
            return;
        }
        PixelmonEntity out = mine;
        out.retrieve("Switch");
        out.battleController = null;
        mine = in.getOrSpawnPixelmon(player.level(), player.getX() + 1.5, player.getY(), player.getZ(), 0, 0);
        Pixelmon.EVENT_BUS.post(new SpawnPixelmonEntityForBattleEvent.Post(mine));
        mine.setOwnerUUID(player.getUUID());
        mine.battleController = battle;
        dev.controlledPokemon.set(0, new PixelmonWrapper(dev, in));
        mirror(host, mine);
        ClientBattleManager manager = ClientProxy.battleManager;
        manager.displayedOurPokemon = new PixelmonClientData[] {new PixelmonClientData(in)};
        manager.teamPokemon = new UUID[] {in.getUUID()};
        battle.broadcastPacket(new BattleMessagePacket(Component.literal("Go! ").append(in.getDisplayName()).append("!")));
        Host.log("[server] battle " + battle.battleIndex() + ": Dev called back " + out.getPokemon().getSpecies().getName()
                + " (entity " + out.getId() + ") and sent out " + in.getSpecies().getName() + " (entity " + mine.getId() + ")");
    }

    /**
     * Pixelmon's Revival Blessing: Dev is asked which fainted Pokémon of his party to revive (his client's mode becomes
     * ENFORCED_REVIVE); with none fainted the move fails.
     */
    private static void revivalBlessing(Host host) {
        PixelmonWrapper user = battle.participants().get(0).controlledPokemon.get(0);
        battle.broadcastPacket(new BattleMessagePacket(user.pokemon.getDisplayName().append(" used Revival Blessing!")));
        if (PlayerPartyStorage.of(host.server.player).party.stream().noneMatch(pokemon -> pokemon != null && pokemon.isFainted())) {
            battle.broadcastPacket(new BattleMessagePacket(Component.literal("But it failed!")));
            return;
        }
        // Pixelmon's server asks the client for the Pokémon to revive: its choices start anew.
        ClientProxy.battleManager.selectedActions.clear();
        ClientProxy.battleManager.setMode(BattleMode.ENFORCED_REVIVE);
        ClientProxy.battleManager.openBattleScreen();
        Host.log("[server] battle " + battle.battleIndex() + ": Dev chooses a Pokémon to revive");
    }

    /** Pixelmon's server revives the fainted party Pokémon Dev chose, at half its health; the client is told its party's health. */
    private static void revive(Host host, UUID chosen) {
        Pokemon pokemon = PlayerPartyStorage.of(host.server.player).find(chosen);
        if (pokemon == null || !pokemon.isFainted()) {
            return;
        }
        pokemon.setHealth(Math.max(1, pokemon.getMaxHealth() / 2));
        List<PixelmonClientData> party = ClientProxy.battleManager.fullOurPokemon;
        for (int i = 0; party != null && i < party.size(); i++) {
            if (party.get(i).pokemonUUID.equals(chosen)) {
                party.set(i, new PixelmonClientData(pokemon));
            }
        }
        battle.broadcastPacket(new BattleMessagePacket(pokemon.getDisplayName().append(" was revived!")));
        Host.log("[server] battle " + battle.battleIndex() + ": Dev revived " + pokemon.getSpecies().getName() + " (health " + pokemon.getHealth() + ")");
    }

    /**
     * A wild double battle: the battle starts against the first wild Pokémon, and the wild side sends out the second
     * beside it; the client shows both foes, so a move asks Dev for its target.
     */
    private static void doubleBattle(Host host, String first, String second, int level, String... pairs) {
        start(host, first, level, pairs);
        if (battle == null) {
            return;
        }
        ServerPlayer player = host.server.player;
        Pokemon foe = wild(host, second, level, pairs);
        PixelmonEntity wild = foe.getOrSpawnPixelmon(player.level(), player.getX() + 3, player.getY(), player.getZ() + 8, 180, 0);
        Pixelmon.EVENT_BUS.post(new SpawnPixelmonEntityForBattleEvent.Post(wild));
        wild.battleController = battle;
        BattleParticipant side = battle.participants().get(1);
        side.controlledPokemon.add(new PixelmonWrapper(side, foe));
        mirror(host, wild);
        ClientBattleManager manager = ClientProxy.battleManager;
        manager.displayedEnemyPokemon = new PixelmonClientData[] {manager.displayedEnemyPokemon[0], new PixelmonClientData(foe)};
        manager.targetted = new boolean[][] {new boolean[1], new boolean[2]};
        Host.log("[server] battle " + battle.battleIndex() + ": wild " + second + " Lv" + level + " (entity " + wild.getId() + ") joins");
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

    /** Pixelmon's thrown ball: it carries Dev's party Pokémon. */
    private static final EntityType<OccupiedPokeBallEntity> BALL = EntityType.Builder.<OccupiedPokeBallEntity>of(
            (type, level) -> new OccupiedPokeBallEntity(type, level, null), MobCategory.MISC).sized(0.25F, 0.25F).build("occupied_pokeball");

    /**
     * Dev throws the ball of his first party Pokémon at a spot: it hits the entity standing there, if any, or the ground.
     * Pixelmon posts PokeBallImpactEvent; unless it is cancelled, the Pokémon comes out there and the ball is gone,
     * otherwise the ball stays where it hit with the motion the listeners left it.
     */
    private static void throwBall(Host host, Vec3 at) {
        ServerPlayer player = host.server.player;
        Pokemon pokemon = first(player);
        OccupiedPokeBallEntity ball = new OccupiedPokeBallEntity(BALL, player.level(), pokemon);
        ball.moveTo(at.x, at.y + 0.5, at.z);
        ball.setDeltaMovement(at.subtract(player.position()).normalize().scale(0.8));
        player.level().addFreshEntity(ball);
        Entity hit = player.level().getEntities(null, new AABB(at, at).inflate(0.5), entity -> entity != ball && entity != player)
                .stream().findFirst().orElse(null);
        String what = hit == null ? "the ground" : "entity " + hit.getId();
        if (Pixelmon.EVENT_BUS.post(new PokeBallImpactEvent(ball, hit)).isCanceled()) {
            Vec3 motion = ball.getDeltaMovement();
            Host.log("[server] Dev's ball hit " + what + ": the impact was cancelled, the ball stays at "
                    + String.format(java.util.Locale.ROOT, "%.1f,%.1f,%.1f moving %.2f,%.2f,%.2f", ball.getX(), ball.getY(), ball.getZ(),
                    motion.x, motion.y, motion.z));
            return;
        }
        ball.discard();
        PixelmonEntity out = pokemon.getOrSpawnPixelmon(player.level(), at.x, at.y, at.z, player.getYRot(), 0);
        out.setOwnerUUID(player.getUUID());
        Host.log("[server] Dev's ball hit " + what + ": " + pokemon.getSpecies().getName() + " came out (entity " + out.getId() + ")");
    }

    private static final EntityType<EmptyPokeBallEntity> EMPTY_BALL = EntityType.Builder.<EmptyPokeBallEntity>of(
            EmptyPokeBallEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).build("empty_pokeball");

    /**
     * Dev throws an empty Poké Ball at a spot: Pixelmon posts PokeBallImpactEvent; a wild Pokémon (one with no owner) it
     * hits starts to be caught unless CaptureEvent.StartCapture is cancelled, and otherwise the ball drops where it hit.
     */
    private static void catchAt(Host host, Vec3 at) {
        ServerPlayer player = host.server.player;
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity(EMPTY_BALL, player.level());
        ball.moveTo(at.x, at.y + 0.5, at.z);
        player.level().addFreshEntity(ball);
        Entity hit = player.level().getEntities(null, new AABB(at, at).inflate(0.5), entity -> entity != ball && entity != player)
                .stream().findFirst().orElse(null);
        String what = "Dev's Poké Ball hit " + (hit == null ? "the ground" : "entity " + hit.getId());
        if (Pixelmon.EVENT_BUS.post(new PokeBallImpactEvent(ball, hit)).isCanceled() || !(hit instanceof PixelmonEntity wild)
                || wild.getOwner() != null) {
            Host.log("[server] " + what + ": nothing to catch, the ball drops");
        } else if (Pixelmon.EVENT_BUS.post(new CaptureEvent.StartCapture(player, wild.getPokemon())).isCanceled()) {
            Host.log("[server] " + what + ": the capture was refused, the ball drops");
        } else {
            ball.discard();
            Host.log("[server] " + what + ": the capture of " + wild.getPokemon().getSpecies().getName() + " starts");
        }
    }

    /**
     * Pixelmon's server uses the bag item Dev chose and takes one from his inventory: a ball is thrown at the wild one; on
     * his Pokémon a revive brings a fainted one back (at half its health, a max revive or revival herb at full), an ether or
     * a leppa berry gives 10 PP back to the chosen move (a max ether all), a potion heals 20 HP. The client is told the
     * Pokémon's health and moves; his inventory menu's sync sends the slot (whose count its bag lists).
     */
    private static void useItem(Host host, UseBagItemBattleAction use) {
        ServerPlayer player = host.server.player;
        Item item = use.item.getItem();
        Pokemon pokemon = PlayerPartyStorage.of(player).find(use.target);
        int slot = 0;
        while (slot < player.getInventory().getContainerSize() && (player.getInventory().getItem(slot).isEmpty()
                || player.getInventory().getItem(slot).getItem() != item)) {
            slot++;
        }
        if (slot == player.getInventory().getContainerSize() || pokemon == null) {
            return;
        }
        player.getInventory().getItem(slot).shrink(1);
        String used = "[server] battle " + battle.battleIndex() + ": Dev used " + BuiltInRegistries.ITEM.getKey(item).getPath();
        battle.broadcastPacket(new BattleMessagePacket(Component.literal("Dev used ").append(use.item.getHoverName()).append("!")));
        if (item instanceof PokeBallItem) {
            Host.log(used + " on wild " + battle.participants().get(1).controlledPokemon.get(0).getSpecies().getName());
            catchAt(host, battle.participants().get(1).getEntity().position());
            return;
        }
        int max = pokemon.getMaxHealth();
        String pp = "";
        if (item instanceof ReviveItem) {
            pokemon.setHealth(pokemon.isFainted() ? item == ItemRegistration.REVIVE.value() ? max / 2 : max : pokemon.getHealth());
        } else if (use.moveSlot >= 0 && use.moveSlot < pokemon.getMoveset().size()) {
            Attack attack = pokemon.getMoveset().get(use.moveSlot);
            int left = item == ItemRegistration.MAX_ETHER.value() ? attack.getMaxPP() : Math.min(attack.getMaxPP(), attack.getPP() + 10);
            pokemon.getMoveset().set(use.moveSlot, new Attack(attack.getMove(), left, attack.getMaxPP()));
            pp = ", " + attack.getMove().getAttackName() + " PP " + left + "/" + attack.getMaxPP();
        } else {
            pokemon.setHealth(Math.min(max, pokemon.getHealth() + 20));
        }
        PixelmonClientData told = new PixelmonClientData(pokemon);
        ClientBattleManager manager = ClientProxy.battleManager;
        manager.fullOurPokemon.replaceAll(data -> data.pokemonUUID.equals(told.pokemonUUID) ? told : data);
        manager.handlePokemonBattleData(new PixelmonClientData[] {told}, false);
        Host.log(used + " on " + pokemon.getSpecies().getName() + ": health " + pokemon.getHealth() + "/" + max + pp);
    }

    /** Pixelmon's server puts on the key item Dev chose (or takes his off) when he owns it; his client reads the worn one. */
    private static void setMegaItem(ServerPlayer player, EnumMegaItem item) {
        EnumMegaItemsUnlocked owned = EntityPlayerExtension.getPlayerMegaItemsUnlocked(player);
        if (item == EnumMegaItem.None || item.canMega() && owned.canMega() || item.canDynamax() && owned.canDynamax()
                || item.canTerastallize() && owned.canTerastallize()) {
            EntityPlayerExtension.MEGA_ITEMS.put(player.getUUID(), item);
            Host.log("[server] Dev wears " + item);
        }
    }

    /** Pixelmon's server releases the Pokémon at the party position the client names: out of the party, and the client's copy. */
    private static void release(Host host, ServerTrashPacket trash) {
        PlayerPartyStorage party = PlayerPartyStorage.of(host.server.player);
        Pokemon pokemon = party.get(trash.position);
        if (trash.position.box != -1 || pokemon == null || !pokemon.getUUID().equals(trash.pokemon.getUUID())) {
            return;
        }
        party.set(trash.position, null);
        ClientStorageManager.party().set(trash.position, null);
        Host.log("[server] Dev released " + pokemon.getSpecies().getName() + " from party slot " + trash.position.order);
    }

    /** The client gets its copy of the server's new entity, with the same id. */
    private static void mirror(Host host, PixelmonEntity entity) {
        PixelmonEntity copy = new PixelmonEntity(host.minecraft.level, entity.getPokemon());
        copy.setId(entity.getId());
        copy.setOwnerUUID(entity.getOwnerUUID());
        copy.setPixelmonScale(entity.getPixelmonScale());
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
        Host.log("[server] battle " + ended.battleIndex() + " ended: " + cause);
    }
}

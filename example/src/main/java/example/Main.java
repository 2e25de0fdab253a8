/*
 * Starts the example host: boots the mods in the build with the game server's hand-ins in place,
 * prints what they registered, then reads the host's commands from standard input.
 */
package example;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import host.Host;
import local.irochionline.capture.CaptureAim;
import local.irochionline.client.MapSourceSync;
import local.irochionline.client.WarpTransitionSync;
import local.irochionline.dialogue.NpcDialogue;
import local.irochionline.hud.HudBanner;
import local.irochionline.paint.PaintNet;
import local.irochionline.race.RaceFeed;
import local.irochionline.screen.ChatChannelState;
import local.irochionline.screen.ChatImages;
import local.irochionline.screen.UiAudio;
import local.irochionline.screen.lifecycle.UiWarmup;

import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public final class Main {
    public static final CaptureServer CAPTURE = new CaptureServer();
    public static final MenuServer MENUS = new MenuServer();
    public static final PaintServer PAINT = new PaintServer();

    private Main() {
    }

    /** The host, booted once, with the hand-ins the game server gives the mods. */
    public static Host start() {
        RaceFeed.server = new RaceServer();
        MapSourceSync.server = new MapServer();
        ChatImages.server = new ChatImageServer();
        ChatChannelState.selector = (player, channel) ->
                Host.log("[server] " + player.getScoreboardName() + " selects chat channel " + channel);
        CaptureAim.answerer = CAPTURE;
        UiWarmup.opener = MENUS::reopen;
        PaintNet.server = PAINT;
        // Pixelmon is loaded before the server starts: its parts are in place for the start's join and first resource reload.
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> BattleServer.register(Host.get()));
        Host host = Host.get();
        PixelmonServer.register(host);
        BattleServer.register(host);
        BattleFeedServer.register(host);
        FieldServer.register(host);
        VisualServer.register(host);
        RideServer.register(host);
        TowerServer.register(host);
        host.server.commands.put("captureodds", CAPTURE::command);
        // Minecraft's /kill <target>, for a player by name or an entity by its id (the host's selector): LivingEntity.kill's
        // hurt of generic kill damage without limit.
        host.server.commands.put("kill", (player, line) -> {
            String target = line.split(" ")[1];
            Entity entity = target.equals(player.getScoreboardName()) ? player : player.level().getEntity(Integer.parseInt(target));
            if (entity instanceof LivingEntity living) living.hurt(player.level().damageSources().genericKill(), Float.MAX_VALUE);
            Host.log("[server] Killed " + target + ": health " + (entity instanceof LivingEntity living ? living.getHealth() : 0));
        });
        // The game server's warp: the shutter closes on begin and opens once the new level is ready; then Dev arrives.
        host.calls.put("warp", rest -> {
            if (rest.equals("ready")) {
                WarpTransitionSync.ready(host.server.player);
            } else {
                WarpTransitionSync.begin(host.server.player);
                WarpTransitionSync.deferUntilOpened(host.server.player, () ->
                        Host.log("[server] " + host.server.player.getScoreboardName() + " arrives: the shutter opened"));
            }
        });
        // The game server's banner (as field.Fight sends it): title|subtitle[|line|title colour|subtitle colour|in|stay|out].
        host.calls.put("banner", rest -> {
            String[] f = Arrays.copyOf(rest.split("\\|", -1), 8);
            HudBanner.send(host.server.player, 0, f[0], f[1] == null ? "" : f[1], f[2] == null ? "" : f[2],
                    f[3] == null ? -1 : Integer.decode(f[3]), f[4] == null ? -1 : Integer.decode(f[4]),
                    f[5] == null ? 5 : Integer.parseInt(f[5]), f[6] == null ? 40 : Integer.parseInt(f[6]),
                    f[7] == null ? 15 : Integer.parseInt(f[7]));
        });
        // The game server turns Dev's UI click sound on or off (sent only while Dev's client has the channel).
        host.calls.put("uiaudio", rest -> {
            boolean enabled = rest.strip().equals("on");
            UiAudio.sync(host.server.player, enabled);
            Host.log("[server] UiAudio.sync " + host.server.player.getScoreboardName() + " " + enabled
                    + (UiAudio.supported(host.server.player) ? "" : ": no channel, nothing sent"));
        });
        // The game server's NPC talk: title|page|page...; the action runs once Dev has read every page.
        host.calls.put("talk", rest -> {
            String[] f = rest.split("\\|");
            NpcDialogue.open(host.server.player, f[0], List.of(f).subList(1, f.length),
                    () -> Host.log("[server] " + host.server.player.getScoreboardName() + " finished talking to " + f[0]));
        });
        // The game server's container menus: open <type> <rows> <title json>, item <slot> <item> [count], title <json>, close.
        host.calls.put("menu", rest -> MENUS.call(host.server.player, rest));
        // The game server opens an easel session: width height (blocks).
        host.calls.put("paint", rest -> {
            String[] f = rest.split("\\s+");
            PAINT.open(host.server.player, Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        });
        // Another player's entity appears in the client's level: uuid x y z (by their Tab list name).
        host.calls.put("spawn", rest -> {
            String[] f = rest.split("\\s+");
            UUID id = UUID.fromString(f[0]);
            RemotePlayer player = new RemotePlayer(host.minecraft.level, host.minecraft.getConnection().getPlayerInfo(id).getProfile());
            player.moveTo(Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]));
            host.minecraft.level.addEntity(player);
            Host.log("[net] S->C add_entity " + player.getId() + " player " + player.getScoreboardName());
        });
        // The server dresses a player in the client's level (Dev or one spawned): name head|chest|legs|feet <item>;
        // name cape <texture> gives the player's skin a cape.
        host.calls.put("wear", rest -> {
            String[] f = rest.split("\\s+");
            Player player = host.minecraft.level.players().stream().filter(p -> p.getScoreboardName().equals(f[0])).findFirst()
                    .orElseThrow();
            if (f[1].equals("cape")) {
                host.minecraft.getSkinManager().giveCape(player.getGameProfile(), ResourceLocation.parse(f[2]));
                Host.log("[host] " + f[0] + "'s skin has the cape " + f[2]);
                return;
            }
            EquipmentSlot slot = EquipmentSlot.valueOf(f[1].toUpperCase(Locale.ROOT));
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(f[2])));
            if (player == host.minecraft.player) host.server.player.setItemSlot(slot, stack.copy());
            player.setItemSlot(slot, stack);
            Host.log("[net] S->C set_equipment " + player.getId() + " " + f[1] + " " + BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slot).getItem()));
        });
        return host;
    }

    public static void main(String[] args) throws IOException {
        start().run(System.in);
    }
}

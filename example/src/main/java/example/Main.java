/*
 * Starts the example host: boots the mods in the build with the game server's hand-ins in place,
 * prints what they registered, then reads the host's commands from standard input.
 */
package example;

import java.io.IOException;

import host.Host;
import local.irochionline.capture.CaptureAim;
import local.irochionline.client.MapSourceSync;
import local.irochionline.client.WarpTransitionSync;
import local.irochionline.race.RaceFeed;
import local.irochionline.screen.ChatChannelState;
import local.irochionline.screen.ChatImages;

public final class Main {
    public static final CaptureServer CAPTURE = new CaptureServer();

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
        Host host = Host.get();
        host.server.commands.put("captureodds", CAPTURE::command);
        // The game server's warp: the shutter closes on begin and opens once the new level is ready.
        host.calls.put("warp", rest -> {
            if (rest.equals("ready")) WarpTransitionSync.ready(host.server.player);
            else WarpTransitionSync.begin(host.server.player);
        });
        return host;
    }

    public static void main(String[] args) throws IOException {
        start().run(System.in);
    }
}

/*
 * The game server's race hand-in (RaceFeed.Server), as the host plays it: a player who asks to
 * watch a race screen is logged; the race itself is the host's to send (race_course, race_racers,
 * race_card).
 */
package example;

import host.Host;
import local.irochionline.race.RaceFeed;
import net.minecraft.server.level.ServerPlayer;

public final class RaceServer implements RaceFeed.Server {
    @Override
    public void watch(ServerPlayer viewer, int screen) {
        Host.log("[server] " + viewer.getScoreboardName() + " watches race screen " + screen);
    }
}

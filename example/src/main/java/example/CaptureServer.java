/*
 * The game server's capture odds hand-in (CaptureAim.Answerer), as the host plays it: an aim is
 * logged and answered with the odds set for that entity (by the tests, or by the host's
 * `/captureodds <entity> <kind> <permille> [captured] [note]`); an entity with none set gets none.
 */
package example;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import host.Host;
import local.irochionline.capture.CaptureAim;
import net.minecraft.server.level.ServerPlayer;

public final class CaptureServer implements CaptureAim.Answerer {
    public final Map<Integer, CaptureAim.Odds> odds = new ConcurrentHashMap<>();

    @Override
    public CaptureAim.Odds answer(ServerPlayer player, int entityId) {
        Host.log("[server] " + player.getScoreboardName() + " aims at entity " + entityId);
        return odds.get(entityId);
    }

    /** The command line `captureodds <entity> <kind> <permille> [captured] [note]`. */
    void command(ServerPlayer player, String line) {
        String[] words = line.split("\\s+");
        int entity = Integer.parseInt(words[1]);
        odds.put(entity, new CaptureAim.Odds(entity, Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                words.length > 4 && Boolean.parseBoolean(words[4]), words.length > 5 ? Integer.parseInt(words[5]) : CaptureAim.NOTE_NONE));
    }
}

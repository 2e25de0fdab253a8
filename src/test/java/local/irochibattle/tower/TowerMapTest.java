/*
 * TowerMap, the JourneyMap plugin: the host's JourneyMap finds it by its annotation and initialises it; in a tower
 * dimension it turns the minimap on and masks the tower's map but a hole around Dev, and outside it closes the hole.
 */
package local.irochibattle.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Main;
import host.Host;
import journeymap.client.JourneymapClient;

import org.junit.jupiter.api.Test;

class TowerMapTest {
    private static final Host HOST = Main.start();

    @Test
    void theTowerMapIsMaskedButAroundDev() {
        assertEquals("TowerMap", HOST.journeyMap.plugins.getFirst().getClass().getSimpleName());
        HOST.calls.get("tower").accept("equip swinub");
        HOST.travel("pixelmon_server:tower_2");
        HOST.tick(3);
        assertTrue(HOST.journeyMap.minimap);
        assertEquals(false, JourneymapClient.getInstance().getWaypointProperties().renderWaypoints.get());
        assertTrue(Host.LOG.contains("[journeymap] shows irochibattle polygon in pixelmon_server:tower_2 (4 points, 1 holes, zoom 0..16384, order 2147483647)"));
        HOST.travel("minecraft:overworld");
        HOST.tick(2);
        assertTrue(!HOST.journeyMap.minimap && Host.LOG.getLast().contains("tower_2 (4 points, 0 holes"), Host.LOG.getLast());
        assertEquals(true, JourneymapClient.getInstance().getWaypointProperties().renderWaypoints.get());
    }
}

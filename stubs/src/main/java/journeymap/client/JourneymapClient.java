/* Stand-in for JourneyMap's client core: its settings groups, whose public fields are settings read and set by name. */
package journeymap.client;

import host.Host;

public final class JourneymapClient {
    private static final JourneymapClient INSTANCE = new JourneymapClient();

    private final WaypointProperties waypointProperties = new WaypointProperties();
    private final FullMapProperties fullMapProperties = new FullMapProperties();

    public static JourneymapClient getInstance() {
        return INSTANCE;
    }

    public WaypointProperties getWaypointProperties() {
        return waypointProperties;
    }

    public FullMapProperties getFullMapProperties() {
        return fullMapProperties;
    }

    /** One setting: its value, which a set logs. */
    public static final class Setting {
        private final String name;
        private Object value;

        Setting(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public Object get() {
            return value;
        }

        public void set(Object value) {
            this.value = value;
            Host.log("[journeymap] " + name + " = " + value);
        }
    }

    public static final class WaypointProperties {
        public final Setting renderWaypoints = new Setting("renderWaypoints", true);
    }

    public static final class FullMapProperties {
        public final Setting showPlayerLoc = new Setting("showPlayerLoc", true);
        public final Setting showMouseLoc = new Setting("showMouseLoc", true);
    }
}

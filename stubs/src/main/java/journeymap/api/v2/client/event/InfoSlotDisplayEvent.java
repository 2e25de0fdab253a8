/* Stand-in for JourneyMap's InfoSlotDisplayEvent: the minimap's info slots by key, about to be shown; listeners may drop some. */
package journeymap.api.v2.client.event;

import java.util.Map;

public class InfoSlotDisplayEvent {
    private final Map<String, String> infoSlotMap;

    public InfoSlotDisplayEvent(Map<String, String> infoSlotMap) {
        this.infoSlotMap = infoSlotMap;
    }

    public Map<String, String> getInfoSlotMap() {
        return infoSlotMap;
    }
}

/* Stand-in for Epic Fight's StaticAnimation: an animation known by its registry name and numeric id. */
package local.irochibattle.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.List;

public class StaticAnimation {
    private static final List<StaticAnimation> BY_ID = new ArrayList<>();

    private final int id;
    private final String registryName;

    public StaticAnimation(String registryName) {
        this.registryName = registryName;
        this.id = BY_ID.size();
        BY_ID.add(this);
    }

    /** The animation with this id, or null. */
    public static StaticAnimation byId(int id) {
        return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null;
    }

    public int getId() {
        return id;
    }

    public String getRegistryName() {
        return registryName;
    }
}

/* Stand-in for Epic Fight's EpicFightCameraAPI: the client's Epic Fight camera, which outlines entities in a colour of its choice. */
package local.irochibattle.epicfight.api.client.camera;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class EpicFightCameraAPI {
    private static final EpicFightCameraAPI INSTANCE = new EpicFightCameraAPI();
    /** Outline colour of an entity without its own, packed RGB. */
    private static final int WHITE = 0xFFFFFF;

    private final Map<Entity, Integer> outlineColors = new WeakHashMap<>();

    public static EpicFightCameraAPI getInstance() {
        return INSTANCE;
    }

    /** The packed RGB colour the entity's outline is drawn in. */
    public int outlineColor(Entity entity) {
        return outlineColors.getOrDefault(entity, WHITE);
    }

    public void setOutlineColor(Entity entity, int color) {
        outlineColors.put(entity, color);
    }
}

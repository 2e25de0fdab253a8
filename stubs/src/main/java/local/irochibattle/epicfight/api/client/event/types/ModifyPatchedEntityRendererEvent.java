/* Stand-in for Epic Fight's renderer-registry event: the patched renderers by entity type, which listeners may modify. */
package local.irochibattle.epicfight.api.client.event.types;

import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class ModifyPatchedEntityRendererEvent {
    private final Map<EntityType<?>, Object> renderers;

    public ModifyPatchedEntityRendererEvent(Map<EntityType<?>, Object> renderers) {
        this.renderers = renderers;
    }

    /** The patched renderer of the entity type, or null. */
    public Object get(EntityType<?> type) {
        return renderers.get(type);
    }
}

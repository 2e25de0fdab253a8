/* Stand-in for Epic Fight's EpicFightClientEventHooks: the client-side Epic Fight events. */
package local.irochibattle.epicfight.api.client.event;

import local.irochibattle.epicfight.api.client.event.types.ModifyPatchedEntityRendererEvent;
import local.irochibattle.epicfight.api.event.EventHook;

public final class EpicFightClientEventHooks {
    private EpicFightClientEventHooks() {
    }

    public static final class Registry {
        /** The patched entity renderers were made; listeners may add layers to them. */
        public static final EventHook<ModifyPatchedEntityRendererEvent> MODIFY_PATCHED_ENTITY = new EventHook<>();

        private Registry() {
        }
    }
}

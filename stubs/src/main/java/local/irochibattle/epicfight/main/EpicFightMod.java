/*
 * Stand-in for the bundled Epic Fight mod's main class: built by IrochiBattle with the mod bus and container, it
 * registers its animator payload, whose client handler plays the animation on the entity's patch.
 */
package local.irochibattle.epicfight.main;

import local.irochibattle.epicfight.network.server.SPAnimatorControl;
import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class EpicFightMod {
    private final ModContainer container;

    public EpicFightMod(IEventBus modBus, ModContainer container) {
        this.container = container;
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1").optional()
                .playToClient(SPAnimatorControl.TYPE, SPAnimatorControl.CODEC, (packet, ctx) -> play(packet)));
    }

    public ModContainer getContainer() {
        return container;
    }

    private static void play(SPAnimatorControl packet) {
        Minecraft minecraft = Minecraft.getInstance();
        LivingEntityPatch<?> patch = minecraft.level == null ? null : EpicFightCapabilities.getEntityPatch(
                minecraft.level.getEntity(packet.getEntityId()), LivingEntityPatch.class);
        if (patch != null && packet.getAnimation() != null) {
            patch.playAnimation(packet.getAnimation());
        }
    }
}

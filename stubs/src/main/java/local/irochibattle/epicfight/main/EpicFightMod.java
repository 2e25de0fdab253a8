/*
 * Stand-in for the bundled Epic Fight mod's main class: built by IrochiBattle with the mod bus and container, it
 * registers its animator payload, whose client handler plays the animation on the entity's patch, and ticks each
 * server player's patch in Epic Fight mode.
 */
package local.irochibattle.epicfight.main;

import local.irochibattle.epicfight.network.server.SPAnimatorControl;
import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import local.irochibattle.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

import java.util.Map;

import local.irochibattle.epicfight.api.client.event.EpicFightClientEventHooks;
import local.irochibattle.epicfight.api.client.event.types.ModifyPatchedEntityRendererEvent;
import local.irochibattle.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import local.irochibattle.epicfight.client.renderer.patched.layer.PatchedArmorLayer;
import local.irochibattle.epicfight.client.renderer.patched.layer.PatchedCapeLayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class EpicFightMod {
    private final ModContainer container;

    public EpicFightMod(IEventBus modBus, ModContainer container) {
        this.container = container;
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1").optional()
                .playToClient(SPAnimatorControl.TYPE, SPAnimatorControl.CODEC, (packet, ctx) -> play(packet)));
        if (FMLEnvironment.dist == Dist.CLIENT) patchedRenderers(modBus);
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> event.getServer().getPlayerList().getPlayers()
                .forEach(player -> EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class).tick()));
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

    /** The patched player renderer, made with the vanilla renderers' layers. */
    public static final PatchedLivingEntityRenderer PLAYER_RENDERER = new PatchedLivingEntityRenderer();

    /**
     * Once the vanilla renderers have their layers, the patched player renderer gets Epic Fight's own armour and cape
     * layers, then listeners may modify the patched renderers; a player whose patch has an armature is then drawn on its
     * patched model instead of the vanilla one.
     */
    private static void patchedRenderers(IEventBus modBus) {
        modBus.addListener(EntityRenderersEvent.AddLayers.class, event -> {
            PLAYER_RENDERER.addPatchedLayerAlways(HumanoidArmorLayer.class, new PatchedArmorLayer<>());
            PLAYER_RENDERER.addPatchedLayerAlways(CapeLayer.class, new PatchedCapeLayer());
        });
        modBus.addListener(EntityRenderersEvent.AddLayers.class, event -> EpicFightClientEventHooks.Registry.MODIFY_PATCHED_ENTITY
                .post(new ModifyPatchedEntityRendererEvent(Map.of(EntityType.PLAYER, PLAYER_RENDERER))));
        NeoForge.EVENT_BUS.addListener(RenderPlayerEvent.Pre.class, event -> {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getEntity(), LivingEntityPatch.class);
            if (patch != null && patch.getArmature() != null) {
                event.setCanceled(true);
                PLAYER_RENDERER.render(event.getEntity(), patch, event.getRenderer(), event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), event.getPartialTick());
            }
        });
    }
}

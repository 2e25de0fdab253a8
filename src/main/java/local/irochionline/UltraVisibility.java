/*
 * On the client in the "pixelmon:ultra_space" dimension, pushes terrain fog farther out. The new
 * distance follows the render distance. It leaves fog alone when the camera is in a fluid or its
 * entity is blinded or darkened. Lowest priority with receiveCanceled lets it run after other fog
 * handlers, even ones that cancelled the event.
 */
package local.irochionline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class UltraVisibility {
    private UltraVisibility() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void fog(ViewportEvent.RenderFog event) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !minecraft.level.dimension().location().toString().equals("pixelmon:ultra_space")) return;
        if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getCamera().getFluidInCamera() != FogType.NONE) return;
        if (event.getCamera().getEntity() instanceof LivingEntity entity
                && (entity.hasEffect(MobEffects.BLINDNESS) || entity.hasEffect(MobEffects.DARKNESS))) return;
        // 현재 렌더 거리에서 안개 거리를 계산해 32~64 블록 사이로 제한한다.
        float desired = Math.min(64, Math.max(32, minecraft.options.getEffectiveRenderDistance() * 16));
        // At 2 chunks the target is 32 blocks, and at 8 chunks it is 128, capped to 64. Fog
        // already at least that far is left as it is.
        if (event.getFarPlaneDistance() >= desired) return;
        // Keeps the near plane at 12 or more and one block short of the far plane.
        event.setNearPlaneDistance(Math.min(desired - 1.0F, Math.max(12.0F, event.getNearPlaneDistance())));
        event.setFarPlaneDistance(desired);
        // Cancelling the event makes the changed distances take effect.
        event.setCanceled(true);
    }
}

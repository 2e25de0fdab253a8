/*
 * Gives access to the boss overlay's full set of boss bars, keyed by UUID.
 */
package local.irochionline.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** 복수 보스바를 관리하는 오버레이에서 전체 집합에 접근. */
@Mixin(BossHealthOverlay.class)
public interface BossOverlayAccess {
    /**
     * The accessor returns the field itself, so changes to the map affect the overlay.
     */
    @Accessor("events")
    Map<UUID, LerpingBossEvent> irochiOnline$events();
}

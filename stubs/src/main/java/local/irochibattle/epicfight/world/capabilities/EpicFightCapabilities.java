/*
 * Stand-in for Epic Fight's EpicFightCapabilities: the Epic Fight patch of each living entity, made on first ask
 * (server players, client players and other living entities each get their kind).
 */
package local.irochibattle.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;

import local.irochibattle.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import local.irochibattle.epicfight.world.capabilities.entitypatch.HurtableEntityPatch;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import local.irochibattle.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EpicFightCapabilities {
    private static final Map<Entity, HurtableEntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {
    }

    /** The entity's patch if it is of the given kind; null for no entity, a non-living one or another kind. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        HurtableEntityPatch<?> patch = PATCHES.computeIfAbsent(living, e -> create(living));
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    private static HurtableEntityPatch<?> create(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return new ServerPlayerPatch(player);
        } else if (entity instanceof AbstractClientPlayer player) {
            return new AbstractClientPlayerPatch<>(player);
        }
        return new LivingEntityPatch<>(entity);
    }
}

/*
 * Widens the two ride checks in mobInteract so Pokémon whose form RideRegistry lists as rideable
 * can be mounted by players that CobblemonNetwork can reach. Both redirects keep the original
 * answer and only add a second way to pass.
 */
package local.irochibattle.cobble.mixin;

import com.pixelmonmod.pixelmon.api.config.RidingConfig;
import com.pixelmonmod.pixelmon.api.pokemon.species.parameters.Movement;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractInteractionsEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.cobble.CobblemonNetwork;
import local.irochibattle.cobble.ride.RideRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(AbstractInteractionsEntity.class)
public abstract class AbstractInteractionsEntityRideMixin {
    /**
     * Each redirect handler receives the redirected call's receiver plus mobInteract's own player
     * and hand arguments. The original isRideable result short-circuits, so the extra check runs
     * only when it is false.
     */
    @Redirect(method = "mobInteract", at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/api/pokemon/species/parameters/Movement;isRideable()Z", remap = false))
    private boolean irochibattle$cobblemonRideable(Movement movement, Player player, InteractionHand hand) {
        return movement.isRideable() || irochibattle$cobblemonOnly(player);
    }

    @Redirect(method = "mobInteract", at = @At(value = "INVOKE", target = "Lcom/pixelmonmod/pixelmon/api/config/RidingConfig;isLandMount()Z", remap = false))
    private boolean irochibattle$cobblemonLandMount(RidingConfig config, Player player, InteractionHand hand) {
        return config.isLandMount() || irochibattle$cobblemonOnly(player);
    }

    @Unique
    private boolean irochibattle$cobblemonOnly(Player player) {
        // Every condition must hold: the entity is a PixelmonEntity, its form is rideable, and the
        // player is a ServerPlayer. A client-side call therefore always yields false here.
        return (Object)this instanceof PixelmonEntity entity
                && RideRegistry.rideable(entity.getForm())
                && player instanceof ServerPlayer serverPlayer
                && CobblemonNetwork.canReceive(serverPlayer);
    }
}

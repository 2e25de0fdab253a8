/*
 * Rebuilds a client Pixelmon entity's bounding box from its species form dimensions. The size
 * factor is 1.3 when the graphics config scales models up, otherwise 1.0, and is multiplied by the
 * entity's Pixelmon scale and scale factor.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractBaseEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = AbstractClientEntity.class, remap = false)
public abstract class PokemonSizeMixin extends AbstractBaseEntity {
    protected PokemonSizeMixin(EntityType<? extends AbstractBaseEntity> entityType, Level world) {
        super(entityType, world);
    }

    @Override
    protected AABB makeBoundingBox() {
        AbstractClientEntity entity = (AbstractClientEntity) (Object) this;
        // The form is looked up only once a Pokemon is attached; without one, stats stays null and
        // the size becomes 0.
        Stats stats = entity.getPokemon() == null ? null : entity.getForm();
        // For example, with scale-up on, a Pixelmon scale of 1.0 and a scale factor of 0.5, the
        // size is 1.3 × 1.0 × 0.5 = 0.65.
        float size = stats == null ? 0.0f : (PixelmonConfigProxy.getGraphics().isScaleModelsUp() ? 1.3f : 1.0f)
                * entity.getPixelmonScale() * entity.getScaleFactor();
        // stats is non-null whenever size is above 0, because a null stats gives 0. A zero,
        // negative or NaN size falls back to the inherited box.
        return size > 0 ? stats.getDimensions().createBoundingBox(this, size) : super.makeBoundingBox();
    }
}

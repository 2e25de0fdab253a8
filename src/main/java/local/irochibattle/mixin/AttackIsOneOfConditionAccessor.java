/*
 * Reads the private list of resource locations held by the interaction condition, by its field
 * name as written, since the target is not a remapped Minecraft class.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.npc.interaction.condition.type.pokemon.attack.AttackIsOneOfInteractionCondition;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the attacks the condition checks against.
 */
@Mixin(value = AttackIsOneOfInteractionCondition.class, remap = false)
public interface AttackIsOneOfConditionAccessor {

    @Accessor(value = "attacks", remap = false)
    List<ResourceLocation> irochiBattle$attacks();
}

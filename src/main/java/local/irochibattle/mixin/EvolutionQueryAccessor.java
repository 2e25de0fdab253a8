/*
 * Lets outside code read the private state of a Pixelmon EvolutionQuery: its player, Pokemon,
 * evolution kind and stage. It can also overwrite the tick counter and call the query's private
 * accept and tick steps directly. Remap is off throughout, so every name is matched exactly as
 * written against the unmapped Pixelmon class.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;
import com.pixelmonmod.pixelmon.entities.pixelmon.helpers.EvolutionQuery;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** EvolutionQuery 의 private 필드와 메서드 접근자. */
@Mixin(value = EvolutionQuery.class, remap = false)
public interface EvolutionQueryAccessor {

    @Accessor(value = "player", remap = false)
    ServerPlayer irochiBattle$player();

    @Accessor(value = "pokemon", remap = false)
    Pokemon irochiBattle$pokemon();

    @Accessor(value = "normalEvolution", remap = false)
    boolean irochiBattle$normal();

    @Accessor(value = "stage", remap = false)
    EvolutionStage irochiBattle$stage();

    /**
     * The tick counter has only a setter here, so callers can overwrite it but not read it back.
     */
    @Accessor(value = "ticks", remap = false)
    void irochiBattle$setTicks(int ticks);

    @Invoker(value = "accept", remap = false)
    void irochiBattle$accept();

    @Invoker(value = "tick", remap = false)
    void irochiBattle$tick();
}

/*
 * Names transient ride behaviour states that are stored as single bits, each flag shifting by its
 * bit.
 */
package local.irochibattle.cobble.entity.pokemon

/**
 * Transient behaviour flags bit-packed into [RideData.behaviourFlags].
 *
 * Each flag's [bit] is `ordinal + 1`.
 */
enum class PokemonBehaviourFlag {
    LOOKING,
    EXCITED,
    FLYING,
    PASTURE_CONFLICT,
    ;

    val bit: Int = ordinal + 1
}

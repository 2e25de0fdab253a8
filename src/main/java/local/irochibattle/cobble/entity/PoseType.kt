/*
 * Poses a ridden Pokémon takes; the flying ones show its flying model.
 */
package local.irochibattle.cobble.entity

enum class PoseType {
    NONE,
    STAND,
    WALK,
    HOVER,
    FLY,
    SWIM,
    FLOAT,
    ;

    companion object {
        @JvmField val FLYING_POSES = setOf(HOVER, FLY)
    }
}

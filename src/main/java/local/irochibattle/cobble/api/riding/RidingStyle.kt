/*
 * The ways a Pokémon can be ridden: on land, in water or in the air.
 */
package local.irochibattle.cobble.api.riding

enum class RidingStyle {
    LAND,
    LIQUID,
    AIR,
}

/*
 * The stats a ride's settings give a range for.
 */
package local.irochibattle.cobble.api.riding.stats

enum class RidingStat {
    SPEED,
    ACCELERATION,
    SKILL,
    JUMP,
    STAMINA,
}

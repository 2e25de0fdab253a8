/*
 * Which side owns a piece of riding state: the client that drives, the server, or both.
 */
package local.irochibattle.cobble.api.riding.behaviour

enum class Side {
    CLIENT,
    SERVER,
    BOTH,
}

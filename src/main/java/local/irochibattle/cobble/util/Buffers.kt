/*
 * Buffer codecs for riding data: optional expressions as their source text, and stat ranges as
 * ordinal, first and last.
 */
package local.irochibattle.cobble.util

import com.quanefen.molang.Expression

import local.irochibattle.cobble.api.riding.stats.RidingStat

import net.minecraft.network.FriendlyByteBuf

/**
 * Writes a presence flag and then, only when present, the expression's source text, so the reader
 * parses that text again.
 */
fun FriendlyByteBuf.writeNullableExpression(expression: Expression?) {
    writeBoolean(expression != null)
    if (expression != null) writeUtf(expression.originalString)
}

fun FriendlyByteBuf.readNullableExpression(): Expression? = if (readBoolean()) asExpression(readUtf()) else null

/**
 * The entry count comes first, then stat ordinal, range first and range last for each entry; only
 * the inclusive endpoints are written.
 */
fun FriendlyByteBuf.writeRidingStats(stats: Map<RidingStat, IntRange>) {
    writeVarInt(stats.size)
    stats.forEach { (stat, range) ->
        writeVarInt(stat.ordinal)
        writeVarInt(range.first)
        writeVarInt(range.last)
    }
}

/**
 * Reads ordinals back through RidingStat.entries, so both sides need the same enum order. For
 * example, entry bytes 2, 3, 7 give entries[2] mapped to 3..7.
 */
fun FriendlyByteBuf.readRidingStats(): Map<RidingStat, IntRange> {
    val stats = HashMap<RidingStat, IntRange>()
    repeat(readVarInt()) {
        stats[RidingStat.entries[readVarInt()]] = readVarInt()..readVarInt()
    }
    return stats
}

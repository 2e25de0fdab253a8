/*
 * Buffer codecs the ride packets share: vectors, optional rotation matrices and raw state bytes.
 */
package local.irochibattle.cobble.net.messages

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.world.phys.Vec3

import org.joml.Matrix3f
import org.joml.Vector3f

fun FriendlyByteBuf.writeVector(vector: Vector3f) {
    writeFloat(vector.x)
    writeFloat(vector.y)
    writeFloat(vector.z)
}

fun FriendlyByteBuf.readVector() = Vector3f(readFloat(), readFloat(), readFloat())

fun FriendlyByteBuf.writeVec(vec: Vec3) {
    writeDouble(vec.x)
    writeDouble(vec.y)
    writeDouble(vec.z)
}

fun FriendlyByteBuf.readVec() = Vec3(readDouble(), readDouble(), readDouble())

/** A null matrix is written as a false flag; a matrix as its nine floats, column by column. */
fun FriendlyByteBuf.writeOrientation(matrix: Matrix3f?) {
    writeBoolean(matrix != null)
    if (matrix != null) FloatArray(9).also { matrix.get(it) }.forEach { writeFloat(it) }
}

fun FriendlyByteBuf.readOrientation(): Matrix3f? = if (readBoolean()) Matrix3f().set(FloatArray(9) { readFloat() }) else null

fun FriendlyByteBuf.writeData(data: ByteArray) {
    writeVarInt(data.size)
    writeBytes(data)
}

fun FriendlyByteBuf.readData() = ByteArray(readVarInt()).also { readBytes(it) }

/* Stand-in for Epic Fight's OpenMatrix4f: a 4x4 float matrix (column-major), identity when new. */
package local.irochibattle.epicfight.api.utils.math;

import org.joml.Matrix4f;

public class OpenMatrix4f {
    /** The sixteen values, column by column. */
    public final float[] values = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** Copies the matrix into {@code dest} and returns it. */
    public static Matrix4f exportToMojangMatrix(OpenMatrix4f matrix, Matrix4f dest) {
        return dest.set(matrix.values);
    }
}

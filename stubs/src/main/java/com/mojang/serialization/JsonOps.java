/* Stand-in for DataFixerUpper's JsonOps: names JSON as the form a Codec writes and reads. */
package com.mojang.serialization;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}

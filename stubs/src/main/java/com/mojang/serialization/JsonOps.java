/* Stand-in for DataFixerUpper's JsonOps: names JSON as the form a Codec writes and reads; other forms turn into it. */
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    /** JSON stays as it is; no other form is written from it. */
    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps instanceof JsonOps) {
            return (U) input;
        }
        throw new UnsupportedOperationException("JSON converts to JSON only");
    }
}

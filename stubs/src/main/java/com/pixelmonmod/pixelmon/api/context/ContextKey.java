/* Stand-in for Pixelmon's ContextKey: names a value kept in a StoredContext. */
package com.pixelmonmod.pixelmon.api.context;

public record ContextKey<T>(String name) {
}

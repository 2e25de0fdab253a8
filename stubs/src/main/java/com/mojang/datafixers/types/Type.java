/* Stand-in for DataFixerUpper's Type: the data type a block entity type names (here only carried). */
package com.mojang.datafixers.types;

public interface Type<A> {
}

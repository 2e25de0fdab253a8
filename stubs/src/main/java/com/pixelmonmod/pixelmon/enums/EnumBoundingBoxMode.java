/* Stand-in for Pixelmon's EnumBoundingBoxMode: how a Pokémon's bounding box meets others (none at all, or pushing them out). */
package com.pixelmonmod.pixelmon.enums;

public enum EnumBoundingBoxMode {
    None,
    Pushout
}

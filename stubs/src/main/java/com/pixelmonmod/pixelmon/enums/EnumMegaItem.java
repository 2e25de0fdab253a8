/* Stand-in for Pixelmon's EnumMegaItem: the item a player wears to mega evolve, dynamax or terastallize. */
package com.pixelmonmod.pixelmon.enums;

public enum EnumMegaItem {
    None,
    KeyStone,
    DynamaxBand,
    TeraOrb;

    public boolean canMega() {
        return this == KeyStone;
    }

    public boolean canDynamax() {
        return this == DynamaxBand;
    }

    public boolean canTerastallize() {
        return this == TeraOrb;
    }
}

/* Stand-in for Pixelmon's EnumMegaItemsUnlocked: which of mega evolution, dynamax and terastallization a player has unlocked. */
package com.pixelmonmod.pixelmon.enums;

public enum EnumMegaItemsUnlocked {
    None(false, false, false),
    Mega(true, false, false),
    Dynamax(false, true, false),
    Terastallize(false, false, true),
    All(true, true, true);

    private final boolean mega;
    private final boolean dynamax;
    private final boolean terastallize;

    EnumMegaItemsUnlocked(boolean mega, boolean dynamax, boolean terastallize) {
        this.mega = mega;
        this.dynamax = dynamax;
        this.terastallize = terastallize;
    }

    public boolean canMega() {
        return mega;
    }

    public boolean canDynamax() {
        return dynamax;
    }

    public boolean canTerastallize() {
        return terastallize;
    }
}

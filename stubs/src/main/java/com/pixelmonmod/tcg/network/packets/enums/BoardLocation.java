/* Stand-in for the TCG's BoardLocation: where a card lies on the board. */
package com.pixelmonmod.tcg.network.packets.enums;

public enum BoardLocation {
    ACTIVE("Active"),
    BENCH("Bench");

    private final String text;

    BoardLocation(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

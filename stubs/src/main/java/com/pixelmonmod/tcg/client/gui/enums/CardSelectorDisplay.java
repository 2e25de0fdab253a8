/* Stand-in for the TCG's CardSelectorDisplay: what a card selector asks for. */
package com.pixelmonmod.tcg.client.gui.enums;

public enum CardSelectorDisplay {
    SELECT("Select a card");

    private final String text;

    CardSelectorDisplay(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

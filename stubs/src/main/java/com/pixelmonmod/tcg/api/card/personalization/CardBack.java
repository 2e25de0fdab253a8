/* Stand-in for the TCG's CardBack: a card back design, by name. */
package com.pixelmonmod.tcg.api.card.personalization;

public class CardBack {
    private final String name;

    public CardBack(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

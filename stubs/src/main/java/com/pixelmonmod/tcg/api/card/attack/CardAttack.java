/* Stand-in for the TCG's CardAttack: an attack printed on a card, its text a translation key. */
package com.pixelmonmod.tcg.api.card.attack;

public class CardAttack {
    private final String text;

    public CardAttack(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

/* Stand-in for the TCG's CommonCardState: a card in a duel, its name a translation key. */
package com.pixelmonmod.tcg.duel.state;

public class CommonCardState {
    private final String name;

    public CommonCardState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

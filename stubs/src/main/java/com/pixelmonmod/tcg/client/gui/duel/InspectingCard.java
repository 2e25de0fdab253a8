/* Stand-in for the TCG's InspectingCard: the card a player looks at, with its title. */
package com.pixelmonmod.tcg.client.gui.duel;

import com.pixelmonmod.tcg.duel.state.CommonCardState;
import com.pixelmonmod.tcg.network.packets.enums.BoardLocation;

public class InspectingCard {
    public CommonCardState card;
    public BoardLocation location;
    public String title;

    public void set(CommonCardState card, boolean opponent, BoardLocation location, int index, boolean hidden, String title, boolean selectable) {
        this.card = card;
        this.location = location;
        this.title = title;
    }
}

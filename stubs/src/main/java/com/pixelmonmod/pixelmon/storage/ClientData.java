/* Stand-in for Pixelmon's ClientData: what the client knows of its player, set by Pixelmon's packets. */
package com.pixelmonmod.pixelmon.storage;

import java.math.BigDecimal;

public class ClientData {
    /** The player's balance; null until the server has sent it. */
    public static BigDecimal playerMoney;
    /** The mega item screen the server asked to open (0 key stone, 1 dynamax band), or -1. */
    public static int openMegaItemGui = -1;
}

/* Stand-in for Pixelmon's ClientData: what the client knows of its player, set by Pixelmon's packets. */
package com.pixelmonmod.pixelmon.storage;

import java.math.BigDecimal;

public class ClientData {
    /** The player's balance; null until the server has sent it. */
    public static BigDecimal playerMoney;
}

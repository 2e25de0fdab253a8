/* Stand-in for Pixelmon's ClientBattleManager: the client's side of the battle it is in. */
package com.pixelmonmod.pixelmon.client.gui.battles;

public class ClientBattleManager {
    public boolean battleEnded = true;
}

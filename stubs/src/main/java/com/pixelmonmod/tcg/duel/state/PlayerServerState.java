/* Stand-in for the TCG's PlayerServerState: one player's side of a duel on the server. */
package com.pixelmonmod.tcg.duel.state;

public class PlayerServerState {
}

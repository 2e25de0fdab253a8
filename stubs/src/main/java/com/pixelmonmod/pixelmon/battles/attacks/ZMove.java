/* Stand-in for Pixelmon's ZMove: the Z-move a move becomes. */
package com.pixelmonmod.pixelmon.battles.attacks;

public class ZMove {
}

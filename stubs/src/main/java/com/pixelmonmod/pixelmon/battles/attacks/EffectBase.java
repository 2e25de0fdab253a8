/* Stand-in for Pixelmon's EffectBase: an effect a move has. */
package com.pixelmonmod.pixelmon.battles.attacks;

public abstract class EffectBase {
}

/* Stand-in for Pixelmon's BattleRules: the rules a battle starts with; the host uses the defaults. */
package com.pixelmonmod.pixelmon.battles.api.rules;

public class BattleRules {
}

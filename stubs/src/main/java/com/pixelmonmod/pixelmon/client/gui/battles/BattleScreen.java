/* Stand-in for Pixelmon's BattleScreen: the battle menu screen. */
package com.pixelmonmod.pixelmon.client.gui.battles;

import net.minecraft.client.gui.screens.Screen;

public class BattleScreen extends Screen {
}

/* Stand-in for Pixelmon's EvolveScreen: the screen that shows a Pokémon evolving, with a cancel button. */
package com.pixelmonmod.pixelmon.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class EvolveScreen extends Screen {
}

/* Stand-in for Pixelmon's ItemDropsScreen: the screen listing the items a boss dropped. */
package com.pixelmonmod.pixelmon.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class ItemDropsScreen extends Screen {
}

/* Stand-in for Pixelmon's PixelmonOverlayScreen: the party and spectate overlay drawn over the game. */
package com.pixelmonmod.pixelmon.client.gui;

public class PixelmonOverlayScreen {
}

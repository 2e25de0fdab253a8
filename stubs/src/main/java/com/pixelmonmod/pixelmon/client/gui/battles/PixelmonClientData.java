/* Stand-in for Pixelmon's PixelmonClientData: a Pokémon in battle as the client is told it (health, level, status, moves). */
package com.pixelmonmod.pixelmon.client.gui.battles;

public class PixelmonClientData {
}

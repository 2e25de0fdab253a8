/* Stand-in for Minecraft's PlayerSkin: a player's loaded skin. */
package net.minecraft.client.resources;

public class PlayerSkin {
}

/* Stand-in for Minecraft's RegistryAccess: the registries a connection brought; one per login. */
package net.minecraft.core;

public final class RegistryAccess {
}

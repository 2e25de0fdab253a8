/* Stand-in for Pixelmon's PixelmonModelLoaders: the model loaders by format. */
package com.pixelmonmod.pixelmon.init.registry;

public final class PixelmonModelLoaders {
}

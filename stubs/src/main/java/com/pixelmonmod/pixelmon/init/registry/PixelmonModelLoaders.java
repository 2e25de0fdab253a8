/* Stand-in for Pixelmon's PixelmonModelLoaders: the model loaders by format (SMD). */
package com.pixelmonmod.pixelmon.init.registry;

public final class PixelmonModelLoaders {
    /** The SMD loader; typed Object until the SMDModelLoader stand-in exists (client.render, B2). */
    public static final Object SMD = new Object();

    private PixelmonModelLoaders() {
    }
}

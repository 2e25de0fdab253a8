/* Stand-in for Pixelmon's PixelmonModelLoaders: the model loaders by format (SMD). */
package com.pixelmonmod.pixelmon.init.registry;

import com.pixelmonmod.pixelmon.client.render.entity.renderers.smd.SMDModelLoader;

public final class PixelmonModelLoaders {
    /** The SMD loader. */
    public static final SMDModelLoader SMD = new SMDModelLoader();

    private PixelmonModelLoaders() {
    }
}

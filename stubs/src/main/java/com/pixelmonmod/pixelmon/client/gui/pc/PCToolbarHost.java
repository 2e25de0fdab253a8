/* Stand-in for Pixelmon's PCToolbarHost: the screen a PC toolbar's buttons act on. */
package com.pixelmonmod.pixelmon.client.gui.pc;

public interface PCToolbarHost {
    void toolbarPressed(PCToolbar.ToolbarButtons button);
}

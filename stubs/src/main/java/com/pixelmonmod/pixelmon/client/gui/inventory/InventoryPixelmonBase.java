/* Stand-in for Pixelmon's InventoryPixelmonBase: an inventory screen that shows Pixelmon's party panel. */
package com.pixelmonmod.pixelmon.client.gui.inventory;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;

public interface InventoryPixelmonBase {
    float getZLevel();

    int getGUILeft();

    void offsetGUILeft(int offset);

    List<Renderable> getButtonList();

    void refreshSearchResults();
}

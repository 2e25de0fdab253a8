/* Stand-in for Pixelmon's PC mode: how clicks on slots pick Pokémon (one, several, or for their held items), and the picks. */
package com.pixelmonmod.pixelmon.client.gui.pc;

import com.pixelmonmod.pixelmon.api.storage.StoragePosition;

import java.util.ArrayList;
import java.util.List;

public class PCMode {
    private static final String[] NAMES = {"Default Mode", "Multi-Select Mode", "Held Item Mode"};

    private int index;
    public final List<StoragePosition> selected = new ArrayList<>();

    public String getName() {
        return NAMES[index];
    }

    public boolean isMultiSelect() {
        return index == 1;
    }

    public void cycle() {
        index = (index + 1) % NAMES.length;
        clearSelected();
    }

    public void clearSelected() {
        selected.clear();
    }
}

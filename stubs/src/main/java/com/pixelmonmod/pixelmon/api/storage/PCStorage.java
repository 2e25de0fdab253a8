/* Stand-in for Pixelmon's PCStorage: a player's PC, a list of boxes of 30 slots each. */
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public class PCStorage {
    public static final int SLOTS = 30;

    protected final List<PCBox> boxes = new ArrayList<>();

    public PCStorage(int boxCount) {
        for (int i = 0; i < boxCount; i++) {
            boxes.add(new PCBox(i, SLOTS));
        }
    }

    public int getBoxCount() {
        return boxes.size();
    }

    public PCBox getBox(int box) {
        return boxes.get(box);
    }

    public Pokemon get(StoragePosition position) {
        return position.box >= 0 && position.box < boxes.size() ? boxes.get(position.box).get(position.order) : null;
    }

    public void set(StoragePosition position, Pokemon pokemon) {
        boxes.get(position.box).set(position.order, pokemon);
    }
}

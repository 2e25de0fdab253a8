/* Stand-in for Pixelmon's StoragePosition: a place in a storage, a box (-1 for the party) and a slot in it. */
package com.pixelmonmod.pixelmon.api.storage;

public class StoragePosition {
    public final int box;
    public final int order;

    public StoragePosition(int box, int order) {
        this.box = box;
        this.order = order;
    }

    @Override
    public String toString() {
        return box + ":" + order;
    }
}

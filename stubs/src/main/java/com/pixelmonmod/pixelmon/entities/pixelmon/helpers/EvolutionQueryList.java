/* Stand-in for Pixelmon's EvolutionQueryList: the evolutions waiting for their owners' answer, ticked each server tick. */
package com.pixelmonmod.pixelmon.entities.pixelmon.helpers;

import java.util.ArrayList;
import java.util.List;

public final class EvolutionQueryList {
    public static final List<EvolutionQuery> queryList = new ArrayList<>();

    private EvolutionQueryList() {
    }
}

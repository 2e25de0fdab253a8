/* Stand-in for Pixelmon's GlobalStatusController: the statuses on a battle's whole field. */
package com.pixelmonmod.pixelmon.battles.controller;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.battles.status.GlobalStatusBase;
import com.pixelmonmod.pixelmon.battles.status.StatusType;
import com.pixelmonmod.pixelmon.battles.status.Terrain;
import com.pixelmonmod.pixelmon.battles.status.Weather;

public class GlobalStatusController {
    public final List<GlobalStatusBase> statuses = new ArrayList<>();

    /** The weather, whatever abilities on the field would make of it. */
    public Weather getWeatherIgnoreAbility() {
        for (GlobalStatusBase status : statuses) if (status instanceof Weather weather) return weather;
        return null;
    }

    public Terrain getTerrain() {
        for (GlobalStatusBase status : statuses) if (status instanceof Terrain terrain) return terrain;
        return null;
    }

    public GlobalStatusBase getGlobalStatus(StatusType type) {
        for (GlobalStatusBase status : statuses) if (status.type == type) return status;
        return null;
    }
}

/* Stand-in for Pixelmon's MultiLaneBattleController: a raid-like battle made of several lanes, each its own battle. */
package com.pixelmonmod.pixelmon.battles.controller;

import java.util.ArrayList;
import java.util.List;

public class MultiLaneBattleController extends BattleController {
    private final List<BattleController> lanes = new ArrayList<>();

    public MultiLaneBattleController() {
        super(false);
    }

    public List<BattleController> lanes() {
        return lanes;
    }
}

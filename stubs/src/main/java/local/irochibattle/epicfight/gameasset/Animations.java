/* Stand-in for Epic Fight's Animations: the animations the mods play by name. */
package local.irochibattle.epicfight.gameasset;

import local.irochibattle.epicfight.api.animation.types.StaticAnimation;

public final class Animations {
    public static final StaticAnimation BIPED_ESSENCE_CAST = new StaticAnimation("biped/skill/essence_cast");

    private Animations() {
    }
}

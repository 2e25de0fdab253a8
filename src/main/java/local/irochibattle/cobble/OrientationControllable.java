/*
 * Gives access to an OrientationController; living entities get one through a mixin.
 */
package local.irochibattle.cobble;

import local.irochibattle.cobble.api.orientation.OrientationController;

public interface OrientationControllable {
    OrientationController getOrientationController();
}

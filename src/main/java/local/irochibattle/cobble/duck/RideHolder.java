package local.irochibattle.cobble.duck;

import local.irochibattle.cobble.entity.pokemon.RideData;

/** Duck exposing ride data. */
public interface RideHolder {
    RideData irochibattle$rideData();
}

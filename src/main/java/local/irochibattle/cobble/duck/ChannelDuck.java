/*
 * Declares low-pass filter, inverse attenuation and filter-clearing hooks for a channel.
 */
package local.irochibattle.cobble.duck;

public interface ChannelDuck {
    void cobblemon$applyLowPassFilter(float gain, float gainHf);

    void cobblemon$inverseAttenuation(float value);

    void cobblemon$clearFilters();
}

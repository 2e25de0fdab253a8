/* Stand-in for Pixelmon's GrowthData: a form's size spread; mean is its usual size scale. */
package com.pixelmonmod.pixelmon.api.pokemon.growth;

public record GrowthData(double mean) {
}

/* Stand-in for Pixelmon's RidingConfig: the riding settings. */
package com.pixelmonmod.pixelmon.api.config;

public class RidingConfig {
}

/* Stand-in for Pixelmon's AIHelper: fills a Pokémon entity's AI goals. */
package com.pixelmonmod.pixelmon.api.util.helpers;

public final class AIHelper {
}

/* Stand-in for PixelTweaks' PokemonOverlay: the Pokémon overlay, set up once every registry is filled. */
package com.strangeone101.pixeltweaks.client.overlay;

import host.Host;

public class PokemonOverlay {
    public static void onAllRegistered() {
        Host.log("[pixeltweaks] Pokémon overlay set up");
    }
}

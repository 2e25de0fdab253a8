/* Stand-in for the TCG's registries: cards and card backs. */
package com.pixelmonmod.tcg.init.registry;

import com.pixelmonmod.tcg.api.card.ImmutableCard;
import com.pixelmonmod.tcg.api.card.personalization.CardBack;

import net.minecraft.core.Registry;

public final class TCGRegistry {
    public static final Registry<ImmutableCard> CARD_REGISTRY = new Registry<>();
    public static final Registry<CardBack> CARD_BACK_REGISTRY = new Registry<>();

    private TCGRegistry() {
    }
}

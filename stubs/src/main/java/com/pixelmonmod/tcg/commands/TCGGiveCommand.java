/* Stand-in for the TCG's /tcg give: gives a card, pack, coin, card back or jar and tells the source what it gave. */
package com.pixelmonmod.tcg.commands;

import com.pixelmonmod.pixelmon.api.util.helpers.RegistryHelper;
import com.pixelmonmod.pixelmon.api.util.helpers.StringHelper;
import com.pixelmonmod.tcg.api.card.ImmutableCard;
import com.pixelmonmod.tcg.api.card.personalization.CardBack;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public class TCGGiveCommand {
    public void card(CommandSourceStack source, String target, Holder<ImmutableCard> card) {
        gave(source, RegistryHelper.getTranslated(card).getString(), target);
    }

    public void pack(CommandSourceStack source, String target, Holder<?> set) {
        gave(source, RegistryHelper.getTranslated(set).getString(), target);
    }

    public void coin(CommandSourceStack source, String target, Component coin) {
        gave(source, coin.getString(), target);
    }

    public void cardback(CommandSourceStack source, String target, CardBack cardBack) {
        gave(source, cardBack.getName(), target);
    }

    public void jar(CommandSourceStack source, String target, String color, String name) {
        gave(source, StringHelper.capitalizeString(color) + " " + (name == null ? "unnamed" : name), target);
    }

    private static void gave(CommandSourceStack source, String what, String target) {
        source.sendSuccess(() -> Component.translatable("tcg.give.card", what, target), false);
    }
}

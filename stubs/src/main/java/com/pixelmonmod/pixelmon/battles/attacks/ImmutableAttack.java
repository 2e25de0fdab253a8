/* Stand-in for Pixelmon's ImmutableAttack: a move's name, type, category, power, accuracy, PP, contact and effects. */
package com.pixelmonmod.pixelmon.battles.attacks;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public class ImmutableAttack {
    private final String name;
    private final Holder<Type> type;
    private AttackCategory category = AttackCategory.STATUS;
    private int basePower;
    private int accuracy = 100;
    private int maxPP = 10;
    private boolean makesContact;
    private final List<EffectBase> effects = new ArrayList<>();
    private ZMove zMove;

    public ImmutableAttack(String name, Holder<Type> type) {
        this.name = name;
        this.type = type;
    }

    /** A damaging or status move with its numbers. */
    public ImmutableAttack(String name, Holder<Type> type, AttackCategory category, int basePower, int accuracy, int maxPP,
            boolean makesContact) {
        this(name, type);
        this.category = category;
        this.basePower = basePower;
        this.accuracy = accuracy;
        this.maxPP = maxPP;
        this.makesContact = makesContact;
    }

    public String getAttackName() {
        return name;
    }

    public String getTranslationKey() {
        return "attack." + name;
    }

    public Component getTranslatedName() {
        return Component.translatable(getTranslationKey());
    }

    public Holder<Type> getAttackType() {
        return type;
    }

    public AttackCategory getAttackCategory() {
        return category;
    }

    public int getBasePower() {
        return basePower;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getMaxPP() {
        return maxPP;
    }

    public boolean getMakesContact() {
        return makesContact;
    }

    public List<EffectBase> getEffects() {
        return effects;
    }

    public void setZMove(ZMove zMove) {
        this.zMove = zMove;
    }

    /** The Z-move this move becomes for the Pokémon, or null. */
    public ZMove getZMove(PixelmonClientData pokemon, boolean ignoreItem) {
        // Both arguments are ignored in this stub, which returns whatever setZMove stored; in
        // Pixelmon the result depends on the Pokémon and on its held item unless ignoreItem is
        // set.
        return zMove;
    }
}

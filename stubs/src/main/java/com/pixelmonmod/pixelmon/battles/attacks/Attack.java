/* Stand-in for Pixelmon's Attack: a move a Pokémon knows, with its PP. */
package com.pixelmonmod.pixelmon.battles.attacks;

import java.util.List;
import java.util.Locale;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.attack.AttackRegistry;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;

import net.minecraft.core.Holder;

public class Attack {
    private final ImmutableAttack move;
    private int pp;
    private final int maxPP;
    private boolean disabled;

    public Attack(ImmutableAttack move, int pp, int maxPP) {
        this.move = move;
        this.pp = pp;
        this.maxPP = maxPP;
    }

    /** A move at full PP (as in a fresh moveset). */
    public Attack(ImmutableAttack move) {
        this(move, move.getMaxPP(), move.getMaxPP());
    }

    /** The move of that name at full PP: Struggle or a move Pixelmon's data gave; another name leaves no move. */
    public Attack(String name) {
        this(AttackRegistry.STRUGGLE.getAttackName().equalsIgnoreCase(name) ? AttackRegistry.STRUGGLE
                : AttackRegistry.MOVES.get(name.toLowerCase(Locale.ROOT)),
                AttackRegistry.STRUGGLE.getMaxPP(), AttackRegistry.STRUGGLE.getMaxPP());
    }

    public ImmutableAttack getMove() {
        return move;
    }

    public AttackCategory getAttackCategory() {
        return move.getAttackCategory();
    }

    public Holder<Type> getType() {
        return move.getAttackType();
    }

    public List<EffectBase> getEffects() {
        return move.getEffects();
    }

    public boolean hasPP() {
        return pp > 0;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public ImmutableAttack getActualMove() {
        return move;
    }

    public int getPP() {
        return pp;
    }

    public void setPP(int pp) {
        this.pp = pp;
    }

    public int getMaxPP() {
        return maxPP;
    }
}

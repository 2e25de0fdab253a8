/*
 * Picks the one battle boost the current Pokémon may use and flips the battle manager's boost
 * flags for it. available checks mega evolution, ultra burst and Z-moves only when oldGen is yes,
 * and dynamax then terastallize only when it is no, returning the first that passes. on and clear
 * read and reset the four flags, and toggle works through them.
 */
package local.irochibattle.client;

import com.pixelmonmod.pixelmon.client.SoundHelper;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * 이번 턴에 쓸 수 있는 개조류(메가진화, Z기술, 다이맥스 등)와 그 켜기/끄기.
 */
public enum Boost {
    // 화면에 보이는 이름과 켤 때의 효과음.
    MEGA("메가진화", SoundEvents.FIRECHARGE_USE),
    /**
     * ULTRA shares the megaEvolving flag with MEGA in toggle.
     */
    ULTRA("울트라버스트", SoundEvents.FIRECHARGE_USE),
    Z_MOVE("Z기술", SoundEvents.FLINTANDSTEEL_USE),
    DYNAMAX("다이맥스", SoundEvents.ANVIL_PLACE),
    TERA("테라스탈", SoundEvents.ENDER_EYE_DEATH);

    public final String label;
    private final SoundEvent sound;

    Boost(String label, SoundEvent sound) {
        this.label = label;
        this.sound = sound;
    }

    public static Boost available(ClientBattleManager battle) {
        PixelmonClientData pokemon = battle.getCurrentPokemon();
        // No boost is offered when there is no current Pokémon or oldGen is unset.
        if (pokemon == null || battle.oldGen == null) return null;
        try {
            if (battle.oldGen.isYes()) {
                if (battle.canMegaEvolve(pokemon)) return MEGA;
                if (battle.canUltraBurst(pokemon)) return ULTRA;
                if (battle.canUseZMove(pokemon)) return Z_MOVE;
            }
            if (battle.oldGen.isNo()) {
                if (battle.canDynamax(pokemon)) return DYNAMAX;
                if (battle.canTerastallize()) return TERA;
            }
        } catch (RuntimeException ignored) {
            // 판정 중 예외가 나면 쓸 수 있는 개조류가 없는 것으로 본다.
        }
        // Also reached when oldGen is neither yes nor no, or when no check passes.
        return null;
    }

    public static boolean on(ClientBattleManager battle) {
        return battle.megaEvolving || battle.dynamaxing || battle.terastallizing || battle.showZMoves;
    }

    public static void clear(ClientBattleManager battle) {
        battle.megaEvolving = false;
        battle.dynamaxing = false;
        battle.terastallizing = false;
        battle.showZMoves = false;
    }

    /** 하나라도 켜져 있으면 모두 끄고, 아니면 이 개조류를 켜고 효과음을 낸다. */
    public void toggle(ClientBattleManager battle) {
        boolean active = on(battle);
        // All flags are cleared before one is set, so at most one flag is on after a toggle.
        clear(battle);
        // If anything was on, the press only turns everything off and plays no sound.
        if (active) return;
        switch (this) {
            case MEGA, ULTRA -> battle.megaEvolving = true;
            case Z_MOVE -> battle.showZMoves = true;
            case DYNAMAX -> battle.dynamaxing = true;
            case TERA -> battle.terastallizing = true;
        }
        SoundHelper.playSound(sound);
    }
}

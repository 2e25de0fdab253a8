/*
 * Registers this mod's mob effects through a DeferredRegister under the irochibattle namespace.
 * Most are Lasting effects whose cure set is empty, so they stay until code removes them through
 * level or clear. scent and timid are short beneficial effects that each raise total movement
 * speed by 10 percent. level keeps an effect at a given stage with infinite duration, and clear
 * removes every registered effect, which Tower calls when a fighter leaves combat.
 */
package local.irochibattle.field;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TowerEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(Registries.MOB_EFFECT, "irochibattle");

    /**
     * These stay on the player until level sets their stage to 0 or clear runs.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TIRED = lasting("tired", MobEffectCategory.HARMFUL, 0x56B8EC);
    public static final DeferredHolder<MobEffect, MobEffect> FATIGUE = lasting("fatigue", MobEffectCategory.HARMFUL, 0xC9C4E8);
    public static final DeferredHolder<MobEffect, MobEffect> HUNGRY = lasting("hungry", MobEffectCategory.HARMFUL, 0x8A7466);
    public static final DeferredHolder<MobEffect, MobEffect> OVERLOAD = lasting("overload", MobEffectCategory.HARMFUL, 0xC08A4E);
    public static final DeferredHolder<MobEffect, MobEffect> WELL_FED = lasting("well_fed", MobEffectCategory.BENEFICIAL, 0xD2603F);
    public static final DeferredHolder<MobEffect, MobEffect> RESTING = lasting("resting", MobEffectCategory.BENEFICIAL, 0xFF7A1A);
    /**
     * Short speed buffs; they keep the default cures, unlike the Lasting ones.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SCENT = quick("scent", 0xB7834B);
    public static final DeferredHolder<MobEffect, MobEffect> TIMID = quick("timid", 0x8FB7E8);
    public static final DeferredHolder<MobEffect, MobEffect> BURNING = lasting("burning", MobEffectCategory.HARMFUL, 0xE8731C);
    public static final DeferredHolder<MobEffect, MobEffect> FROZEN = lasting("frozen", MobEffectCategory.HARMFUL, 0x8CD3F5);
    public static final DeferredHolder<MobEffect, MobEffect> BLEED = lasting("bleed", MobEffectCategory.HARMFUL, 0xB3141E);

    private TowerEffects() {
    }

    private static final class Lasting extends MobEffect {

        Lasting(MobEffectCategory category, int color) {
            super(category, color);
        }

        // 우유 같은 치료 수단으로는 풀리지 않는다
        @Override
        public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effect) {
        }
    }

    private static DeferredHolder<MobEffect, MobEffect> lasting(String name, MobEffectCategory category, int color) {
        return EFFECTS.register(name, () -> new Lasting(category, color));
    }

    /**
     * 60 ticks is 3 seconds at amplifier 0, with no particles and with the icon shown.
     */
    static void scent(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(SCENT, 60, 0, false, false, true));
    }

    /**
     * 40 ticks is 2 seconds at amplifier 0, with no particles and with the icon shown.
     */
    static void timid(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(TIMID, 40, 0, false, false, true));
    }

    // 단계가 0 이하면 효과를 떼고, 아니면 그 단계의 무한 지속 효과로 맞춘다
    static void level(ServerPlayer player, Holder<MobEffect> effect, int level) {
        // Stage 2 becomes amplifier 1, and a duration of -1 means infinite.
        MobEffectInstance current = player.getEffect(effect);
        if (level <= 0) {
            if (current != null) {
                player.removeEffect(effect);
            }
            return;
        }
        // An effect already at the right amplifier and infinite is left alone, so the same
        // instance is not re-sent every call.
        if (current != null && current.getAmplifier() == level - 1 && current.isInfiniteDuration()) {
            return;
        }
        // Removing first lets the stage go down as well as up, since adding over an existing
        // instance does not lower it.
        if (current != null) {
            player.removeEffect(effect);
        }
        player.addEffect(new MobEffectInstance(effect, -1, level - 1, false, false, true));
    }

    static void clear(ServerPlayer player) {
        // Removes every registered entry, the short speed buffs included.
        for (DeferredHolder<MobEffect, ? extends MobEffect> effect : EFFECTS.getEntries()) {
            player.removeEffect(effect);
        }
    }

    // 짧게 걸리는 이동 속도 버프
    private static DeferredHolder<MobEffect, MobEffect> quick(String name, int color) {
        // The empty anonymous subclass is needed because MobEffect's constructor is protected. The
        // 0.1 total multiplier gives ×1.1 speed at amplifier 0.
        return EFFECTS.register(name, () -> new MobEffect(MobEffectCategory.BENEFICIAL, color) {
        }.addAttributeModifier(
            Attributes.MOVEMENT_SPEED,
            ResourceLocation.fromNamespaceAndPath("irochibattle", "effect." + name),
            0.1,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
    }
}

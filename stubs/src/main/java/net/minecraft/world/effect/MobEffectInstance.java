/* Stand-in for Minecraft's MobEffectInstance: an effect given for a number of ticks. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    /** The duration of an effect that never runs out. */
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean showIcon;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0, false, true, true);
    }

    @SuppressWarnings("unchecked")
    public MobEffectInstance(Holder<? extends MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = (Holder<MobEffect>) effect;
        this.ambient = ambient;
        this.visible = visible;
        this.duration = duration;
        this.amplifier = amplifier;
        this.showIcon = showIcon;
    }

    /** From a beacon or conduit. */
    public boolean isAmbient() {
        return ambient;
    }

    /** Whether it shows particles. */
    public boolean isVisible() {
        return visible;
    }

    /** 0 for level I, 1 for level II, ... */
    public int getAmplifier() {
        return amplifier;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    /** Non-ambient effects before ambient ones, then lasting ones before endless ones, the shorter first, then by the effect's colour. */
    @Override
    public int compareTo(MobEffectInstance other) {
        if (ambient != other.ambient) {
            return ambient ? 1 : -1;
        }
        if (isInfiniteDuration() != other.isInfiniteDuration()) {
            return isInfiniteDuration() ? 1 : -1;
        }
        if (duration != other.duration) {
            return Integer.compare(duration, other.duration);
        }
        return Integer.compare(effect.value().getColor(), other.effect.value().getColor());
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    /** A tick of the effect: a lasting one counts down; whether any of it is left. */
    public boolean tick() {
        if (duration > 0) {
            duration--;
        }
        return isInfiniteDuration() || duration > 0;
    }
}

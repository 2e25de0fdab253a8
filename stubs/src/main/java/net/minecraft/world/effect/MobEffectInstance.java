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

    /** Stronger effects first, then the longer ones. */
    @Override
    public int compareTo(MobEffectInstance other) {
        if (amplifier != other.amplifier) {
            return Integer.compare(other.amplifier, amplifier);
        }
        return Integer.compare(other.duration == INFINITE_DURATION ? Integer.MAX_VALUE : other.duration,
                duration == INFINITE_DURATION ? Integer.MAX_VALUE : duration);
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

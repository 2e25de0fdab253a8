/* Stand-in for Pixelmon's BattleAnimation: a data-driven list of animation steps played when its condition's event fires. */
package com.pixelmonmod.pixelmon.api.battles.animation;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationAction;
import com.pixelmonmod.pixelmon.api.battles.animation.runtime.ActiveBattleAnimation;
import com.pixelmonmod.pixelmon.api.context.ContextKeys;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.npc.interaction.condition.InteractionCondition;
import com.pixelmonmod.pixelmon.api.npc.interaction.event.InteractionEvent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class BattleAnimation {
    public static final ResourceKey<Registry<BattleAnimation>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("pixelmon", "battle/animation"));

    /** One step: its action, started after the steps before it. */
    public record TimedAction(BattleAnimationAction action) {
    }

    private final List<TimedAction> actions;
    private final InteractionCondition condition;
    /** The animations started by play and still running. */
    public final List<ActiveBattleAnimation> running = new ArrayList<>();

    public BattleAnimation(List<TimedAction> actions, InteractionCondition condition) {
        this.actions = actions;
        this.condition = condition;
    }

    public List<TimedAction> actions() {
        return actions;
    }

    public InteractionCondition condition() {
        return condition;
    }

    /** The event fired: plays for the battle context it carries. */
    public void handleEvent(Holder<InteractionEvent> event, StoredContext stored) {
        BattleAnimationContext context = stored.getNullableContext(ContextKeys.BATTLE_ANIMATION);
        if (context != null) play(context);
    }

    public void play(BattleAnimationContext context) {
        running.add(create(context));
    }

    /** The steps' actions, started one after the other. */
    public ActiveBattleAnimation create(BattleAnimationContext context) {
        List<ActiveBattleAnimation> steps = new ArrayList<>();
        for (TimedAction step : actions) steps.add(step.action().play(context));
        return new ActiveBattleAnimation() {
            int index;

            @Override
            public void tick() {
                if (index < steps.size()) {
                    steps.get(index).tick();
                    if (steps.get(index).isFinished()) index++;
                }
            }

            @Override
            public boolean isFinished() {
                return index >= steps.size();
            }
        };
    }

}

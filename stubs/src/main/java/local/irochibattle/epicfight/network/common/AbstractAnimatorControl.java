/* Stand-in for Epic Fight's AbstractAnimatorControl: a packet telling an entity's animator what to do with an animation. */
package local.irochibattle.epicfight.network.common;

import local.irochibattle.epicfight.api.animation.types.StaticAnimation;

public abstract class AbstractAnimatorControl {
    public enum Action {
        PLAY_CLIENT
    }

    public enum Layer {
        COMPOSITE_LAYER
    }

    /**
     * Only HIGHEST here; Epic Fight's own priority enum also has lower levels.
     */
    public enum Priority {
        HIGHEST
    }

    protected final Action action;
    protected final StaticAnimation animation;
    protected final int entityId;
    protected final float transitionTime;
    protected final Layer layer;
    protected final Priority priority;

    protected AbstractAnimatorControl(Action action, StaticAnimation animation, int entityId, float transitionTime,
            Layer layer, Priority priority) {
        this.action = action;
        this.animation = animation;
        this.entityId = entityId;
        this.transitionTime = transitionTime;
        this.layer = layer;
        this.priority = priority;
    }

    public Action getAction() {
        return action;
    }

    public StaticAnimation getAnimation() {
        return animation;
    }

    public int getEntityId() {
        return entityId;
    }
}

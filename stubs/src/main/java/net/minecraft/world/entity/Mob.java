/* Stand-in for Minecraft's Mob: a living entity a player may interact with and leash. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity implements Leashable {
    public final net.minecraft.world.entity.ai.goal.GoalSelector goalSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    public final net.minecraft.world.entity.ai.goal.GoalSelector targetSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    private final net.minecraft.world.entity.ai.control.MoveControl moveControl = new net.minecraft.world.entity.ai.control.MoveControl(this);
    private final net.minecraft.world.entity.ai.navigation.PathNavigation navigation = new net.minecraft.world.entity.ai.navigation.GroundPathNavigation(this, level());
    private boolean noAi, noGravity;

    public net.minecraft.world.entity.ai.control.MoveControl getMoveControl() {
        return moveControl;
    }

    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() {
        return navigation;
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    /** A mob with NoAI runs no AI and is not moved by its side. */
    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !noAi;
    }

    /** The mob's AI step: its navigation hands the move control the path's next point, then the move control sets its walk. */
    @Override
    protected void serverAiStep() {
        navigation.tick();
        moveControl.tick();
    }

    /** A mob walks forward at its speed. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    @Override
    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Kept when far from players by the game's own despawn, which the host does not run (Pixelmon's updateDespawn asks its own rules). */
    private boolean persistenceRequired;

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public Mob(Level level, UUID uuid) {
        super(level, uuid);
    }

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** A player's use of the mob leashes it (the entity's use), else goes to its own interaction. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        InteractionResult leashed = super.interact(player, hand);
        return leashed != InteractionResult.PASS ? leashed : mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean canBeLeashed() {
        return true;
    }

    /** The entity the mob's lead ties it to, or none. */
    private Entity leashHolder;

    @Override
    public boolean canHaveALeashAttachedToIt() {
        return canBeLeashed() && leashHolder == null;
    }

    @Override
    public void setLeashedTo(Entity holder) {
        leashHolder = holder;
    }
}

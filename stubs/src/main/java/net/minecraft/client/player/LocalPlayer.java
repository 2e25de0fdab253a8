/* Stand-in for Minecraft's LocalPlayer: the client's own player and its connection. */
package net.minecraft.client.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.world.entity.PlayerRideableJumping;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    /** This tick's movement input. */
    public Input input = new Input();
    /** Ticks left to double-tap forward into a sprint. */
    protected int sprintTriggerTime;
    /** Ticks the jump key has been held on a jumping mount. */
    private int jumpRidingTicks;

    public LocalPlayer(ClientLevel level, UUID uuid, String name, ClientPacketListener connection) {
        super(level, new GameProfile(uuid, name));
        this.connection = connection;
    }

    private boolean wasShiftKeyDown;

    /** Sneaking while the sneak key is held. */
    @Override
    public boolean isShiftKeyDown() {
        return Minecraft.getInstance().options.keyShift.isDown();
    }

    /** Whether the client moved its player since it last told the server. */
    private boolean moved;

    /** The client's own player. */
    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    private boolean wasSprinting;

    /** Tells the server when the sneak key went down or up and the sprint started or stopped, where the player stands when the client moved it, where a passenger looks, and where the mount it steers stands. */
    public void sendPosition() {
        boolean sprinting = isSprinting();
        if (sprinting != wasSprinting) {
            connection.send(new ServerboundPlayerCommandPacket(this, sprinting ? ServerboundPlayerCommandPacket.Action.START_SPRINTING
                    : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
            wasSprinting = sprinting;
        }
        if (isPassenger()) {
            connection.send(new net.minecraft.network.protocol.game.ServerboundMovePlayerPacket.Rot(getYRot(), getXRot(), onGround()));
        }
        if (getRootVehicle() != this && getRootVehicle().isControlledByLocalInstance()) {
            connection.send(new net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket(getRootVehicle()));
        }
        if (moved) {
            moved = false;
            connection.send(new net.minecraft.network.protocol.game.ServerboundMovePlayerPacket(getX(), getY(), getZ(), onGround()));
        }
        boolean down = isShiftKeyDown();
        if (down != wasShiftKeyDown) {
            connection.send(new ServerboundPlayerCommandPacket(this, down ? ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY
                    : ServerboundPlayerCommandPacket.Action.RELEASE_SHIFT_KEY));
            wasShiftKeyDown = down;
        }
    }

    /** A message for this player: on the action bar, or as a chat line. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            Minecraft.getInstance().gui.setOverlayMessage(message, false);
        } else {
            Minecraft.getInstance().gui.getChat().addMessage(message);
        }
    }

    /** This tick's movement: using an item slows the player and ends the sprint trigger; a second
     *  tap of forward within the trigger time starts a sprint, which ends without forward input or food. */
    public void aiStep() {
        // The item in use counts down first, as in a living entity's tick.
        updatingUsingItem();
        // The movement keys held this tick: forward or back, left or right.
        Options options = Minecraft.getInstance().options;
        input.forwardImpulse = (options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0);
        input.leftImpulse = (options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0);
        // The jump key (space) held this tick.
        input.jumping = Minecraft.getInstance().getWindow().isKeyDown(org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE);
        boolean wasUp = input.up;
        // NeoForge lets the mods change this tick's input.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.MovementInputUpdateEvent(this, input));
        if (sprintTriggerTime > 0) {
            sprintTriggerTime--;
        }
        if (isUsingItem() && !isPassenger()) {
            input.leftImpulse *= 0.2F;
            input.forwardImpulse *= 0.2F;
            sprintTriggerTime = 0;
        }
        input.up = input.forwardImpulse > 0;
        if (input.up && !wasUp && !isUsingItem()) {
            if (sprintTriggerTime > 0 && canStartSprinting()) {
                setSprinting(true);
            } else {
                sprintTriggerTime = 7;
            }
        }
        // The sprint key (Ctrl) held with forward input starts a sprint.
        if (input.up && canStartSprinting() && Minecraft.getInstance().getWindow().isKeyDown(org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL)) {
            setSprinting(true);
        }
        if (isSprinting() && (!input.up || !hasEnoughFoodToStartSprinting())) {
            setSprinting(false);
        }
        // On a jumping mount the held jump key charges a jump (a tenth a tick); let go, the mount jumps and the server is told.
        if (getVehicle() instanceof PlayerRideableJumping mount && mount.canJump()) {
            if (input.jumping) {
                jumpRidingTicks++;
            } else if (jumpRidingTicks > 0) {
                int power = Math.min(100, jumpRidingTicks * 10);
                jumpRidingTicks = 0;
                mount.onPlayerJump(power);
                connection.send(new ServerboundPlayerCommandPacket(this, ServerboundPlayerCommandPacket.Action.START_RIDING_JUMP, power));
            }
        }
        // On foot, the jump key held over a block under the feet jumps.
        if (input.jumping && !isPassenger() && !level().noBlockCollision(this, getBoundingBox().move(0, -0.01, 0))) {
            jumpFromGround();
        }
        // The client moves its own player: by its input at its movement speed and by its motion, unless it rides.
        if (!isPassenger()) {
            net.minecraft.world.phys.Vec3 from = position();
            // The tick starts where the player stands (the frame's partial tick draws from there).
            xo = xOld = getX();
            yo = yOld = getY();
            zo = zOld = getZ();
            setSpeed((float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED));
            travel(new net.minecraft.world.phys.Vec3(input.leftImpulse, 0, input.forwardImpulse));
            moved |= position().distanceToSqr(from) > 0;
        }
    }

    private boolean canStartSprinting() {
        return !isSprinting() && hasEnoughFoodToStartSprinting() && !isUsingItem();
    }

    /** Riding, flying or more than six food points. */
    private boolean hasEnoughFoodToStartSprinting() {
        return isPassenger() || getFoodData().getFoodLevel() > 6 || getAbilities().mayfly;
    }

    /** Tells the server the open menu closed, then closes it here. */
    @Override
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        clientSideCloseContainer();
    }

    /** Closes the open menu and its screen on this side only. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
